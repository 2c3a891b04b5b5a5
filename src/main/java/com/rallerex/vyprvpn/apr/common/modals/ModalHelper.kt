/*
 * Builds and shows the app's alert dialogs. In createModal, a MODAL value picks one preset: an
 * AlertDialogBuilder with fixed title, message and button texts, and for most presets cancellation
 * turned off. The caller's optional lambdas are then adapted to the builder's two-argument click
 * handlers and a DismissListener, and the dialog is shown at once and returned. The Activity
 * overload forwards to the same path with no message. showMessageModal builds a one-button dialog
 * from plain resource ids. ModalEvent pairs a requested type with a time and an untyped parameter.
 */
package com.rallerex.vyprvpn.apr.common.modals

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.common.dialog.DismissListener
import app.ui.dialog.AlertDialogBuilder
import com.rallerex.vyprvpn.apr.R
import timber.log.Timber

object ModalHelper {

    /**
     * Represents type of Modal dialogs
     */
    enum class MODAL {
        RECONNECT,
        LOG_OUT,
        RATE_US,
        LOGIN_EXPIRED,
        UPDATE_BILLING,
        USER_ERROR,
        FREE_USER_ERROR,
        TROUBLESHOOT_ASK,
        TROUBLESHOOT_SUCCESS,
        TROUBLESHOOT_FAILED,
        WRONG_THIRD_PARTY_DNS,
        MALICIOUS_WARNING,
        EMAIL_CONFIRMATION_ERROR,
        SUBSCRIBE_TRANSACTION_ERROR,
        SUBSCRIBE_GOOGLE_ACCOUNT_ERROR,
        PROTOCOL_CONFLICT_SERVER_NOT_SUPPORTED,
        PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED,
        SUBSCRIBE_UNKNOWN_ERROR
    }

    /**
     * Represents an event requesting a modal of the given type
     */
    data class ModalEvent(val type: MODAL?, val time: Long, val param: Any? = null)

    /**
     * Function to create any modal for the MODAL types specified
     * @param context: Context that creates the modal.
     * @param targetModal: MODAL enum class that represents the modal to be created.
     * @param message: CharSequence.
     * @param positiveAction: Optional function to be called if positive button is touched
     * @param negativeAction: Optional function to be called if negative button is touched
     * @param dismissAction: Optional function to be called if the modal is dismissed
     */
    fun createModal(
        context: Context,
        targetModal: MODAL?,
        message: CharSequence? = null,
        positiveAction: (() -> Unit)? = null,
        negativeAction: (() -> Unit)? = null,
        dismissAction: (() -> Unit)? = null
    ): AlertDialog? {
        /**
         * The when also accepts null: a null targetModal reaches the else branch, so builder is
         * null and no dialog is created.
         */
        val builder =
            when (targetModal) {
                MODAL.RECONNECT -> AlertDialogBuilder(context).apply {
                    setPositiveText(R.string.protocol_reconnect_positive_button)
                    setNegativeText(R.string.protocol_reconnect_negative_button)
                    titleText = R.string.protocol_reconnect_title
                    messageText = R.string.protocol_reconnect_description
                    // Presets that omit setCancelable keep whatever the builder defaults to.
                    setCancelable(false)
                }
                MODAL.LOG_OUT -> AlertDialogBuilder(context).apply {
                    setPositiveText(R.string.log_out)
                    setNegativeText(R.string.btn_cancel)
                    titleText = R.string.logout_dialog_title
                    messageText = R.string.logout_dialog_content
                }
                MODAL.RATE_US -> AlertDialogBuilder(context).apply {
                    titleText = R.string.love_dialog_title
                    messageText = R.string.love_dialog_content
                    setPositiveText(R.string.love_positive_button)
                    setNegativeText(R.string.love_negative_button)
                    setCancelable(false)
                }
                MODAL.LOGIN_EXPIRED -> AlertDialogBuilder(context).apply {
                    titleText = R.string.auth_error_title
                    messageText = R.string.auth_error_content
                    setPositiveText(R.string.createaccountorlogin_login_button)
                    setNegativeText(R.string.notification_cancel_button)
                    setCancelable(false)
                }
                MODAL.UPDATE_BILLING -> AlertDialogBuilder(context).apply {
                    titleText = R.string.billing_error_title
                    messageText = R.string.billing_error_content
                    setPositiveText(R.string.update)
                    setNegativeText(R.string.notification_cancel_button)
                    setCancelable(false)
                }
                MODAL.USER_ERROR -> AlertDialogBuilder(context).apply {
                    titleText = R.string.lock_error_title
                    messageText = R.string.lock_error_content
                    setPositiveText(R.string.contact_support_allcap)
                    setNegativeText(R.string.notification_cancel_button)
                    setCancelable(false)
                }
                MODAL.FREE_USER_ERROR -> AlertDialogBuilder(context).apply {
                    titleText = R.string.error_no_vpn_title
                    messageText = R.string.error_no_vpn_description
                    setPositiveText(R.string.view_plans)
                    setNegativeText(R.string.log_out)
                    setCancelable(false)
                }
                MODAL.TROUBLESHOOT_ASK -> AlertDialogBuilder(context).apply {
                    titleText = R.string.troubleshoot_start_title
                    messageText = R.string.troubleshoot_start_content
                    setPositiveText(R.string.troubleshoot)
                    setNegativeText(R.string.notification_cancel_button)
                    setCancelable(false)
                }
                // This preset has only a positive button. A negativeAction passed for this type is
                // still stored on the builder, but no negative text is set for it.
                MODAL.TROUBLESHOOT_SUCCESS -> AlertDialogBuilder(context).apply {
                    titleText = R.string.success
                    messageText = R.string.success_content
                    setPositiveText(R.string.btn_ok)
                }
                MODAL.TROUBLESHOOT_FAILED -> AlertDialogBuilder(context).apply {
                    titleText = R.string.unable_to_connect
                    messageText = R.string.unable_to_connect_content
                    setNegativeText(R.string.notification_cancel_button)
                    setPositiveText(R.string.contact_support_allcap)
                }
                MODAL.WRONG_THIRD_PARTY_DNS -> AlertDialogBuilder(context).apply {
                    titleText = R.string.invalid_dns_title
                    messageText = R.string.invalid_dns_content
                    setPositiveText(R.string.invalid_dns_postiive)
                    setNegativeText(R.string.notification_cancel_button)
                }
                // Here the positive button is the block choice and the negative one is proceed, so
                // positiveAction runs when the user blocks.
                MODAL.MALICIOUS_WARNING -> AlertDialogBuilder(context).apply {
                    messageText = R.string.content_block_text
                    titleText = R.string.content_block_title
                    setPositiveText(R.string.content_block_block)
                    setNegativeText(R.string.content_block_proceed)
                    setCancelable(false)
                }
                // This is the only preset that shows the caller's message. Its text comes from the
                // message argument converted to String instead of from a resource, and a null
                // message passes null to setMessage. Every other preset ignores message.
                MODAL.EMAIL_CONFIRMATION_ERROR -> AlertDialogBuilder(context).apply {
                    titleText = R.string.verify_account
                    setMessage(message?.toString())
                    setPositiveText(R.string.btn_ok)
                    setNegativeText(R.string.contact_support_allcap)
                    setCancelable(false)
                }
                // SUBSCRIBE_TRANSACTION_ERROR and SUBSCRIBE_UNKNOWN_ERROR share a title but differ
                // in body and button texts.
                MODAL.SUBSCRIBE_TRANSACTION_ERROR -> AlertDialogBuilder(context).apply {
                    titleText = R.string.empty_sku_error_title
                    messageText = R.string.error_subscription
                    setPositiveText(R.string.login_error_dialog_try_again)
                    setNegativeText(R.string.btn_cancel)
                    setCancelable(false)
                }
                // This preset has a single OK button and no negative text.
                MODAL.SUBSCRIBE_GOOGLE_ACCOUNT_ERROR -> AlertDialogBuilder(context).apply {
                    titleText = R.string.billing_error_google_account_title
                    messageText = R.string.billing_error_google_account_message
                    setPositiveText(R.string.btn_ok)
                    setCancelable(false)
                }
                // Both protocol-conflict presets share a title and an OK button; only the message
                // differs.
                MODAL.PROTOCOL_CONFLICT_SERVER_NOT_SUPPORTED -> AlertDialogBuilder(context).apply {
                    titleText = R.string.protocol_conflict_title
                    messageText = R.string.protocol_conflict_server_not_supported
                    setPositiveText(R.string.btn_ok)
                }
                MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED -> AlertDialogBuilder(context).apply {
                    titleText = R.string.protocol_conflict_title
                    messageText = R.string.protocol_conflict_protocol_not_supported
                    setPositiveText(R.string.btn_ok)
                }
                MODAL.SUBSCRIBE_UNKNOWN_ERROR -> AlertDialogBuilder(context).apply {
                    titleText = R.string.empty_sku_error_title
                    messageText = R.string.empty_sku_error_body
                    setPositiveText(R.string.empty_sku_error_positive)
                    setNegativeText(R.string.empty_sku_error_negative)
                    setCancelable(false)
                }
                else -> null
            }

        /**
         * Actions are attached only when given, so a null lambda leaves the builder's own handler
         * in place. The builder's handlers take two arguments, which the wrappers discard before
         * calling the caller's no-argument lambda.
         */
        return if (builder != null) {
            if (positiveAction != null) {
                builder.positiveAction = { _, _ -> positiveAction.invoke() }
            }
            if (negativeAction != null) {
                builder.negativeAction = { _, _ -> negativeAction.invoke() }
            }
            if (dismissAction != null) {
                builder.setOnDismissListener(DismissListener(dismissAction))
            }
            // show() both displays the dialog and supplies the returned AlertDialog, so callers
            // receive a dialog that is already visible.
            builder.show()
        } else {
            // Logged at debug level only; callers see just the null return.
            Timber.d("Wrong modal type")
            null
        }
    }

    /**
     * The form the activity's callers use: the modal's own texts, with the action of its yes
     * button and, optionally, of its no button.
     */
    fun createModal(
        activity: Activity,
        modal: MODAL?,
        customVyprAction: () -> Unit = {},
        customNoAction: (() -> Unit)? = null
    ): AlertDialog? = createModal(activity as Context, modal, null, customVyprAction, customNoAction)

    /**
     * Creates a simple modal with an OK button, used for errors and messages
     * @param context: Context
     * @param title: Title message
     * @param message: Message
     * @param action: Action performed in the Ok button
     * @param cancelable: Whether the modal can be cancelled, true by default
     */
    fun showMessageModal(context: Context, title: Int?, message: Int?, action: (() -> Unit)? = null, cancelable: Boolean = true) {

        // Unlike createModal, this path returns nothing, so callers keep no reference to the
        // dialog it shows.
        AlertDialogBuilder(context).apply {
            // getString is called only for a non-null id. For a null id, null is passed to the
            // setter instead.
            setTitle(if (title != null) {
                context.getString(title)
            } else {
                null
            })
            setMessage(if (message != null) {
                context.getString(message)
            } else {
                null
            })
            setPositiveText(R.string.btn_ok)

            // The positive handler is always installed. With a null action it calls nothing, and
            // with an action it runs it on OK.
            positiveAction = { _, _ ->
                action?.invoke()
            }
            // The flag is applied twice with the same value: once as the builder's cancelable
            // property and once through setCancelable.
            this.cancelable = cancelable
            setCancelable(cancelable)

            show()
        }
    }
}
