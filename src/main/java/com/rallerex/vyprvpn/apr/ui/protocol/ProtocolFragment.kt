/*
 * Shows the protocol choices as rows with radio buttons, keeps exactly one radio checked and its
 * row highlighted, and passes a user's pick to the view model's changeProtocol. The view model is
 * fetched first in onViewCreated; bindCurrentProtocol and updateConfigureLinks then redraw the
 * radios and Configure links from its selectedProtocol. Row clicks only check a radio, and one
 * shared checked-change listener does the rest. A preference listener registered in onViewCreated
 * is removed in onDestroyView.
 */
package com.rallerex.vyprvpn.apr.ui.protocol

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.rallerex.vyprvpn.apr.R
import app.di.Marker
import com.rallerex.vyprvpn.apr.ui.FeatureFragment
import app.ui.span.UiHelper
import shared.util.base.core.ext.navigateTo as navigate
import app.ui.protocol.ActionProtocolFragmentToPortFragment
import app.ui.protocol.ProtocolChangeObserver
import app.ui.protocol.ProtocolModalObserver
import app.ui.protocol.ProtocolViewModel
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.apr.ui.MainActivity
import javax.inject.Inject

// Protocol ids: 1 = Chameleon, 2 = OpenVPN 256, 5 = WireGuard
class ProtocolFragment : FeatureFragment(), Marker {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var viewModel: ProtocolViewModel

    override fun getTitleRes(): Int = R.string.protocol
    override fun getDescriptionRes(): Int = R.string.protocol_description
    override fun getIconRes(): Int = R.drawable.ic_protocol
    override fun hasToggle(): Boolean = false

    override fun onContainerReady(layout: LinearLayout) {
        layoutInflater.inflate(R.layout.fragment_protocol, layout)
    }

    /**
     * If the fragment has no activity, no colour is set and the row keeps its previous background.
     */
    private fun highlightGroup(group: ViewGroup, selected: Boolean) {
        activity?.run {
            if (selected) {
                group.setBackgroundColor(ContextCompat.getColor(this, R.color.radio_selected))
            } else {
                group.setBackgroundColor(ContextCompat.getColor(this, R.color.radio_unselected))
            }
        }
    }

    private fun bindCurrentProtocol() {
        // Returns quietly when called before onViewCreated has assigned viewModel, since reading
        // an unassigned lateinit property throws.
        if (!this::viewModel.isInitialized) return
        // Any id other than 1, 2 or 5 leaves every radio as it was. Checking a radio here fires
        // the shared listener, which highlights its row.
        when (viewModel.selectedProtocol) {
            2 -> view?.findViewById<RadioButton>(R.id.oVpn256RadioButton)?.isChecked = true
            1 -> view?.findViewById<RadioButton>(R.id.chameleonRadioButton)?.isChecked = true
            5 -> view?.findViewById<RadioButton>(R.id.wireguardRadioButton)?.isChecked = true
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Restored view state can re-check the radio saved earlier, so binding again afterwards
        // makes selectedProtocol win.
        bindCurrentProtocol()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before bindCurrentProtocol below, which otherwise would return without checking
        // any radio.
        viewModel = ViewModelProvider(this, viewModelFactory).get(ProtocolViewModel::class.java)

        super.onViewCreated(view, savedInstanceState)

        bindCurrentProtocol()

        val protocolChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) return@OnCheckedChangeListener

            // Each row is highlighted only when its own radio is the one that fired.
            highlightGroup(view.findViewById(R.id.chameleon), buttonView == view.findViewById<RadioButton>(R.id.chameleonRadioButton))
            highlightGroup(view.findViewById(R.id.oVpn256), buttonView == view.findViewById<RadioButton>(R.id.oVpn256RadioButton))
            highlightGroup(view.findViewById(R.id.wireguard), buttonView == view.findViewById<RadioButton>(R.id.wireguardRadioButton))
            // Unchecking the other two keeps a single radio checked. Those calls re-enter this
            // listener with isChecked false and return at the top, and setting buttonView to true
            // again changes nothing, so there is no loop.
            view.findViewById<RadioButton>(R.id.oVpn256RadioButton).isChecked = buttonView == view.findViewById<RadioButton>(R.id.oVpn256RadioButton)
            view.findViewById<RadioButton>(R.id.chameleonRadioButton).isChecked = buttonView == view.findViewById<RadioButton>(R.id.chameleonRadioButton)
            view.findViewById<RadioButton>(R.id.wireguardRadioButton).isChecked = buttonView == view.findViewById<RadioButton>(R.id.wireguardRadioButton)

            // Checks made while binding during view creation or state restore happen before the
            // fragment is resumed and stop here, so only picks made on a resumed screen reach the
            // view model.
            if (!this@ProtocolFragment.isResumed) return@OnCheckedChangeListener

            // For example, with the WireGuard radio checked this yields 5; with neither Chameleon
            // nor WireGuard checked it falls back to 2.
            val protocol = when {
                view.findViewById<RadioButton>(R.id.chameleonRadioButton).isChecked -> 1
                view.findViewById<RadioButton>(R.id.wireguardRadioButton).isChecked -> 5
                else -> 2
            }
            // Re-checking the stored protocol does nothing; for example, refreshProtocol on a
            // resumed screen re-checks the selected radio and ends here.
            if (protocol == viewModel.selectedProtocol) return@OnCheckedChangeListener
            viewModel.changeProtocol(protocol)
        }

        view.findViewById<RadioButton>(R.id.chameleonRadioButton).setOnCheckedChangeListener(protocolChangeListener)
        view.findViewById<RadioButton>(R.id.oVpn256RadioButton).setOnCheckedChangeListener(protocolChangeListener)
        view.findViewById<RadioButton>(R.id.wireguardRadioButton).setOnCheckedChangeListener(protocolChangeListener)

        // List item click
        view.findViewById<RelativeLayout>(R.id.chameleon).setOnClickListener {
            view.findViewById<RadioButton>(R.id.chameleonRadioButton).isChecked = true
        }
        view.findViewById<RelativeLayout>(R.id.oVpn256).setOnClickListener {
            view.findViewById<RadioButton>(R.id.oVpn256RadioButton).isChecked = true
        }
        view.findViewById<RelativeLayout>(R.id.wireguard).setOnClickListener {
            view.findViewById<RadioButton>(R.id.wireguardRadioButton).isChecked = true
        }

        // Configure link click
        view.findViewById<AppCompatTextView>(R.id.chameleonRadioConfigure).setOnClickListener {
            // The port screen receives the protocol id; only protocols 1 and 2 have a Configure
            // link.
            navigate(this@ProtocolFragment, ActionProtocolFragmentToPortFragment(1))
        }
        view.findViewById<AppCompatTextView>(R.id.oVpn256RadioConfigure).setOnClickListener {
            navigate(this@ProtocolFragment, ActionProtocolFragmentToPortFragment(2))
        }

        updateConfigureLinks()

        // Show / hide Chameleon radio button
        val chameleonVisibility = if (viewModel.accountManager.isChameleonEnabled) View.VISIBLE else View.GONE
        // The row and its divider are hidden together, so no stray divider remains.
        view.findViewById<RelativeLayout>(R.id.chameleon).visibility = chameleonVisibility
        view.findViewById<View>(R.id.chameleonDivider).visibility = chameleonVisibility

        // Show / hide WireGuard radio button
        val wireguardVisibility = if (viewModel.accountManager.supportsWireGuard) View.VISIBLE else View.GONE
        view.findViewById<RelativeLayout>(R.id.wireguard).visibility = wireguardVisibility
        view.findViewById<View>(R.id.wireguardDivider).visibility = wireguardVisibility

        // Observe events
        viewModel.modalEvents.observe(viewLifecycleOwner, ProtocolModalObserver(this))
        // Paired with the unregister in onDestroyView, so each created view adds one listener and
        // removes it when the view is destroyed.
        viewModel.preferences.registerOnTrayPreferenceChangeListener(viewModel.protocolListener)
        viewModel.protocolEvents.observe(viewLifecycleOwner, ProtocolChangeObserver(this))
    }

    private fun updateConfigureLinks() {
        val oVpn256Configure = requireView().findViewById<AppCompatTextView>(R.id.oVpn256RadioConfigure)
        // The text depends on whether protocol 2's port is set manually; the link colour is the
        // disabled one unless protocol 2 is selected.
        UiHelper.setLinkText(oVpn256Configure, if (!viewModel.preferences.isProtocolPortManual(2)) R.string.automatic_configure else R.string.manual_configure, R.string.configure, R.font.open_sans, if (viewModel.selectedProtocol == 2) R.color.text_color_link else R.color.text_color_link_disabled)

        val chameleonConfigure = requireView().findViewById<AppCompatTextView>(R.id.chameleonRadioConfigure)
        // Both links are disabled first and then only the selected protocol's link is enabled;
        // with protocol 5 both stay disabled.
        chameleonConfigure.isEnabled = false
        oVpn256Configure.isEnabled = false
        when (viewModel.selectedProtocol) {
            1 -> chameleonConfigure.isEnabled = true
            2 -> oVpn256Configure.isEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered after super so the listener is removed whenever the view goes away.
        viewModel.preferences.unregisterOnTrayPreferenceChangeListener(viewModel.protocolListener)
    }

    /** The reconnect modal's yes: stores the protocol the event carries and reconnects with it. */
    fun reconnectAction(event: ModalHelper.ModalEvent): () -> Unit = {
        viewModel.preferences.setInt(VyprPreferences.Key.PROTOCOL.keyName, event.param as Int)
        (activity as? MainActivity)?.connectVpnEvenIfConnected()
    }

    /** The modals' no and dismiss: the radios and links show the stored protocol again. */
    fun refreshAction(): () -> Unit = { refreshProtocol(this) }

    companion object {
        @JvmStatic
        fun refreshProtocol(fragment: ProtocolFragment) {
            fragment.bindCurrentProtocol()
            fragment.updateConfigureLinks()
        }
    }
}
