/*
 * Shows a form where the user enters an email and requests password reset instructions. The reset
 * button starts disabled, and a text watcher enables it whenever the field is non-empty. An email
 * passed in the navigation arguments pre-fills the field. Tapping the button asks the view model
 * for a LiveData of the request and attaches resourceObserver to it. While loading, that observer
 * hides the keyboard and shows a progress overlay. It then dismisses the overlay and shows a
 * snackbar on success or error, and success also navigates back.
 */
package com.rallerex.vyprvpn.apr.ui.reset

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.common.Resource
import app.common.dialog.DialogDismisser
import app.common.text.OnTextChangedWatcher
import app.ui.resetpassword.ResetPasswordFragmentArgs
import app.ui.resetpassword.ResetPasswordViewModel
import app.ui.span.UiHelper
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import com.google.android.material.snackbar.Snackbar
import okhttp3.ResponseBody

class ResetPasswordFragment : BaseFragment<ResetPasswordViewModel>() {
    override fun getViewModelClass(): Class<out ResetPasswordViewModel>
        = ResetPasswordViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    /**
     * Each text change looks the button up again and enables it only when the field has at least
     * one character, so a single space still enables it.
     */
    private fun buttonsUpdate(){
        val editText = requireView().findViewById<BorderedTextInput>(R.id.resetPasswordTextbox)
            editText.editText.addTextChangedListener(OnTextChangedWatcher {
                val resetButton = requireView().findViewById<OpacityButton>(R.id.resetPasswordButton)
                resetButton.isEnabled = !TextUtils.isEmpty(editText.text)
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val resetButton = requireView().findViewById<OpacityButton>(R.id.resetPasswordButton)
        // The button is disabled before the watcher is registered and the field is pre-filled, so
        // nothing can be submitted before any text exists.
        resetButton.isEnabled = false
        buttonsUpdate()
        arguments?.let {
            requireView().findViewById<BorderedTextInput>(R.id.resetPasswordTextbox).setText(ResetPasswordFragmentArgs.fromBundle(it).email)
        }
        requireView().findViewById<OpacityButton>(R.id.resetPasswordButton).setOnClickListener {
            val email =  requireView().findViewById<BorderedTextInput>(R.id.resetPasswordTextbox).text.toString()
            // Each tap creates a new LiveData bound to the view lifecycle, so every request
            // reports its own progress and result through the same observer.
            val result = viewModel.resetPassword(email)
            result.observe(viewLifecycleOwner, resourceObserver)
        }
        val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTheme(1)
    }

    /**
     * This is a single property instance shared by all requests, and any status other than the
     * three handled here is ignored.
     */
    val resourceObserver = Observer<Resource<ResponseBody>> { result ->
        when (result.status) {
            Status.LOADING -> {
                showInfoDialog(this, R.string.sending_reset_instructions)

            }
            Status.SUCCESS -> {
                showToast(this, R.string.reset_password_sent)
                // After a success the screen closes and control returns to the previous
                // destination.
                findNavController().navigateUp()
            }
            Status.ERROR -> {
                // Only the exact message "internet_error" selects the connectivity text. Any other
                // message, or a null one, gets the generic failure text.
                if (result.message == "internet_error") {
                    showToast(this, R.string.error_internet)
                } else {
                    showToast(this, R.string.reset_password_failure)
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * The keyboard is hidden using the text box's window token before the progress overlay
         * appears over the activity.
         */
        private fun showInfoDialog(fragment: ResetPasswordFragment, @StringRes message: Int) {
            // Hide the soft keyboard before showing the progress dialog
            val context: Context = fragment.requireActivity()
            val textbox: View = fragment.requireView().findViewById<BorderedTextInput>(R.id.resetPasswordTextbox)
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(textbox.windowToken, 0)
            UiHelper.showProgress(fragment.requireActivity(), message, false)
        }

        /**
         * The overlay opened in the loading state is dismissed first, so both the success and
         * error paths end the progress display before the long snackbar appears.
         */
        private fun showToast(fragment: ResetPasswordFragment, @StringRes message: Int) {
            DialogDismisser.dismissProgressOverlay()
            fragment.showSnackbar(message, Snackbar.LENGTH_LONG)
        }
    }
}
