/*
 * Runs the email confirmation screen, where the user enters a code sent to a temporary email
 * address, can ask for the code to be sent again, or can open help. onViewCreated wires the
 * buttons, the code field and two LiveData observers on the account manager. Each observer first
 * shows or hides a progress overlay based on the resource status, then acts on the result it
 * carries by logging in and navigating up, or by showing a snackbar or modal. The companion object
 * holds the UI helpers the observers share, each taking the fragment as a parameter.
 */
package com.rallerex.vyprvpn.apr.ui.emailconfirmation

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.common.Resource
import com.google.android.material.snackbar.Snackbar
import com.rallerex.vyprvpn.apr.common.Status
import app.common.dialog.DialogDismisser
import shared.util.base.core.ext.dismissProgressOverlay
import app.ui.span.UiHelper
import app.ui.emailconfirmation.EmailConfirmationEditorActionListener
import app.ui.emailconfirmation.EmailConfirmationTextWatcher
import app.ui.emailconfirmation.EmailConfirmationViewModel
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import timber.log.Timber
import unnamed.EmailConfirmTapListener

class EmailConfirmationFragment : BaseFragment<EmailConfirmationViewModel>()
{
    companion object
    {
        // Lets code that holds only the fragment reach its view model; the confirm observer uses
        // it to log the user in after a successful confirmation.
        @JvmStatic fun getViewModel(emailConfirmationFragment: EmailConfirmationFragment): EmailConfirmationViewModel
        {
            return emailConfirmationFragment.viewModel
        }

        // Does nothing if the fragment is not attached to an activity; otherwise it hides the
        // keyboard of the code field before covering the screen with a progress overlay that has
        // no button.
        private fun showInfoMessage(emailConfirmationFragment: EmailConfirmationFragment, @StringRes messageId: Int)
        {
            emailConfirmationFragment.activity?.let {
                val emailConfirmationCodeEditText =
                    emailConfirmationFragment.requireView().findViewById<BorderedTextInput>(R.id.confirmEmailTextbox)
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(emailConfirmationCodeEditText.windowToken, 0)
                UiHelper.showProgress(it, messageId, buttonVisible = false)
            }
        }

        private fun showMessage(emailConfirmationFragment: EmailConfirmationFragment, @StringRes messageId: Int)
        {
            emailConfirmationFragment.showSnackbar(messageId, Snackbar.LENGTH_LONG)
        }

        private fun showResendErrorModal(emailConfirmationFragment: EmailConfirmationFragment)
        {
            @StringRes val messageId = R.string.email_confirmation_resend_error_user
            showModal(emailConfirmationFragment, messageId)
        }

        private fun showAlreadyConfirmedModal(emailConfirmationFragment: EmailConfirmationFragment)
        {
            @StringRes val messageId = R.string.email_confirmation_resend_error_400
            // The callback passed here navigates up, leaving this screen, since an already
            // confirmed account has nothing left to confirm.
            showModal(emailConfirmationFragment, messageId, callback = {
                emailConfirmationFragment.findNavController().navigateUp()
            })
        }

        private fun showCodeSendingErrorModal(emailConfirmationFragment: EmailConfirmationFragment)
        {
            @StringRes val messageId = R.string.email_confirmation_code_sending_error_message
            @StringRes val titleId = R.string.email_confirmation_code_sending_error_title

            showModal(emailConfirmationFragment, messageId, titleId)
        }

        // Title and callback default to null, so callers pass only what their modal needs; nothing
        // is shown when the fragment has no activity.
        private fun showModal(
            emailConfirmationFragment: EmailConfirmationFragment,
            @StringRes messageId: Int,
            @StringRes titleId: Int? = null,
            callback: (() -> Unit)? = null
        )
        {
            emailConfirmationFragment.activity?.let {
                ModalHelper.showMessageModal(it, titleId, messageId, callback)
            }
        }

        // Dismisses the overlay through the shared dismisser instance, not through the fragment,
        // so the parameter is not read.
        private fun hideProgress(emailConfirmationFragment: EmailConfirmationFragment)
        {
            DialogDismisser.instance.dismissProgressOverlay()
        }
    }

    override fun getViewModelClass() = EmailConfirmationViewModel::class.java

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        return inflater.inflate(R.layout.email_confirmation_fragment, container, false)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val EmailConfirmButton = requireView()
            .findViewById<OpacityButton>(R.id.emailConfirmButton)
        // The same listener type serves all three controls, and the first argument (0, 1 or 2)
        // tells it which control was tapped.
        EmailConfirmButton.setOnClickListener(EmailConfirmTapListener(0, this))

        val EmailResendButton = requireView()
           .findViewById<TextView>(R.id.resendLink)
            EmailResendButton.setOnClickListener(EmailConfirmTapListener(1, this))

        val ResendHelpButton = requireView()
            .findViewById<TextView>(R.id.helpLink)
        ResendHelpButton.setOnClickListener(EmailConfirmTapListener(2, this))

        // Observing with the view lifecycle owner detaches both observers when the view is
        // destroyed, so a recreated view does not register duplicates.
        viewModel.accountManager.confirmEmailLiveData.observe(viewLifecycleOwner, confirmEmailObserver)
        viewModel.accountManager.resendEmailLiveData.observe(viewLifecycleOwner, resendEmailObserver)

        // The text watcher and editor action listener get the fragment itself, so they can reach
        // its view model through the companion accessor.
        requireView()
            .findViewById<BorderedTextInput>(R.id.confirmEmailTextbox)
            .editText
            .addTextChangedListener(EmailConfirmationTextWatcher(this))

        // Setting Done as the IME action gives the keyboard a Done key, which the editor action
        // listener attached below handles.
        requireView()
            .findViewById<BorderedTextInput>(R.id.confirmEmailTextbox)
            .editText.imeOptions = EditorInfo.IME_ACTION_DONE

        requireView()
            .findViewById<BorderedTextInput>(R.id.confirmEmailTextbox)
            .editText
            .setOnEditorActionListener(EmailConfirmationEditorActionListener(this))

        val email: String = viewModel.temporaryEmail
        val emailConfirmationDescription = getString(R.string.email_confirmation_description, email)
        val emailConfirmationSpannable = SpannableStringBuilder(emailConfirmationDescription)
        val start = emailConfirmationSpannable.indexOf(email)

        val confirmAccountDescriptionTextView = requireView().findViewById<TextView>(R.id.confirmAccountDescription)
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted right at either edge of the email does not
        // become bold.
        emailConfirmationSpannable.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            start + email.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        confirmAccountDescriptionTextView.text = emailConfirmationSpannable

    }


    /**
     * This is a property initialized when the fragment is constructed, so it is ready before
     * onViewCreated registers it; inside the lambda, this refers to the fragment.
     */
    val confirmEmailObserver = Observer<Resource<AccountManager.ConfirmEmailResult>>
    {

        Timber.d("Confirmation response received: %s", it.status.name)
        // Status and data are handled separately: SUCCESS or ERROR closes the overlay, and LOADING
        // opens it with a sending message before any result arrives.
        when (it.status)
        {
            Status.SUCCESS,
                Status.ERROR -> hideProgress(this)
            Status.LOADING -> showInfoMessage(this, R.string.email_confirmation_code_sending)
            else -> {}
        }

        it?.data?.let {
            when (it)
            {
                AccountManager.ConfirmEmailResult.SUCCESS ->
                {
                     getViewModel(this).loginThisUser()
                    findNavController().navigateUp()
                }

                // UNDEFINED and WRONG_CREDENTIALS lead to the same code sending error modal, so
                // the user sees no difference between them.
                AccountManager.ConfirmEmailResult.UNDEFINED ->
                {
                    showCodeSendingErrorModal(this)
                }

                AccountManager.ConfirmEmailResult.WRONG_CREDENTIALS ->
                {
                    showCodeSendingErrorModal(this)
                }
            }
        }
    }

    /**
     * This mirrors the confirm observer, but for the resend request; a successful resend only
     * shows a long snackbar and leaves the user on this screen.
     */
    val resendEmailObserver = Observer<Resource<AccountManager.ResendEmailResult>>
    {

        Timber.d("Confirmation response received: %s", it.status.name)
        when (it.status)
        {
            Status.SUCCESS, Status.ERROR ->
                hideProgress(this)
            Status.LOADING ->
                showInfoMessage(this, R.string.empty_string)
            else -> {}
        }
        it?.data?.let {
            when (it)
            {
                AccountManager.ResendEmailResult.SUCCESS ->
                {
                    showMessage(this, R.string.email_confirmation_resend_success)
                }

                // USER_NOT_EXIST and UNDEFINED share the resend error modal, while
                // ALREADY_CONFIRMED gets its own modal that also leaves the screen.
                AccountManager.ResendEmailResult.USER_NOT_EXIST ->
                {
                    showResendErrorModal(this)
                }

                AccountManager.ResendEmailResult.ALREADY_CONFIRMED ->
                {
                    showAlreadyConfirmedModal(this)
                }

                AccountManager.ResendEmailResult.UNDEFINED ->
                {
                    showResendErrorModal(this)
                }
            }
        }
    }
}
