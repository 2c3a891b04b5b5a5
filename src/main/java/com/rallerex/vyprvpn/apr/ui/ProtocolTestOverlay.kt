/*
 * Shows a progress overlay while the app tries several VPN protocols one after another, and keeps
 * its text on the current attempt. When the overlay starts, it first subscribes to the global
 * troubleshoot state. On each IN_PROGRESS value it reads the current task from the connection
 * listener and writes a line such as a protocol name with "n of m". If no listener exists yet, or
 * the state is START, a background coroutine builds and installs the task queue, starts it and
 * triggers a connect. The queue's pending tasks are stored in protocols for the count.
 */
package com.rallerex.vyprvpn.apr.ui

import android.app.Dialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.troubleshoot.TroubleshootState
import vpn.diagnostics.TroubleshootTaskQueue
import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ProtocolTestOverlay : ProgressOverlayDialog() {

    /**
     * Filled only by the coroutine that builds a new queue; while it is null, IN_PROGRESS updates
     * leave the text as it was.
     */
    private var protocols: List<Int>? = null

    override fun onStart() {

        super.onStart()

        val connectionController = VpnApplication.instance.businessLogic.connectionController

        val stateManager = VpnApplication.instance.globalStateManager

        Timber.d("Troubleshooting -- Outside null ${connectionController.connectionListener}")

        // onStart can run more than once, and each pass passes a new lambda, so old observers are
        // dropped first to keep the text from being set once per past start.
        stateManager.troubleshootState.removeObservers(this)
        stateManager.troubleshootState.observe(this, Observer { state: TroubleshootState
            ->
            Timber.d("troubleshootProgressState and state is $state")


            if (state == TroubleshootState.IN_PROGRESS) {

                val item = connectionController.connectionListener?.currentTask

                if (item != null) {
                    // The ids map to labels through the branches below; any id not listed gets the
                    // openvpn256 label. Example: protocols [5, 1, 2] with item 1 gives index 1,
                    // shown as 2 of 3. An id not in the list gives index -1, shown as 0.
                    val descriptiveText = protocols?.let { protocols ->
                        val protocolName = when (item) {
                            2 ->
                                getString(R.string.openvpn256)


                            5 -> {
                                getString(R.string.wireguard)
                            }
                            1 -> {
                                getString(R.string.chameleon)
                            }
                            else -> getString(R.string.openvpn256)

                        }


                        val currentIndex = protocols.indexOf(item)
                        val totalCount = protocols.size

                        getString(
                                R.string.trying_protocol,
                                protocolName,
                                currentIndex + 1, // 1-based for the UI
                                totalCount
                        )
                    }

                    descriptiveText?.let { text ->
                        Timber.d("Troubleshoot -- $text")
                        content = text
                        contentView?.text = content
                        if (!TextUtils.isEmpty(content)) {
                            contentView?.visibility = View.VISIBLE
                        } else {
                            contentView?.visibility = View.GONE
                        }
                    }
                }
            }
        })


        val testProgressState = stateManager.troubleshootState.value


        // A queue is built only when none is installed or the run is at START; otherwise the
        // running queue is reused and only the text observer is attached.
        if (connectionController.connectionListener == null
                || testProgressState == TroubleshootState.START) {

            val vyprPrefs = VpnApplication.instance.vyprPreferences
            val accountManager = VpnApplication.instance.accountManager

            GlobalScope.launch {
                var isChameleonSupported = accountManager.isChameleonEnabled
                var isWireGuardSupported = accountManager.supportsWireGuard

                // With the fastest-server choice, account support alone decides; otherwise the
                // current server can only turn support off.
                if (!vyprPrefs.isFastestServerSelected()) {
                    val server = VpnApplication.instance.serverRepo.getCurrentServer()


                    // A null server gives null here, which is not false, so WireGuard stays
                    // enabled; the Chameleon check below instead needs a non-null server.
                    if (isWireGuardSupported && server?.hasWireGuard == false) {
                        isWireGuardSupported = false
                    }

                    if (isChameleonSupported && server != null && !(server.hasChameleon || server.hasChameleon2)) {
                        isChameleonSupported = false
                    }
                }

                // The protocol in use first is tried first. For example, 2 gives the order 2, 5,
                // 1, and any value other than 5 or 2 gives 1, 2, 5.
                val previousProtocol = connectionController.vyprPreferences.getProtocolType()

                val queueBuilder = TroubleshootTaskQueue.TroubleshootQueueBuilder(isChameleonSupported, isWireGuardSupported)

                // Stores the protocol that was active before troubleshooting, before the queue
                // replaces the connection listener.
                VpnApplication.instance.vyprPreferences.putInt(VyprPreferences.Key.TROUBLESHOOT_FIRST_PROTOCOL_TRIED.keyName, previousProtocol)

                when (previousProtocol) {
                    5 -> {
                        Timber.d("Troubleshooting --  order: wireguard, chameleon, openvpn256 ")
                        queueBuilder
                                .add(5)
                                .add(1)
                                .add(2)
                    }
                    2 -> {
                        Timber.d("Troubleshooting --  order: openvpn256, wireguard, chameleon")
                        queueBuilder
                                .add(2)
                                .add(5)
                                .add(1)
                    }
                    else -> {
                        Timber.d("Troubleshooting --  order: chameleon, openvpn256, wireguard")
                        queueBuilder
                                .add(1)
                                .add(2)
                                .add(5)
                    }
                }

                // The queue is installed, its pending tasks are copied for the progress count, and
                // it is started, all before connect is called.
                connectionController.connectionListener = queueBuilder.build()

                protocols = connectionController.connectionListener?.pendingTasks?.toMutableList()
                connectionController.connectionListener?.start()

                connectionController.connect(AppConstants.ConnectType.UI_IN_APP)
                Timber.d("Troubleshooting -- Inside null troubleshootRunner")
            }
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Sets both the stored resource id and the view; the view may not exist yet at this point,
        // so the id is kept as well.
        this.titleResId = R.string.testing_protocols
        titleView?.setText(R.string.testing_protocols)


        buttonTextResId = R.string.btn_cancel
        button?.setText(R.string.btn_cancel)
        buttonEnabled = true
        buttonVisible = true

        return dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Run once the overlay is closed, whether by the user or by the code. */
    var onDismiss: (() -> Unit)? = null

    /**
     * The base dismissal runs first, then the optional callback, for both user and code
     * dismissals.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    /**
     * Hands the work to the base class's showSafely; a null manager is passed through as is.
     */
    fun showOverlay(fragmentManager: FragmentManager?) = showSafely(fragmentManager)

    /** Starts the icon's looping animation if the overlay is shown and it is not running yet. */
    fun startAnimation() {
        val icon = iconView ?: return
        // A resource id of 0 means there is no icon to animate, and a non-null handler means a
        // loop is already running, so no second loop starts.
        if (iconAnimHandler == null && iconResId != 0) iconAnimHandler = startLoopingAnimation(icon, iconResId)
    }
}
