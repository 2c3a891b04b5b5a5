/*
 * Builds and posts the single connection-status notification that tracks the VPN connection state.
 * updateNotificationState checks the login, then on a one-thread dispatcher loads the current
 * server. It picks the title, text, icons, colour and action for the state's ordinal and hands a
 * VyprNotification to ConnectionNotificationService's launcher through postNotification.
 * buildNotification turns such a VyprNotification into an Android Notification with a content
 * intent, an optional action, a wearable background and action, and a dismiss intent. The
 * notificationActive and suppressed flags are set by posting and cancelling, and they decide what
 * the disconnected and disconnecting branches show.
 */
package com.rallerex.vyprvpn.apr.service.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.AppConstants.NotificationEvent
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState
import com.rallerex.vyprvpn.apr.service.ConnectionNotificationService
import com.rallerex.vyprvpn.apr.service.NotificationActionService
import com.rallerex.vyprvpn.apr.service.NotificationType
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import java.util.concurrent.Executors

import timber.log.Timber

/**
 * The private constructor means managers are made only through getInstance in the companion.
 */
class VyprNotificationManager private constructor(
        @JvmField
        val context: Context,
        val accountManager: AccountManager,
        val preferences: VyprPreferences
) {
    /** The context, for the Java callers that ask for it by getter. */
    fun getContext(): Context = context

    companion object {
        /**
         * Every post and the kill-switch start use this one id, so each new post replaces the
         * shown notification instead of adding a second one.
         */
        private const val ID_NOTIFICATION = 1

        /**
         * While this is non-null, getInstance returns it and ignores its arguments, so a later
         * call with another context still gets the manager built with the first one.
         */
        var instance: VyprNotificationManager? = null

        /** The one manager, made on first use; onTrimMemory drops it and the next call makes it again. */
        @JvmStatic
        fun getInstance(context: Context, accountManager: AccountManager, preferences: VyprPreferences): VyprNotificationManager =
            instance ?: VyprNotificationManager(context, accountManager, preferences).also { instance = it }

        /**
         * Runs inside manager.apply, so context, currentServer and postNotification resolve on
         * that manager. lostConnection only picks between the two title and text strings. Both
         * cases post the same red notification with a retry action, and the ticker names
         * currentServer as last loaded by updateNotificationState.
         */
        private fun showFailureNotification(manager: VyprNotificationManager, lostConnection: Boolean) = manager.apply {
            val title = if (lostConnection) {
                getTickerText(context, true,
                        R.string.notification_disconnected_with_fail_ticker, currentServer)
            }
            else {
                getTickerText(context, true,
                        R.string.notification_connection_failed_ticker, currentServer)
            }

            val text = if (lostConnection) {
                context.getString(R.string.notification_disconnected_withfail_state)
            }
            else {
                context.getString(R.string.notification_connection_failed_state)
            }

            val actionText = context.getString(R.string.notification_retry_button)

            postNotification(ID_NOTIFICATION, title, text, R.drawable.ic_vypr_notification, R.drawable.ic_notification_large_disconnected, R.color.connect_button_red,
                    R.drawable.vyprvpn_notification_button_connect, actionText,
                    NotificationEvent.NOTIFICATION_CONNECTION_FAILED_RETRY)
        }
    }

    /**
     * Written only inside the launched coroutine; read there by the text helpers and by
     * showFailureNotification.
     */
    private var currentServer: Server? = null
    /**
     * True after any post or kill-switch start and false after cancelAllNotifications; the ordinal
     * 0 and 7 branch updates only a notification that is already showing.
     */
    @Volatile private var notificationActive: Boolean = false
    /**
     * Written only through setSuppressed and read by the ordinal 0, 7 and 6 branches to skip
     * posting.
     */
    @Volatile private var suppressed: Boolean = false
    private val updateDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** Posts the notification again for the application's current connection state. */
    fun updateStatusNotification(application: com.rallerex.vyprvpn.apr.VpnApplication) {
        // Takes one snapshot of the state and checks the network now, so the coroutine works from
        // values taken at call time.
        val state = application.globalStateManager.connectionState.value
        updateNotificationState(state.connectionState,
                com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity.isNetworkConnected(application),
                state.subState, application.serverRepo)
    }

    /**
     * Returns at once; the notification changes later on updateDispatcher, using the
     * connectionState, network flag and subState passed here.
     */
    fun updateNotificationState(connectionState: ConnectionState, isNetworkConnected: Boolean,
                                subState: ConnectionSubState, serversRepository: ServersRepository) {
        Timber.d("updateNotificationState running, connectionState is $connectionState, isNetworkConnected is $isNetworkConnected " +
                "and substate is $subState")

        // When logged out nothing is posted or cancelled, so whatever notification is showing
        // stays as it is.
        if (!accountManager.isLoggedIn()) {
            return
        }

        // The work runs on one background thread, one call at a time and in call order.
        // currentServer is shared by all of them. The login check happens before
        // the launch, not inside it.
        GlobalScope.launch(updateDispatcher) {
            // May be null; the text helpers then fall back to the fastest-server or undefined
            // strings.
            currentServer = serversRepository.getCurrentServer()
            // Branches are keyed by the declaration order of ConnectionState
            when (connectionState.ordinal) {
                // Ordinals 1 to 3 share one yellow notification with a cancel action that sends
                // NOTIFICATION_CONNECTING_CANCEL.
                1, 2, 3 -> {
                    val title = getTickerText(context, true, R.string.notification_connecting_ticker, currentServer)
                    val text = getStateText(context, R.string.notification_connecting_state, currentServer)
                    val actionText = context.getString(R.string.notification_cancel_button)
                    postNotification(ID_NOTIFICATION, title, text, R.drawable.ic_vypr_notification, R.drawable.ic_notification_large_connecting, R.color.connect_button_yellow,
                            R.drawable.vyprvpn_notification_button_cancel, actionText,
                            NotificationEvent.NOTIFICATION_CONNECTING_CANCEL)
                    }
                4, 5 -> {
                    val connectionTitle: String
                    val connectionText: String

                    // The reconnected case uses the same string for title and text and passes a
                    // null server, so the title's argument is the undefined string.
                    if (subState == ConnectionSubState.RECONNECT_CONNECTED) {
                        connectionTitle = getTickerText(context, true,
                                R.string.notification_connected_reconnected_state, null)
                        connectionText = context.getString(R.string.notification_connected_reconnected_state)
                    } else {
                        connectionTitle = getTickerText(context, true,
                                R.string.notification_connected_state, currentServer)
                        connectionText = getStateText(context, R.string.notification_connected_state, currentServer)
                    }

                    val connectionActionText = context.getString(R.string.notification_disconnect_button)

                    postNotification(ID_NOTIFICATION, connectionTitle, connectionText, R.drawable.ic_vypr_notification,
                            R.drawable.ic_notification_large_connected, R.color.connect_button_blue,
                            R.drawable.vyprvpn_notification_button_disconnect, connectionActionText,
                            NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT)

                    }
                0, 7 -> {
                    // Only replaces a notification that is showing and not suppressed; for
                    // example, an update at ordinal 0 when nothing is active posts nothing.
                    if (notificationActive && !suppressed) {
                        val disconnectionCause = preferences.getString(VyprPreferences.Key.LAST_CONNECTION_END_REASON)
                        Timber.d("disconnectionCause is $disconnectionCause")

                        // No network is checked first, so a DISCONNECTED_FAILED substate without
                        // network still shows "not connected". Its actionRes 0 and null event
                        // leave buildNotification adding no button.
                        if (!isNetworkConnected) {
                            val title = getTickerText(context, true, R.string.bottom_info_not_connected, null)
                            val text = context.getString(R.string.bottom_info_not_connected)

                            postNotification(ID_NOTIFICATION, title, text, R.drawable.ic_vypr_notification, R.drawable.ic_notification_large_disconnected, R.color.connect_button_red, 0, null, null)
                        }
                        else if (subState == ConnectionSubState.DISCONNECTED_FAILED) {
                            showFailureNotification(this@VyprNotificationManager, true)
                        }
                        else if (disconnectionCause == "MANUAL_DISCONNECT_IN_APP") {
                            // A manual in-app disconnect removes the notification instead of
                            // showing a connect prompt.
                            cancelAllNotifications(context)
                        }
                        else if (disconnectionCause == "CONNECTION_LOST" &&
                                !preferences.isAutoReconnectTurnedOn()) {
                            // With auto-reconnect on, a lost connection goes to the final branch
                            // instead, as does any cause matching neither string.
                            cancelAllNotifications(context)
                        }
                        else {
                            // The title gets a null server and so the undefined string, while the
                            // text still names currentServer, or the fastest-server string when
                            // none is set.
                            val title = getTickerText(context, true, R.string.notification_disconnected_ticker, null)
                            val text = getStateText(context, R.string.notification_disconnected_state, currentServer)
                            val actionText = context.getString(R.string.notification_connect_button)

                            postNotification(ID_NOTIFICATION, title, text, R.drawable.ic_vypr_notification,
                                            R.drawable.ic_notification_large_disconnected, R.color.connect_button_red,
                                            R.drawable.vyprvpn_notification_button_connect, actionText,
                                            NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT)
                            }
                        }
                    }
                6 -> {
                    // Unlike the 0 and 7 branch, this does not check notificationActive, so it
                    // posts even when nothing is showing; there is no action because the event is
                    // null.
                    if (!suppressed) {
                        val title = getTickerText(context, true, R.string.notification_disconnecting_ticker,
                                currentServer)
                        val text = context.getString(R.string.notification_disconnecting_state)

                        postNotification(ID_NOTIFICATION, title, text, R.drawable.ic_vypr_notification, R.drawable.ic_notification_large_connecting, R.color.connect_button_yellow, 0, null, null)
                        }
                    }
                // Ordinal 8 leaves the notification unchanged; any ordinal outside 0 to 9 goes to
                // the final branch and posts the connection-failed notification.
                8 -> Timber.d("No need to do anything here.")
                9 -> {
                    // Hands the service only the id and the KILL_SWITCH type with no
                    // VyprNotification, then updates the flags the same way postNotification does.
                    ConnectionNotificationService.serviceLauncher.startForegroundNotification(ID_NOTIFICATION, null, context, NotificationType.KILL_SWITCH)
                    notificationActive = true
                    setSuppressed(false)
                    }
                else -> showFailureNotification(this@VyprNotificationManager, false)
            }
        } // GlobalScope
    }

    @Synchronized private fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
    }

    /**
     * The value named channel carries the action label, and buildNotification uses it as the
     * button title. titleRes is the large-icon drawable, and textRes is the colour painted behind
     * the wearable view.
     */
    private fun postNotification(id: Int, ticker: String, contextText: String,
                                 @DrawableRes iconRes: Int, @DrawableRes titleRes: Int, @ColorRes textRes: Int,
                                 @DrawableRes actionRes: Int, channel: String?, event: NotificationEvent?) {
        val notification = VyprNotification(id, ticker, contextText, iconRes, titleRes, textRes,
                actionRes, channel, event)
        ConnectionNotificationService.serviceLauncher.startForegroundNotification(id, notification, context, NotificationType.CONNECTION_STATUS)
        // Marking the notification active lets later ordinal 0 or 7 updates replace or cancel it.
        notificationActive = true
        setSuppressed(false)
    }

    /**
     * The request code is the current millisecond count truncated to Int, so intents made at
     * different moments get different request codes.
     */
    fun Context.getActionIntent(event: NotificationEvent, isWearClick: Boolean): PendingIntent {
        val intent = NotificationActionService.createNotificationIntent(this, event, isWearClick)
        return PendingIntent.getService(this, System.currentTimeMillis().toInt(),
                intent, 0)
    }

    /**
     * A public wrapper over the private extension, so code outside this class can create a
     * channel.
     */
    fun createNotificationChannel(context: Context, channelId: String, channelName: String, channelDescription: String,
                                  importance: Int, showBadge: Boolean) =
        context.createChannel(channelId, channelName, channelDescription, importance, showBadge)

    private fun Context.createChannel(channelId: String, channelName: String, channelDescription: String,
                                      importance: Int, showBadge: Boolean) {
        // If the service is missing or not a NotificationManager, the safe cast yields null and no
        // channel is created. Lights and vibration are off whatever importance is passed.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.apply {
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = (channelDescription)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(showBadge)
            createNotificationChannel(channel)
        }
    }

    fun buildNotification(notificationParams: VyprNotification, context: Context): Notification {
        // Uses the component extensions at the end of the file; the id is not taken out, because
        // only the eight listed fields are needed.
        val (ticker, contextText, iconRes, titleRes, textRes, actionRes, channel, event) = notificationParams

        val actionIntent = event?.let {
            context.getActionIntent(it, isWearClick = false)
        }

        // The channel id is fixed here and does not come from VyprNotification. On Android 8 and
        // later a channel with this id has to exist for the notification to appear.
        val vyprNotification = NotificationCompat.Builder(context, "connection_status_channel")
        vyprNotification.apply {
            setSmallIcon(iconRes)
            color = ContextCompat.getColor(context, R.color.notification_accent)
            // The header string is always the title; the state text goes in the body and the
            // state-specific title goes to the ticker.
            setContentTitle(context.getString(R.string.notification_connection_header))
            setContentText(contextText)
            setOngoing(false)
            setTicker(ticker)
            setContentIntent(context.getActionIntent(NotificationEvent.NOTIFICATION_BODY_CLICKED, isWearClick = false))
            setStyle(NotificationCompat.BigTextStyle().bigText(contextText))
            // The drawable chosen per state (connecting, connected or disconnected) is decoded to
            // a bitmap for the large icon.
            setLargeIcon(BitmapFactory.decodeResource(context.resources, titleRes))

            // A button is added only when an event was given; the disconnecting and no-network
            // posts pass null and so show none.
            if (actionIntent != null) {
                addAction(actionRes, channel, actionIntent)
            }

        }

        val wearableExtender = NotificationCompat.WearableExtender()
        // A 400 by 400 bitmap is filled with the state colour (red, yellow or blue from textRes)
        // and used as the wear background.
        val wearableBitmap: Bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        wearableBitmap.eraseColor(ContextCompat.getColor(context, textRes))
        wearableExtender.background = wearableBitmap

        // Failed-connection retry maps to the same wear action as connect and sends
        // NOTIFICATION_DISCONNECTED_CONNECT, not the retry event. A null event, or any event not
        // listed, gives no wear action.
        val wearableAction = when (event) {
            NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT -> {
                NotificationCompat.Action.Builder(R.drawable.vypr_wear_disconnect_button,
                                context.resources.getString(R.string.btn_disconnect_label),
                                context.getActionIntent(NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT, isWearClick = false)
                                ).build()
            }
            NotificationEvent.NOTIFICATION_CONNECTING_CANCEL -> {
                NotificationCompat.Action.Builder(R.drawable.vypr_wear_cancel_button,
                                context.resources.getString(R.string.btn_cancel),
                                context.getActionIntent(NotificationEvent.NOTIFICATION_CONNECTING_CANCEL, isWearClick = false)
                                ).build()
            }
            NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT,
            NotificationEvent.NOTIFICATION_CONNECTION_FAILED_RETRY -> {
                NotificationCompat.Action.Builder(R.drawable.vypr_wear_connect_button,
                                context.resources.getString(R.string.btn_connect_label),
                                context.getActionIntent(NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT, isWearClick = false)
                                ).build()
            }
            else -> null
        }

        if (wearableAction != null) {
            wearableExtender.addAction(wearableAction)
        }

        vyprNotification.extend(wearableExtender)

        // Priority and deleteIntent are set on the built Notification's fields; swiping it away
        // sends NOTIFICATION_DISMISS through the service.
        return vyprNotification.build().apply {
            priority = NotificationCompat.PRIORITY_MAX
            deleteIntent = context.getActionIntent(NotificationEvent.NOTIFICATION_DISMISS, isWearClick = false)
        }
    }

    /**
     * notificationActive is cleared before the stop call, so it stays false even if the stop
     * throws; the exception is only logged.
     */
    fun cancelAllNotifications(context: Context) {
        notificationActive = false
        Timber.d("Try to close all connection state notifications")
        try {
            ConnectionNotificationService.serviceLauncher.stopForegroundNotification(context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The server name, or the fastest-server string when server is null, fills the single format
     * argument of the given string.
     */
    private fun getStateText(context: Context, id: Int, server: Server?): String {
        return if (server != null) {
            context.getString(id, server.name)
        }
        else {
            context.getString(id,
                    context.getString(R.string.fastest_server_small_caps)
            )
        }
    }

    /**
     * Every call in this class passes true for isImportant; a null server puts the undefined
     * string in place of the name.
     */
    private fun getTickerText(context: Context, isImportant: Boolean, id: Int, server: Server?): String {
        return when {
            (isImportant && server != null) -> context.getString(id, server.name)
            (isImportant) -> context.getString(id, context.getString(R.string.undefined))
            else -> context.getString(R.string.notification_state_changed_ticker)
        }
    }
}

// VyprNotification is a Java class: these give buildNotification its destructuring.
private operator fun VyprNotification.component1() = ticker
private operator fun VyprNotification.component2() = contextText
private operator fun VyprNotification.component3() = iconRes
private operator fun VyprNotification.component4() = titleRes
private operator fun VyprNotification.component5() = textRes
private operator fun VyprNotification.component6() = actionRes
private operator fun VyprNotification.component7() = channel
/**
 * These must stay in the order of buildNotification's destructuring. Several are Int, such as
 * iconRes and titleRes, so swapping two would still compile but mix up the values.
 */
private operator fun VyprNotification.component8() = event
