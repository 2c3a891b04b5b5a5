/*
 * Shows one form that sends either a bug report or a support request, depending on the navigation
 * arguments. onCreateView copies those arguments into fields, and onViewCreated then uses them to
 * set the title, the button text and the log checkbox. The submit click reads all inputs and
 * passes them to the view model. reportObserver then reacts to the LOADING, SUCCESS and ERROR
 * results, showing progress, a snackbar or navigating back. A shared text watcher keeps the submit
 * button enabled only while the required fields are filled.
 */
package com.rallerex.vyprvpn.apr.ui.contact

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import app.common.Resource
import app.common.dialog.DialogDismisser
import app.common.text.ActionTextWatcher
import app.ui.contact.ContactFragmentArgs
import com.rallerex.vyprvpn.apr.R.id.reportBugDescriptionTextbox
import com.rallerex.vyprvpn.apr.R.id.reportBugEmailTextbox
import com.rallerex.vyprvpn.apr.R.id.reportBugIncludeLogsCheckBox
import com.rallerex.vyprvpn.apr.R.id.reportBugSubmitButton
import com.rallerex.vyprvpn.apr.R.id.reportBugTicketNumberTexbox
import com.rallerex.vyprvpn.apr.R.id.titleBar
import app.ui.span.UiHelper
import shared.util.base.core.ext.hideKeyboard

import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText

class ContactFragment : BaseFragment<ContactViewModel>() {
    /**
     * These three fields keep their defaults when the fragment has no arguments. They must be set
     * before onViewCreated reads them.
     */
    private var isBugReport = false
    private var email: String? = null
    private var includeTroubleshootingLog = false

    override fun getViewModelClass(): Class<ContactViewModel> = ContactViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let { ContactFragmentArgs.fromBundle(it) }?.let {
            isBugReport = it.typeReportBug
            email = it.email
            includeTroubleshootingLog = it.includeTroubleshootingLog
        }

        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The checkbox is only ever checked here, never unchecked, so without the argument it
        // keeps its layout state.
        if (includeTroubleshootingLog) {
            requireView().findViewById<CheckBox>(reportBugIncludeLogsCheckBox).isChecked = true
        }

        requireView().findViewById<TitleBar>(titleBar).setTitle(if (isBugReport) getString(R.string.report_bug) else getString(R.string.contact_support))
        val submitButton = requireView().findViewById<OpacityButton>(reportBugSubmitButton)
        submitButton.text = if (isBugReport) getString(R.string.submit_bug_report) else getString(R.string.send_to_support)

        // One watcher is attached to all three fields, so any edit recomputes the button state.
        // This includes the ticket number field, even though it is not part of the rule.
        requireView().findViewById<TextInputEditText>(reportBugDescriptionTextbox)
            .addTextChangedListener(submitButtonWatcher)
        requireView().findViewById<BorderedTextInput>(reportBugEmailTextbox).editText
            .addTextChangedListener(submitButtonWatcher)
        requireView().findViewById<BorderedTextInput>(reportBugTicketNumberTexbox).editText
            .addTextChangedListener(submitButtonWatcher)

        // The observer is bound to viewLifecycleOwner, so results stop arriving once this view is
        // destroyed.
        viewModel.submitResult.observe(viewLifecycleOwner, reportObserver)

        submitButton.setOnClickListener {
            val emailInput: String? = requireView().findViewById<BorderedTextInput>(reportBugEmailTextbox).text.toString()
            // An empty email field falls back to the email from the arguments. A typed email
            // always wins.
            val userEmail: String? = if (TextUtils.isEmpty(emailInput)) email else emailInput
            viewModel.let { model ->
                val issueDescription = requireView().findViewById<TextInputEditText>(reportBugDescriptionTextbox)
                    .text.toString()
                val ticketNumber = requireView().findViewById<BorderedTextInput>(reportBugTicketNumberTexbox)
                    .text.toString()
                val includeLogs = requireView().findViewById<CheckBox>(reportBugIncludeLogsCheckBox).isChecked
                // includeLogs is the checkbox state at click time, while includeTroubleshootingLog
                // is the navigation argument. Both are passed separately.
                model.submitReport(userEmail, isBugReport, ticketNumber, issueDescription, includeLogs, includeTroubleshootingLog)
            }
        }
        // The Done action only hides the keyboard. Returning true consumes the action, so pressing
        // Done never submits the form.
        requireView().findViewById<BorderedTextInput>(reportBugTicketNumberTexbox).editText.imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<BorderedTextInput>(reportBugTicketNumberTexbox).editText
            .setOnEditorActionListener { _, _, _ ->
                hideKeyboard()
                true
            }
        // The initial state checks only the description. The email requirement first applies when
        // the watcher runs after an edit.
        requireView().findViewById<OpacityButton>(reportBugSubmitButton).isEnabled =
            !requireView().findViewById<TextInputEditText>(reportBugDescriptionTextbox).text.isNullOrEmpty()
        requireView().findViewById<BorderedTextInput>(reportBugEmailTextbox).hint =
            if (viewModel.isLoggedIn()) getString(R.string.email_address_optional) else getString(R.string.email_address)
    }

    /**
     * This observer is created with the fragment and reads isBugReport only when a result arrives,
     * so it picks up the value from the arguments.
     */
    private val reportObserver = Observer<Resource<String>> {
        when (it.status) {
            Status.SUCCESS -> {
                DialogDismisser.dismissProgressOverlay()
                showSnackbar(if (isBugReport) R.string.bug_report_success else R.string.contact_support_success, Snackbar.LENGTH_LONG)
                // After success the form is left, so a second submit from the same screen cannot
                // happen.
                findNavController().navigateUp()
            }
            Status.ERROR -> {
                DialogDismisser.dismissProgressOverlay()
                // On error the form stays open with its inputs, so the user can submit again. The
                // snackbar is anchored to the title bar view.
                Snackbar.make(requireView().findViewById<TitleBar>(titleBar), if (isBugReport) R.string.bug_report_failure else R.string.contact_support_failure, Snackbar.LENGTH_LONG).show()
            }
            Status.LOADING -> {
                // The progress overlay is shown only while the fragment is attached to an
                // activity. SUCCESS and ERROR both dismiss it.
                hideKeyboard()
                activity?.let {
                    UiHelper.showProgress(it,
                            if (isBugReport) R.string.sending_bug_report else R.string.sending_support_request)
                }
            }
            else -> {}
        }
    }

    /**
     * Enable/disable the submit button: it needs a description, and also an email when not logged in.
     */
    private val submitButtonWatcher = ActionTextWatcher(
            null, null, {
                // When logged in, a description alone enables the button. When logged out, both a
                // description and an email are needed. For example, description text with an empty
                // email is enabled when logged in but disabled when logged out.
                requireView().findViewById<OpacityButton>(reportBugSubmitButton).isEnabled = if (viewModel.isLoggedIn())
                    !TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(reportBugDescriptionTextbox).text)
                else
                    !TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(reportBugDescriptionTextbox).text) && !TextUtils.isEmpty(
                            requireView().findViewById<BorderedTextInput>(reportBugEmailTextbox).text)
            }, 3
    )
}
