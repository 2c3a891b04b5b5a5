package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.rallerex.vyprvpn.apr.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;


/**
 * An alert dialog builder that applies the app's dialog style.
 * <p>
 * When the builder is not cancelable, the created dialog is made non-cancelable when it is shown,
 * and a timer task marks the builder cancelable again once the dialog is still showing after a
 * second.
 */
public final class AlertDialogBuilder extends AlertDialog.Builder {

    public CharSequence negativeText;
    public Function2<? super DialogInterface, ? super Integer, kotlin.Unit> negativeAction;
    public CharSequence positiveText;
    public Function2<? super DialogInterface, ? super Integer, kotlin.Unit> positiveAction;

    /**
     * Starts as true. DialogShowListener reads it when the dialog is shown, and DialogCloseTask
     * sets it back to true.
     */
    public boolean cancelable;


    public AlertDialogBuilder(Context context) {
        super(context, R.style.VyprAlertDialog_Light);
        // The check runs after context has already been passed to super. A null context ends in a
        // NullPointerException from throw null.
        if (context == null) {
            Intrinsics.checkNotNullParameter(null, "context");
            throw null;
        }

        this.cancelable = true;
    }


    /** {@inheritDoc} */
    @Override
    public AlertDialog create() {
        // Apply the positive and negative buttons when their texts are set.
        final CharSequence positiveText = this.positiveText;
        // A button is set only when its text is non-empty. An action without text adds no button,
        // and text without an action adds a button with a null listener.
        final boolean positiveTextIsNullOrEmpty = (positiveText == null) || (positiveText.length()
                                                                                     == 0);

        if (!positiveTextIsNullOrEmpty) {
            final CharSequence positiveText2 = this.positiveText;
            final Function2<? super DialogInterface, ? super Integer, kotlin.Unit> positiveAction = this.positiveAction;

            final DialogInterface.OnClickListener onClickListener = (positiveAction != null) ?
                                                                    new DialogActionListener(positiveAction) :
                                                                    null;

            // These params are written before super.create() builds the dialog. Setting them after
            // creation would come too late for this dialog.
            setPositiveButton(positiveText2, onClickListener);
        }

        final CharSequence negativeText = this.negativeText;
        final boolean negativeTextIsNullOrEmpty = (negativeText == null) || (negativeText.length()
                                                                                     == 0);

        if (!negativeTextIsNullOrEmpty) {
            final CharSequence negativeText2 = this.negativeText;
            final Function2<? super DialogInterface, ? super Integer, kotlin.Unit> negativeAction = this.negativeAction;

            final DialogInterface.OnClickListener onClickListener = (negativeAction != null) ?
                                                                    new DialogActionListener(negativeAction) :
                                                                    null;

            setNegativeButton(negativeText2, onClickListener);
        }

        // Create the dialog.
        final AlertDialog dialog = super.create();

        // Setup a dialog show-listener action that will be triggered when the
        // dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(dialog, this));

        // The show listener holds the builder itself, so cancelable is read when the dialog
        // appears, not when it is created.
        Intrinsics.checkExpressionValueIsNotNull(dialog, "super.create().apply {\n \u2026)\n            }\n        }");
        return dialog;
    }

    public final AlertDialogBuilder setNegativeText(int textId) {
        // getString drops any styling from the resource, unlike getText, which the message and
        // title setters use.
        this.negativeText = getContext().getString(textId);
        return this;
    }

    public final AlertDialogBuilder setPositiveText(int textId) {
        this.positiveText = getContext().getString(textId);
        return this;
    }

    /** Sets the dialog message from a string resource. */
    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        // Does the same as setMessageText.
        setMessage(getContext().getText(messageId));
        return this;
    }

    /** Sets the dialog title from a string resource. */
    @Override
    public AlertDialogBuilder setTitle(int titleId) {
        // Does the same as setTitleText.
        setTitle(getContext().getText(titleId));
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        // Keeps the builder flag and P.mCancelable equal. DialogCloseTask calls this after the dialog
        // exists, and it never touches the shown dialog.
        super.setCancelable(cancelable);
        return this;
    }

    /** The title and message string ids last set, read back by Kotlin's titleText/messageText. */
    public int titleTextId;
    public int messageTextId;

    public int getMessageText() {
        return messageTextId;
    }

    public int getTitleText() {
        return titleTextId;
    }

    public AlertDialogBuilder setMessageText(int textId) {
        messageTextId = textId;
        setMessage(getContext().getText(textId));
        return this;
    }

    public AlertDialogBuilder setTitleText(int textId) {
        titleTextId = textId;
        setTitle(getContext().getText(textId));
        return this;
    }
}
