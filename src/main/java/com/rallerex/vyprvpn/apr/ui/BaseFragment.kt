/*
 * Base for fragments that get a view model of a subclass-chosen class from an injected factory,
 * route both the title bar icon and the system back press to goBack, and cache view lookups until
 * the view is destroyed. The factory must be set before viewModel is first read.
 */
package com.rallerex.vyprvpn.apr.ui

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.patterns.TitleBar
import com.google.android.material.snackbar.Snackbar
import app.di.Marker as Injectable
import shared.util.base.core.ext.hideKeyboard
import shared.util.base.core.ext.navigateBack

abstract class BaseFragment<T : ViewModel> : Fragment(), Injectable {

  abstract fun getViewModelClass(): Class<out T>

  /**
   * Must be assigned before viewModel is first read, or lateinit throws
   * UninitializedPropertyAccessException.
   */
  lateinit var viewModelFactory: ViewModelProvider.Factory

  /**
   * Built on first read and reused afterwards, with the provider scoped to this fragment.
   */
  private val lazyViewModel: T by lazy { ViewModelProvider(this, viewModelFactory).get(getViewModelClass()) }

  open fun goBack() {
    navigateBack()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<TitleBar?>(R.id.titleBar)?.let {
      it.setIconClickListener(View.OnClickListener {
        goBack()
      })
    }
    activity?.onBackPressedDispatcher?.let {
      // Bound to the view lifecycle, so the callback is dropped when the view is destroyed and is
      // not stacked again when the view is recreated.
      it.addCallback(viewLifecycleOwner) {
        hideKeyboard()
        goBack()
      }
    }
  }

  open fun onViewReleased() {
  }

  override fun onDestroyView() {
    super.onDestroyView()
    onViewReleased()
    clearViewCache()
  }

  /** Views looked up by id, kept until the view is destroyed. */
  private var viewCache: HashMap<Int, View>? = null

  /** Looks a view of this fragment's layout up once and keeps it; null while there is no view. */
  open fun findCachedView(viewId: Int): View? {
    val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
    // Lookups that return null are not stored, so they are retried on the next call.
    return cache[viewId] ?: view?.findViewById<View>(viewId)?.also { cache[viewId] = it }
  }

  open fun clearViewCache() {
    viewCache?.clear()
  }

  val viewModel: T get() = lazyViewModel

  fun showSnackbar(
    resId: Int,
    duration: Int
  ) {
    view?.let { view ->
      Snackbar.make(view, resId, duration).show()
    }
  }
}
