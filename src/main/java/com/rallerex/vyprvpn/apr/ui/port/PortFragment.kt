/*
 * Runs a port-selection and MTU-optimization screen for a VPN protocol passed in through fragment
 * arguments. onViewCreated reads the protocol and either hides the port section or fills the
 * automatic/manual radio rows, the port field and the range labels from the view model's
 * preferences, then wires listener objects that take the fragment and call back into the
 * companion's static helpers. validateManualPort writes the chosen mode and port into preferences
 * when the input passes the range checks, and updateApplyButton enables Apply only when the screen
 * differs from what is stored. The optimize button starts a connection marked as an MTU run and
 * observes the shared MTU live data, whose status drives a progress overlay and success or failure
 * snackbars, while a connection-state observer enables that button only when disconnected with a
 * network.
 */
package com.rallerex.vyprvpn.apr.ui.port

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.common.Resource
import app.common.dialog.DialogDismisser
import app.common.event.CompoundConnectionState
import app.common.text.OnTextChangedWatcher
import app.ui.span.UiHelper
import app.ui.port.PortApplyClickListener
import app.ui.port.PortEditorActionListener
import app.ui.port.PortFragmentArgs
import app.ui.port.PortViewModel
import com.google.android.material.snackbar.Snackbar
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import timber.log.Timber
import shared.util.base.core.ext.hideKeyboard
import shared.util.base.core.ext.isContentFilterEnabled
import shared.util.base.core.ext.connectionStateLiveData
import shared.util.base.core.ext.mtuLiveData
import shared.util.base.core.ext.setMtuState
import unnamed.PortCheckListener
import unnamed.PortTapListener

class PortFragment : BaseFragment<PortViewModel>() {

    /**
     * Assigned in onViewCreated; the companion helpers read portFragment.args.protocol, so calling
     * them before the view is created throws UninitializedPropertyAccessException.
     */
    lateinit var args: PortFragmentArgs

    override fun getViewModelClass(): Class<PortViewModel> = PortViewModel::class.java

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_port, container, false)

    /**
     * Dismisses the progress overlay that mtuResultObserver may have shown, so it does not outlive
     * the view it belongs to.
     */
    override fun onDestroyView() {
        DialogDismisser.dismissProgressOverlay()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments are replaced by an empty Bundle, so fromBundle always gets a non-null
        // bundle.
        args = PortFragmentArgs.fromBundle(arguments ?: Bundle())

        val portLayout = requireView().findViewById<LinearLayout>(R.id.linearLayoutPortSelection)

        // Protocols 1 and 5 offer no port selection
        if (args.protocol == 1 || args.protocol == 5) {
            portLayout.visibility = View.GONE
        } else {
            // The stored mode picks which radio starts checked. In automatic mode the field is
            // disabled but stays clickable, so taps still reach the PortTapListener attached
            // below.
            val isPortManual = viewModel.preferences.isProtocolPortManual(args.protocol)
            if (isPortManual) {
                requireView().findViewById<RadioButton>(R.id.protocolConfigureManualRadioButton).isChecked = true
                requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).isEnabled = true
            } else {
                requireView().findViewById<RadioButton>(R.id.protocolConfigureAutomaticRadioButton).isChecked = true
                requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).isEnabled = false
                requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).isClickable = true
            }

            // Prefilled with manualPortText, the same text updateApplyButton compares against, so
            // at first the typed port counts as unmodified.
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField)
                .setText(viewModel.manualPortText(args.protocol))
            // The same two listener classes serve several views, told apart by the integer passed
            // with the fragment: 0 for the automatic row, 1 for the manual row, 2 for Apply and 3
            // for the text field.
            requireView().findViewById<RadioButton>(R.id.protocolConfigureAutomaticRadioButton)
                .setOnCheckedChangeListener(PortCheckListener(0, this@PortFragment))
            requireView().findViewById<RadioButton>(R.id.protocolConfigureManualRadioButton)
                .setOnCheckedChangeListener(PortCheckListener(1, this@PortFragment))
            requireView().findViewById<LinearLayout>(R.id.protocolConfigureAutomatic)
                .setOnClickListener(PortTapListener(0, this@PortFragment))
            requireView().findViewById<LinearLayout>(R.id.protocolConfigureManual)
                .setOnClickListener(PortTapListener(1, this@PortFragment))
            requireView().findViewById<OpacityButton>(R.id.applyButton)
                .setOnClickListener(PortTapListener(2, this@PortFragment))
            requireView().findViewById<AppCompatTextView>(R.id.protocolConfigureAutomaticPortValue).text =
                run {
                    // A stored port of -1 is shown as an empty label rather than the number; any
                    // other value, e.g. 1194, is shown as "1194".
                    val port = viewModel.preferences.getProtocolPort(args.protocol, false)
                    if (port != -1) port.toString() else ""
                }
            requireView().findViewById<AppCompatTextView>(R.id.protocolConfigureManualPortValue).text =
                if (args.protocol == 1) {
                    getString(
                        R.string.port_range,
                        viewModel.minPort(args.protocol),
                        viewModel.maxPort(args.protocol),
                    )
                } else {
                    // The label lists 443 next to the min-max range, matching validateManualPort,
                    // which accepts 443 even when it lies outside that range.
                    getString(
                        R.string.port_range_extra,
                        443,
                        viewModel.minPort(args.protocol),
                        viewModel.maxPort(args.protocol),
                    )
                }

            // Every edit reruns updateApplyButton, so Apply tracks the typed value keystroke by
            // keystroke.
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).editText.addTextChangedListener(
                OnTextChangedWatcher { updateApplyButton(this@PortFragment) },
            )
            val portListener = PortTapListener(3, this@PortFragment)
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).setOnClickListener(portListener)
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).textInputLayout
                .setOnClickListener(portListener)
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).editText.setOnClickListener(portListener)
            // Sets the keyboard action to Done, which is the action PortEditorActionListener
            // receives when the user submits.
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).editText.imeOptions = EditorInfo.IME_ACTION_DONE
            requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).editText
                .setOnEditorActionListener(PortEditorActionListener(this@PortFragment))
            portLayout.visibility = View.VISIBLE
        }

        // Steps run in this order: store the protocol, flag MTU_RUNNING, clear MTU_RESULTS so an
        // old result cannot feed handleMtuSuccess's fallback, connect, then publish LOADING before
        // observing so the observer's first delivery shows the progress overlay.
        requireView().findViewById<OpacityButton>(R.id.protocolConfigureOptimizeButton).setOnClickListener {
            viewModel.preferences.setInt(VyprPreferences.Key.PROTOCOL.keyName, args.protocol)
            viewModel.preferences.putBoolean(VyprPreferences.Key.MTU_RUNNING, true)
            viewModel.preferences.putString(VyprPreferences.Key.MTU_RESULTS, "")
            VpnApplication.getInstance().businessLogic.connectionController.connect(AppConstants.ConnectType.UI_IN_APP)
            viewModel.globalStateManager.setMtuState(Resource(Status.LOADING, null, null, null))
            viewModel.globalStateManager.mtuLiveData.observe(viewLifecycleOwner, mtuResultObserver)
        }

        // Bound to viewLifecycleOwner, so stateObserver only runs while the view exists and its
        // requireView call succeeds.
        viewModel.globalStateManager.connectionStateLiveData.observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * Kept as a field so every optimize click hands LiveData the same observer instance.
     */
    val mtuResultObserver = Observer<Resource<String>> { result ->
        when (result.status) {
            Status.LOADING -> {
                // With no attached activity no overlay is shown, but the statuses that follow are
                // still handled.
                activity?.let {
                    UiHelper.showProgress(
                        it,
                        R.string.optimizing_mtu,
                        true,
                        R.string.btn_cancel,
                        PortApplyClickListener(this@PortFragment),
                        true,
                        R.string.optimizing_mtu_content,
                    )
                }
            }
            // A SUCCESS with null or empty data is treated as a failure, so handleMtuSuccess is
            // only called here with a non-empty string and never needs its preference fallback.
            Status.SUCCESS -> if (!TextUtils.isEmpty(result.data)) {
                handleMtuSuccess(this@PortFragment, result.data)
            } else {
                Timber.d("In onMtuFailure from mtuLiveData.SUCCESS")
                showMtuFailure(this@PortFragment)
            }
            else -> {
                Timber.d("In onMtuFailure from mtuLiveData.ERROR")
                showMtuFailure(this@PortFragment)
            }
        }
    }

    /**
     * Optimize is enabled only when the state is DISCONNECTED and a network is present; a
     * CONNECTED state disables it even with a network.
     */
    val stateObserver = Observer<CompoundConnectionState> { state ->
        requireView().findViewById<OpacityButton>(R.id.protocolConfigureOptimizeButton).isEnabled =
            state.connectionState == ConnectionState.DISCONNECTED &&
            NetworkConnectivity.isNetworkConnected(viewModel.getApplication())
    }

    /**
     * The modal's callback clears the port field and moves focus back to it, so the user can
     * retype straight away.
     */
    fun showErrorModal() {
        activity?.let {
            ModalHelper.showMessageModal(
                it,
                R.string.invalid_port_title,
                R.string.invalid_port_body,
                {
                    requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).setText("")
                    requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).editText.requestFocus()
                },
            )
        }
    }

    /**
     * Returns true when preferences were written (or the protocol has no port selection) and false
     * after showing the error modal. Non-numeric text parses to null, which fails both checks.
     * Example: with a range of 1000..2000, 1500 and 443 pass, 999 fails.
     */
    fun validateManualPort(): Boolean {
        if (args.protocol == 1 || args.protocol == 5) return true
        val textEmpty = TextUtils.isEmpty(requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).text)
        val valueOfField =
            if (!textEmpty) requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).text.toString().toIntOrNull() else null
        val isValid = if (args.protocol == 1) {
            valueOfField in viewModel.minPort(args.protocol)..viewModel.maxPort(args.protocol)
        } else {
            valueOfField in viewModel.minPort(args.protocol)..viewModel.maxPort(args.protocol) ||
                valueOfField == 443
        }
        // Manual mode with empty or invalid text is rejected. In automatic mode an empty field is
        // accepted, while non-empty invalid text still falls through to the error branch below.
        if (requireView().findViewById<RadioButton>(R.id.protocolConfigureManualRadioButton).isChecked && (textEmpty || !isValid)) {
            showErrorModal()
        } else if (textEmpty || isValid) {
            val isManual =
                requireView().findViewById<RadioButton>(R.id.protocolConfigureManualRadioButton).isChecked
            if (args.protocol == 1) {
                // The flag stored is the inverse of the manual radio, so a checked manual radio
                // stores false.
                viewModel.preferences.setBoolean(VyprPreferences.Key.PROTOCOL_CHAMELEON_IS_AUTO.keyName, !isManual)
            } else {
                viewModel.preferences.setBoolean(VyprPreferences.Key.PROTOCOL_OPENVPN_256_IS_AUTO.keyName, !isManual)
            }
            val key = if (args.protocol == 1) {
                VyprPreferences.Key.PROTOCOL_CHAMELEON_MANUAL_PORT
            } else {
                VyprPreferences.Key.PROTOCOL_OPENVPN_256_MANUAL_PORT
            }
            // Only an empty field reaches this branch as null, because non-numeric text is
            // invalid, so clearing the field removes the stored manual port.
            if (valueOfField == null) {
                viewModel.preferences.remove(key)
            } else {
                viewModel.preferences.putInt(key, valueOfField)
            }
            hideKeyboard(this@PortFragment)
            // The content-filter snackbar appears only when isContentFilterEnabled returns false.
            if (!isContentFilterEnabled(viewModel.globalStateManager)) showSnackbar(R.string.settings_contentfilter_notification, Snackbar.LENGTH_LONG)
            return true
        } else {
            showErrorModal()
        }
        return false
    }

    companion object {
        @JvmStatic
        fun viewModelOf(fragment: PortFragment): PortViewModel = fragment.viewModel

        @JvmStatic
        fun validateManualPort(fragment: PortFragment): Boolean = fragment.validateManualPort()

        /**
         * Closes any progress overlay before showing the failure snackbar, so both never appear
         * together.
         */
        fun showMtuFailure(portFragment: PortFragment) {
            DialogDismisser.dismissProgressOverlay()
            portFragment.showSnackbar(R.string.mtu_dialog_fail, Snackbar.LENGTH_LONG)
        }

        fun handleMtuSuccess(portFragment: PortFragment, newValue: String?) {
            // A null value falls back to the stored MTU_RESULTS, read with an empty default, and
            // an empty result takes the failure branch.
            val mtuValue = newValue
                ?: portFragment.viewModel.preferences.getStringWithDefault(VyprPreferences.Key.MTU_RESULTS, "")
            Timber.d("In onMtuSuccess: %s", newValue.toString())
            DialogDismisser.dismissProgressOverlay()
            if (mtuValue.isNotEmpty()) {
                portFragment.showSnackbar(R.string.mtu_dialog_success, Snackbar.LENGTH_LONG)
            } else {
                Timber.d("In onMtuFailure from onMtuFailure")
                DialogDismisser.dismissProgressOverlay()
                portFragment.showSnackbar(R.string.mtu_dialog_fail, Snackbar.LENGTH_LONG)
            }
            // Whatever the outcome, MTU_RUNNING, MTU_RESULTS and MTU are reset, so the next
            // optimize run starts from cleared preferences.
            val vm = portFragment.viewModel
            vm.preferences.putBoolean(VyprPreferences.Key.MTU_RUNNING, false)
            vm.preferences.putString(VyprPreferences.Key.MTU_RESULTS, "")
            vm.preferences.putString(VyprPreferences.Key.MTU, "")
        }

        @JvmStatic
        fun updateApplyButton(portFragment: PortFragment) {
            // The stored mode is read fresh on each call, so after validateManualPort saves, the
            // same radio state no longer counts as a change.
            val isPortManual = portFragment.viewModel.preferences.isProtocolPortManual(portFragment.args.protocol)
            val isManual = portFragment.requireView().findViewById<RadioButton>(R.id.protocolConfigureManualRadioButton).isChecked
            // Apply is enabled when the radio state and isProtocolPortManual compare unequal, or when
            // the typed port parses to a different number than the stored one. For example, stored
            // "8080" and typed "08080" both parse to 8080, so that edit alone leaves Apply
            // disabled.
            val isChecked = isPortManual != isManual
            val currentManualValue =
                portFragment.requireView().findViewById<BorderedTextInput>(R.id.primaryTextField).text.toString().toIntOrNull()
            // An empty field and an empty stored text both parse to null, so they compare equal
            // and do not count as a change.
            val previousManualValue = portFragment.viewModel.manualPortText(portFragment.args.protocol).toIntOrNull()
            val isPortModified = currentManualValue != previousManualValue
            portFragment.requireView().findViewById<OpacityButton>(R.id.applyButton).isEnabled =
                isChecked || isPortModified
        }

        /**
         * Picks the selected or unselected color resource from the flag and applies it as the
         * row's solid background.
         */
        @JvmStatic
        fun setRowBackground(portFragment: PortFragment, linearLayout: LinearLayout, background: Boolean) {
            linearLayout.setBackgroundColor(
                ContextCompat.getColor(
                    linearLayout.context,
                    if (background) R.color.radio_selected else R.color.radio_unselected,
                ),
            )
        }
    }
}
