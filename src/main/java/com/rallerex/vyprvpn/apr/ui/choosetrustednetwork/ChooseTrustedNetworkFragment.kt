/*
 * Lists Wi-Fi networks from the view model so the user can mark one as trusted, or type an SSID by
 * hand. The view model's network LiveData feeds the injected adapter. The adapter reports taps and
 * manual-add requests back through this fragment as its ActionListener. Each addition shows a
 * snackbar with an undo action.
 */
package com.rallerex.vyprvpn.apr.ui.choosetrustednetwork

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.adapter.UntrustedNetworkAdapter
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import app.ui.trustednetwork.TrustedNetworkClickListener
import app.common.text.OnTextChangedWatcher
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import app.database.model.WifiNetwork
import app.ui.dialog.AlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_choose_trusted_network.*

/**
 * Allow the user to select a trusted network.
 */
class ChooseTrustedNetworkFragment : BaseFragment<ChooseTrustedNetworkViewModel>(), UntrustedNetworkAdapter.ActionListener {

    override fun getViewModelClass() = ChooseTrustedNetworkViewModel::class.java

    // Injected before onViewCreated, where it is attached to the list and given this fragment as
    // listener.
    @Inject
    lateinit var adapter: UntrustedNetworkAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_choose_trusted_network, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleBar.apply {
            setIconClickListener { findNavController().navigateUp() }
        }

        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            // The qualified name is needed because inside apply a plain adapter would refer to the
            // RecyclerView's own property.
            adapter = this@ChooseTrustedNetworkFragment.adapter
        }
        adapter.actionListener = this

        viewModel.getTrustedNetworkUpdates()
        // Only SUCCESS results replace the list, and null data becomes an empty list. Other
        // statuses leave the shown items unchanged.
        viewModel.networksLiveData.observe(viewLifecycleOwner, { resource ->
            if (resource.status == Status.SUCCESS) {
                this@ChooseTrustedNetworkFragment.adapter.setNetworkItems(resource.data ?: emptyList())
            }
        })
    }

    override fun onManualAddNetwork() {
        // Returns without a dialog if the fragment is not attached to an activity.
        val activity = activity ?: return
        val textInputView =
            layoutInflater.inflate(R.layout.view_text_input, null)
        val textInput: BorderedTextInput = textInputView.findViewById(R.id.modalTextbox)

        val dialog = AlertDialogBuilder(activity)
            .setTitleText(R.string.manually_enter_wifi)
            .setView(textInputView)
            .setNegativeButton(R.string.notification_cancel_button, null)
            .setPositiveButton(R.string.add) { _, _ ->
                addNetwork(textInput.text?.toString() ?: "")
            }
            .show()

        // The button is read after show(), and starts disabled because the input begins empty.
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.isEnabled = false

        // Bind the positive button state to the text input.
        textInput.editText.addTextChangedListener(OnTextChangedWatcher { text ->
            button.isEnabled = !TextUtils.isEmpty(text)
        })
    }

    override fun onNetworkClick(network: WifiNetwork) {
        // Unlike a manual entry, this path stays on the screen, so more networks can be picked;
        // undo removes the entry by SSID.
        viewModel.addTrustedWifiNetwork(network)
        val snackbar = Snackbar.make(rootView, getString(R.string.network_added, network.ssid), Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.undo) {
            viewModel.deleteNetwork(network.ssid)
        }
        snackbar.show()
    }

    private fun addNetwork(ssid: String) {
        // Builds a network from the SSID alone. After showing the snackbar it returns to the
        // previous screen, unlike a tap on a list item.
        viewModel.addTrustedWifiNetwork(WifiNetwork(ssid))
        val snackbar = Snackbar.make(rootView, getString(R.string.network_added, ssid), Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.undo, TrustedNetworkClickListener(this@ChooseTrustedNetworkFragment, ssid))
        snackbar.show()
        findNavController().navigateUp()
    }
}
