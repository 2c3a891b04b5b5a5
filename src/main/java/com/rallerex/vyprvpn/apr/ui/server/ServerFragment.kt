/*
 * Shows the VPN server list in a RecyclerView and turns the user's choice into saved preferences
 * followed by navigation. It also offers a sort dialog and favorite toggling. The view model
 * drives the screen through three LiveData streams. Server lists are diffed into the adapter,
 * single ping results are animated into visible rows and stored in the adapter's ping map, and the
 * refreshing flag shows or hides a progress overlay. The adapter must be assigned before
 * onViewCreated, which reads it. The three radio fields are only filled once the sort dialog is
 * shown.
 */
package com.rallerex.vyprvpn.apr.ui.server

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.adapter.ServerAdapter
import com.rallerex.vyprvpn.apr.adapter.recalculatePingBorders
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.apr.ui.MainActivity
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import shared.util.base.core.ext.navigateTo
import kotlinx.android.synthetic.main.fragment_server.*
import app.common.Resource
import app.common.dialog.DialogDismisser
import app.ui.span.UiHelper
import app.common.text.OnTextChangedWatcher
import app.diff.ServerDiffCallback
import app.diff.ServerDividerDecoration
import app.ui.server.ActionServerFragmentToLoginFragment
import app.ui.server.ActionServerFragmentToMainFragment
import app.ui.server.ViewResetAnimatorListener
import app.ui.dialog.AlertDialogBuilder

class ServerFragment : BaseFragment<ServerViewModel>(), ServerAdapter.ServerItemListener {
    override fun getViewModelClass(): Class<ServerViewModel>
        = ServerViewModel::class.java

    /**
     * lateinit and read in onViewCreated, so it has to be set before the view is created or access
     * throws.
     */
    lateinit var adapter: ServerAdapter
    /**
     * Created in onViewCreated; pingObserver reads its visible range, so pings must not arrive
     * before that.
     */
    lateinit var viewManager: LinearLayoutManager

    /**
     * Nothing in this class removes entries, so each host fades in at most once per fragment
     * instance.
     */
    private val animatedHosts = mutableListOf<String>()       // Container to keep track of all animated hosts

    /**
     * These point into the sort dialog currently shown and stay null until onSortClick has shown
     * it.
     */
    private var radioRegion: MultiLineRadioButton? = null
    private var radioCountry: MultiLineRadioButton? = null
    private var radioSpeed: MultiLineRadioButton? = null

    /**
     * Makes the three buttons act as one single-choice group: every change first clears all three,
     * then restores the changed button. For example, checking Country clears Region and Speed,
     * then re-checks Country.
     */
    private val radioCheckListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        radioRegion?.isChecked = false
        radioCountry?.isChecked = false
        radioSpeed?.isChecked = false

        // Needed because the three lines above also cleared the button that fired.
        buttonView.isChecked = isChecked
    }

    override fun onSortClick() {
        activity?.let { activity ->
            with(AlertDialogBuilder(activity)) {
                setTitle(R.string.server_sort_modal_title)
                setView(R.layout.dialog_sort_server)
                setPositiveButton(
                    R.string.server_sort_modal_positive,
                    DialogInterface.OnClickListener { dialog, which ->
                        val sortSelection = when {
                            radioRegion?.isChecked == true -> Server.Sort.REGION
                            radioCountry?.isChecked == true -> Server.Sort.COUNTRY
                            else -> Server.Sort.SPEED
                        }
                        viewModel.preferences.putInt(VyprPreferences.Key.SERVER_SORT, sortSelection.code)
                        viewModel.sortSelection.postValue(sortSelection)
                    }
                )
                // A null listener means cancelling just closes the dialog and saves nothing.
                setNegativeButton(R.string.server_sort_modal_negative, null)
                show().apply {
                    // The buttons are looked up only after show(), since the setView layout is
                    // inflated when the dialog is shown.
                    window?.decorView?.let { dialogView ->
                        radioRegion = dialogView.findViewById(R.id.radioRegion)
                        radioCountry = dialogView.findViewById(R.id.radioCountry)
                        radioSpeed = dialogView.findViewById(R.id.radioSpeed)

                        radioRegion?.setCheckChangeListener(radioCheckListener)
                        radioCountry?.setCheckChangeListener(radioCheckListener)
                        radioSpeed?.setCheckChangeListener(radioCheckListener)

                        // Preselects the saved order; the else branch matches the SPEED fallback
                        // used when saving.
                        when (viewModel.loadSortPreference()) {
                            Server.Sort.REGION -> radioRegion?.isChecked = true
                            Server.Sort.COUNTRY -> radioCountry?.isChecked = true
                            else -> radioSpeed?.isChecked = true
                        }
                    }
                }
            }
        }
    }

    override fun onFavoriteClick(serverItem: ServerAdapter.ServerItem) {
        // Items without a host are ignored; otherwise the stored favorite flag is inverted.
        serverItem.serverHost?.let {
            viewModel.serversRepository.setAsFavorite(it, !serverItem.favorite)
        }
    }

    override fun onFastestServerClick() {
        // Only the fastest flag is set; CURRENT_VPN_SERVER is left as it was.
        viewModel.preferences.putBoolean(VyprPreferences.Key.IS_FASTEST_SERVER_SELECTED.keyName, true)
        navigateAfterServerSelect()
    }

    override fun onServerClick(serverItem: ServerAdapter.ServerItem) {
        val isAservingServer = serverItem.serverHost
        // A logged-out user is sent to account creation whatever row was tapped.
        if (!viewModel.accountManager.isLoggedIn()) {
            navigateTo(this, ActionServerFragmentToLoginFragment(
                1,
                LoginFragment.Mode.CREATE_ACCOUNT.value)
            )
        } else {
            val protocolValid = if (isAservingServer != null) {
                // Protocol types: 1 needs a Chameleon server, 5 a WireGuard server, the rest OpenVPN
                when (viewModel.preferences.getProtocolType()) {
                    1 -> serverItem.hasChameleon || serverItem.hasChameleon2
                    5 -> serverItem.hasWireGuard
                    else -> serverItem.hasOpenVpn
                }
            } else {
                viewModel.preferences.putBoolean(VyprPreferences.Key.IS_FASTEST_SERVER_SELECTED.keyName, true)
                navigateAfterServerSelect()
                return
            }
            // A server is stored only when it supports the active protocol; the fastest flag is
            // cleared so the explicit choice takes effect.
            if (protocolValid) {
                viewModel.preferences.setBoolean(VyprPreferences.Key.IS_FASTEST_SERVER_SELECTED, false)
                viewModel.preferences.putString(VyprPreferences.Key.CURRENT_VPN_SERVER, isAservingServer)
                navigateAfterServerSelect()
            } else {
                // On a conflict nothing is saved and the screen stays open behind the modal.
                ModalHelper.createModal(
                    requireContext(),
                    ModalHelper.MODAL.PROTOCOL_CONFLICT_SERVER_NOT_SUPPORTED
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_server, container, false)
    }

    override fun onDestroyView() {
        // The overlay may have been opened by refreshingObserver; closing it here keeps it from
        // outliving this screen.
        if (viewModel.pingInProgress.value == true) {
            DialogDismisser.dismissProgressOverlay()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        viewManager = LinearLayoutManager(context)

        recyclerView.setHasFixedSize(true)
        // Removing the item animator stops default change animations from running alongside the
        // manual ping fade.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter

        // Seeds the adapter with pings the view model already has, so a recreated view shows them
        // at once. The copy is taken while holding the map's own monitor.
        viewModel.servers?.let {
            if (it.isNotEmpty()) {
                viewModel.pingValues.apply {
                    synchronized(this) { adapter.pingByIp.putAll(this) }
                    // Recomputed after the bulk insert, as pingObserver does after each single
                    // ping.
                    adapter.recalculatePingBorders()
                }
            }
        }

        recyclerView.addItemDecoration(ServerDividerDecoration(context))

        // Routes row clicks back to this fragment's ServerItemListener methods.
        adapter.listener = this
        adapter.searchTextWatcher = searchTextWatcher

        // Tied to viewLifecycleOwner so the observers stop with the view and are not doubled when
        // it is recreated.
        viewModel.serverItems.observe(viewLifecycleOwner, serversObserver)
        viewModel.pingResult.observe(viewLifecycleOwner, pingObserver)
        viewModel.pingInProgress.observe(viewLifecycleOwner, refreshingObserver)

        (activity as? MainActivity)?.setupNavigationDrawer(titleBar)
    }

    /**
     * Null text is posted as an empty string, so searchInput never receives null.
     */
    private val searchTextWatcher = OnTextChangedWatcher { s ->
        viewModel.searchInput.postValue(s?.toString() ?: "")
    }

    private val refreshingObserver = Observer<Boolean> {
        if (it) {
            UiHelper.showProgress(requireActivity(), R.string.refreshing_servers, false)
        } else {
            DialogDismisser.dismissProgressOverlay()
        }
    }

    /**
     * On success the value is always stored, but only the first ping per host is animated, and
     * only if its row is on screen.
     */
    private val pingObserver = Observer<Resource<Pair<String, Int>>> {
        val pingResult = it.data
        // Update ping value
        if (it.status == Status.SUCCESS && pingResult != null) {
            // Animate alpha and translation-y
            with(adapter.serverItems) {
                if (!animatedHosts.contains(pingResult.first)) {
                    // The row is found by building a probe item with just type and host, and
                    // matching relies on ServerItem's equals. With rows 3 to 10 visible, index 7
                    // animates and index 12 does not.
                    indexOf(
                        ServerAdapter.ServerItem(
                            type = ServerAdapter.Type.SERVER,
                            serverHost = pingResult.first
                        )
                        // Only animate if indexOf is within the visible range
                    ).takeIf { it >= viewManager.findFirstVisibleItemPosition() &&
                              it <= viewManager.findLastVisibleItemPosition() }?.let {
                        // The host is recorded before the holder lookup, so a missing holder still
                        // prevents a later retry.
                        animatedHosts.add(pingResult.first)
                        recyclerView.findViewHolderForAdapterPosition(it)?.let {
                            (it as ServerAdapter.ServerViewHolder).bindPing(pingResult.second)
                            // The value starts transparent and shifted by the dimension, then
                            // moves back to 0 and full opacity over 150 ms.
                            val precalculateTranslationY =
                                resources.getDimension(R.dimen.ping_animation_translate_y)
                            val textView = it.itemView.findViewById<TextView>(R.id.textViewValue)
                            textView.alpha = 0f
                            textView.translationY = precalculateTranslationY
                            textView.animate()
                                .alpha(1f)
                                .translationY(0f)
                                .setDuration(150)
                                .setListener(ViewResetAnimatorListener(textView))
                                .start()
                        }
                    }
                }
            }

            // Insert ping value into our map of pings
            adapter.pingByIp[pingResult.first] = pingResult.second

            // Each stored ping, visible or not, is shown when its row is bound later.
            adapter.recalculatePingBorders()
        }
    }

    private val serversObserver = Observer<Resource<List<ServerAdapter.ServerItem>>> {
        if (it?.status == Status.SUCCESS) {
            it.data?.let { newServers ->
                with(adapter) {
                    // The diff must be computed against the old list before it is replaced.
                    // Updates are dispatched only after the swap, so notifications describe data
                    // the adapter already holds. Move detection is on.
                    val diffResult =
                        DiffUtil.calculateDiff(ServerDiffCallback(newServers, serverItems), true)
                    serverItems.clear()
                    serverItems.addAll(newServers)
                    diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
                }
            }
        }
    }

    /**
     * Logged-in users go to the main screen; others get the same account-creation route as a
     * logged-out tap in onServerClick.
     */
    private fun navigateAfterServerSelect() {
        if (viewModel.accountManager.isLoggedIn()) {
            navigateTo(this, ActionServerFragmentToMainFragment(true, -1))
        } else {
            navigateTo(this,
                ActionServerFragmentToLoginFragment(
                    1,
                    LoginFragment.Mode.CREATE_ACCOUNT.value)
            )
        }
    }
}
