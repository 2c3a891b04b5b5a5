package com.rallerex.vyprvpn.apr.ui.dns

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RadioButton
import app.common.text.OnTextChangedWatcher
import app.ui.dns.DnsEditorActionListener
import app.ui.dns.DnsViewModel
import com.google.android.material.snackbar.Snackbar
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import shared.util.base.core.ext.hideKeyboard
import shared.util.base.core.ext.isTunnelDisconnected
import unnamed.DnsCheckListener
import unnamed.DnsTapListener

/**
 * DNS settings: VyprDNS (type 1) or a third-party pair of servers (type 2). Apply stores the
 * choice; third-party servers must both be IP addresses, otherwise the wrong-DNS modal opens.
 */
class DnsFragment : BaseFragment<DnsViewModel>() {

    /** The third-party row is selected, so its fields are editable and checked on Apply. */
    private var thirdPartySelected = false

    override fun getViewModelClass(): Class<DnsViewModel> = DnsViewModel::class.java

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_dns, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = viewModel.vyprPreferences
        primaryField().setText(preferences.getStringValue(VyprPreferences.Key.DNS_THIRD_PARTY_PRIMARY))
        secondaryField().setText(preferences.getStringValue(VyprPreferences.Key.DNS_THIRD_PARTY_SECONDARY))

        (findCachedView(R.id.dnsContainer) as MultiLineRadioButton).setCheckChangeListener(DnsCheckListener(0, this))
        (findCachedView(R.id.thirdPartyRadioButton) as RadioButton).setOnCheckedChangeListener(DnsCheckListener(1, this))
        (findCachedView(R.id.thirdPartyContainer) as LinearLayout).setOnClickListener(DnsTapListener(0, this))
        primaryField().editText.setOnClickListener(DnsTapListener(1, this))
        secondaryField().editText.setOnClickListener(DnsTapListener(2, this))
        (findCachedView(R.id.applyButton) as OpacityButton).setOnClickListener(DnsTapListener(3, this))

        primaryField().editText.addTextChangedListener(OnTextChangedWatcher { updateState() })
        secondaryField().editText.addTextChangedListener(OnTextChangedWatcher { updateState() })
        secondaryField().editText.imeOptions = EditorInfo.IME_ACTION_DONE
        secondaryField().editText.setOnEditorActionListener(DnsEditorActionListener(this))

        // The listeners are attached before the stored choice is checked, so the preset also
        // colours the rows and enables the fields.
        val thirdParty = viewModel.getDnsType() == 2
        setThirdPartySelected(thirdParty)
        if (thirdParty) {
            (findCachedView(R.id.thirdPartyRadioButton) as RadioButton).isChecked = true
        } else {
            (findCachedView(R.id.dnsContainer) as MultiLineRadioButton).isChecked = true
        }
        updateState()
    }

    private fun primaryField() = findCachedView(R.id.primaryTextField) as BorderedTextInput

    private fun secondaryField() = findCachedView(R.id.secondaryTextField) as BorderedTextInput

    fun setThirdPartySelected(selected: Boolean) {
        thirdPartySelected = selected
        primaryField().isEnabled = selected
        secondaryField().isEnabled = selected
    }

    /**
     * Apply is enabled when the choice differs from the stored one, or when third party is chosen
     * and a field differs from its stored server.
     */
    fun updateState() {
        val preferences = viewModel.vyprPreferences
        val storedThirdParty = viewModel.getDnsType() == 2
        val serversChanged =
            primaryField().text.toString() != preferences.getStringValue(VyprPreferences.Key.DNS_THIRD_PARTY_PRIMARY) ||
                secondaryField().text.toString() != preferences.getStringValue(VyprPreferences.Key.DNS_THIRD_PARTY_SECONDARY)
        (findCachedView(R.id.applyButton) as OpacityButton).isEnabled =
            thirdPartySelected != storedThirdParty || (thirdPartySelected && serversChanged)
    }

    companion object {
        /** A third-party DNS server is an IP address. */
        fun isValidServer(address: String): Boolean = Patterns.IP_ADDRESS.matcher(address).matches()

        /**
         * Stores VyprDNS, or the third-party servers when both are valid. A change made while a
         * tunnel is up applies on the next connection, which the snackbar says.
         */
        @JvmStatic
        fun onSaveClick(fragment: DnsFragment) {
            fragment.hideKeyboard()
            val preferences = fragment.viewModel.vyprPreferences
            if (fragment.thirdPartySelected) {
                val primary = fragment.primaryField().text.toString().trim()
                val secondary = fragment.secondaryField().text.toString().trim()
                if (!isValidServer(primary) || !isValidServer(secondary)) {
                    ModalHelper.createModal(fragment.requireContext(), ModalHelper.MODAL.WRONG_THIRD_PARTY_DNS, null, {
                        fragment.primaryField().editText.requestFocus()
                    })
                    return
                }
                preferences.putString(VyprPreferences.Key.DNS_THIRD_PARTY_PRIMARY, primary)
                preferences.putString(VyprPreferences.Key.DNS_THIRD_PARTY_SECONDARY, secondary)
                fragment.primaryField().setText(primary)
                fragment.secondaryField().setText(secondary)
                preferences.putInt(VyprPreferences.Key.DNS_TYPE, 2)
            } else {
                preferences.putInt(VyprPreferences.Key.DNS_TYPE, 1)
            }
            if (!fragment.viewModel.globalStateManager.isTunnelDisconnected()) {
                fragment.showSnackbar(R.string.settings_contentfilter_notification, Snackbar.LENGTH_LONG)
            }
            fragment.updateState()
        }
    }
}
