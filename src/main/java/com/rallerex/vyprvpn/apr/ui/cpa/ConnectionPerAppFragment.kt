/*
 * Shows a searchable list of per-app VPN rules with a master on/off switch and opens a per-app
 * behaviour screen when a row is tapped. The fragment takes the ViewModel's filtered list through
 * appsObserver, diffs it into the adapter, and passes search text and the toggle back to the
 * ViewModel and preferences. It serves as the adapter's listener, so icon, toggle, row and
 * advanced events arrive here. updateEnabledState keeps row look and focus in step with the stored
 * preference after every list update and toggle.
 */
package com.rallerex.vyprvpn.apr.ui.cpa

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.text.OnTextChangedWatcher
import app.database.model.PerAppRule
import app.di.Marker
import app.diff.AppDiffCallback
import app.diff.ConnectionPerAppAdapter
import app.diff.FeatureDividerDecoration
import shared.util.base.core.ext.hideKeyboard
import shared.util.base.core.ext.navigateBack
import shared.util.base.core.ext.navigateTo
import app.ui.connectionperapp.ConnectionPerAppFragmentDirections
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.ui.FeatureListFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_feature_list.*

class ConnectionPerAppFragment : FeatureListFragment(),
    Marker,
    ConnectionPerAppAdapter.PerAppListener {
    // Never assigned in this class; must be set before onViewCreated builds the ViewModel from it.
    lateinit var viewModelFactory: ViewModelProvider.Factory
    // Must be set before onViewCreated; the fragment keeps it across view recreation, which is why
    // onDestroyView detaches it.
    lateinit var adapter: ConnectionPerAppAdapter
    private lateinit var viewModel: ConnectionPerAppViewModel

    // Reads the lateinit viewModel, so it fails if called before onViewCreated assigns it.
    override fun getSearchText(): String
        = viewModel.searchText

    // The adapter's list is swapped before the diff is dispatched, so the change notifications
    // bind rows from the new data.
    private val appsObserver = Observer<MutableList<PerAppRule>> { newApps ->
        val currentApps = adapter.apps

        // Replace list with updated data
        adapter.apps = newApps

        // If the list mutated then notify the adapter
        val diffResult = DiffUtil.calculateDiff(AppDiffCallback(newApps, currentApps), false)
        diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))

        // Detect an app whose VPN setting changed while the list kept its order
        var rulesChanged = false
        // Lists of different length are never compared row by row. Example: [A:x, B:y] becoming
        // [A:x, B:z] matches at index 1 by name but not by setting, so the loop stops there.
        if (currentApps.size == newApps.size) {
            for (i in 0 until newApps.size) {
                val ruleChanged = currentApps[i].appName == newApps[i].appName
                val settingChanged = currentApps[i].vpnSetting == newApps[i].vpnSetting
                if (ruleChanged && !settingChanged) {
                    rulesChanged = true
                    break
                }
            }
        }
        if (rulesChanged) {
            // The listener is this fragment, so this clears the search and may scroll to the top
            // before position 1 is rebound.
            adapter.listener?.onAdvancedClicked()
            adapter.notifyItemChanged(1)
        }

        // Keep the UI state in line with the current preference.
        updateEnabledState(viewModel.isConnectionPerAppEnabled())
    }

    /*
     * Lifecycle
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned ahead of the base class setup so that getSearchText can already read it.
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(ConnectionPerAppViewModel::class.java)

        super.onViewCreated(view, savedInstanceState)
        adapter.listener = this

        // Observe search query (filter)
        val searchListener = OnTextChangedWatcher {
            // A null text counts as an empty query, which the ViewModel treats as matching every
            // app.
            val filter: String = it?.toString().orEmpty()
            viewModel.searchQuery.value = filter
        }
        val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
            // Hide keyboard if search is complete
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        adapter.searchTextWatcher = searchListener
        adapter.editorActionListener = editorActionListener

        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter

        // Disable item change animations
        recyclerView.itemAnimator = null

        // Decorate items
        recyclerView.addItemDecoration(FeatureDividerDecoration(view.context))

        // Observe list of apps
        updateEnabledState(viewModel.isConnectionPerAppEnabled())
        // Registered after the first updateEnabledState, so the initial state is applied before
        // any list arrives and again on each emission.
        viewModel.filteredApps.observe(viewLifecycleOwner, appsObserver)
    }

    override fun onDestroyView() {
        // Clears the RecyclerView's hold on the adapter, which outlives the view.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    /*
     * Events: ConnectionPerAppAdapter.PerAppListener
     */

    override fun onIconClicked() {
        navigateBack()
    }

    override fun onAdvancedClicked() {
        // Read before the query is cleared, since clearing it empties searchText.
        val searchPreviouslyVisible = viewModel.searchText.isNotEmpty()

        // Clear the search query
        viewModel.searchQuery.value = ""

        // If the user was previously searching for something, scroll back to the top of
        // the list.
        if (searchPreviouslyVisible) {
            // Scrolls only when a search was active, so an unfiltered list keeps its position.
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onToggled(isChecked: Boolean) {
        // A toggle to the state already stored does nothing, so the warning, the preference write
        // and the monitor start or stop happen only on a real change.
        if (isChecked == viewModel.isConnectionPerAppEnabled()) {
            return
        }

        // The check runs in a coroutine, so the snackbar may show after the rest of this method
        // has finished.
        showWarningIfNeed()

        viewModel.vyprPreferences.setBoolean(
            VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.keyName, isChecked)

        // Handle app state transition
        val appStateProvider = VpnApplication.getInstance().businessLogic.connectionController
        if (isChecked) appStateProvider.startAppMonitor(false)
        else appStateProvider.stopAppMonitor()

        // Applied directly, because toggling does not make filteredApps emit.
        updateEnabledState(isChecked)
    }

    override fun onAppClicked(app: PerAppRule) {
        // Open the app's VPN behavior screen
        navigateTo(
            ConnectionPerAppFragmentDirections.actionConnectionPerAppFragmentToVpnBehaviorFragment(
                app.packageName,
                app.appName
            )
        )
    }

    /*
     * Imp
     */

    private fun updateEnabledState(enabled: Boolean) {
        // Captured before anything changes. Rows on screen are updated directly below; rows past
        // them go through notifyItemRangeChanged. For example, with 20 items and 8 children the
        // range starts at 8 with a count of 20-8=12.
        val visibleChildCount = recyclerView.childCount

        // Rows bound after this line read the new flag.
        adapter.enabled = enabled
        // When every item is already on screen, no range notification is sent and the loop below
        // does all the updating.
        if (adapter.itemCount > visibleChildCount) {
            adapter.notifyItemRangeChanged(
                visibleChildCount,
                adapter.itemCount - visibleChildCount
            )
        }

        // Hide the soft keyboard
        if (!enabled)  {
            // view is null once the view is destroyed; the keyboard step is then skipped.
            view?.let { v ->
                val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }

        // Update item view properties
        val newAlpha = if (enabled) 1.0f else 0.3f
        // Visible rows are changed in place rather than rebound, because the range notification
        // above starts after them.
        for (i in 0 until recyclerView.childCount) {
            val view = (recyclerView.getChildAt(i) ?: continue)
            // Children with any other tag, or none, are left unchanged.
            when(view. tag) {
                "app_view" -> {
                    view.alpha = newAlpha
                    view.isFocusable = enabled
                    view.isClickable = enabled
                }
                "search_view" -> {
                    if (view is BorderedTextInput) {
                        // The text is cleared only when disabling; enabling leaves the field
                        // empty.
                        if (!enabled) view.editText.setText("") // clear the search text
                        view.isEnabled = enabled
                        view.editText.isEnabled = enabled
                    }
                }
                "header_view" -> { } // do not treat specially
            }
        }
    }

    private fun showWarningIfNeed() {
        viewModel.invokeIfNeedWarning { showWarningSnackbar() }
    }

    private fun showWarningSnackbar() {
        // Returns without showing anything if the fragment has no activity or the activity has no
        // drawerLayout view.
        val view = activity?.findViewById<ViewGroup>(R.id.drawerLayout) ?: return
        Snackbar.make(
            view,
            R.string.settings_contentfilter_notification,
            Snackbar.LENGTH_LONG
        ).show()

    }
}
