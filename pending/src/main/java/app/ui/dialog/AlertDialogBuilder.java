package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

import app.ui.StyleIds;

import c0.h.a.p;
import kotlin.jvm.internal.Intrinsics;

import w.b.k.h;

/**
 * An alert dialog builder that applies the app's dialog style.
 * <p>
 * When the builder is not cancelable, the created dialog is made non-cancelable when it is shown,
 * and a timer task marks the builder cancelable again once the dialog is still showing after a
 * second.
 */
public final class AlertDialogBuilder extends h.a {

    public CharSequence negativeText;
    public p<? super DialogInterface, ? super Integer, kotlin.Unit> negativeAction;
    public CharSequence positiveText;
    public p<? super DialogInterface, ? super Integer, kotlin.Unit> positiveAction;

    /**
     * Starts as true. DialogShowListener reads it when the dialog is shown, and DialogCloseTask
     * sets it back to true.
     */
    public boolean cancelable;


    public AlertDialogBuilder(Context context) {
        super(context, StyleIds.VyprAlertDialog_Light);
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
    public h a() {
        // Apply the positive and negative buttons when their texts are set.
        final CharSequence positiveText = this.positiveText;
        // A button is set only when its text is non-empty. An action without text adds no button,
        // and text without an action adds a button with a null listener.
        final boolean positiveTextIsNullOrEmpty = (positiveText == null) || (positiveText.length()
                                                                                     == 0);

        if (!positiveTextIsNullOrEmpty) {
            final CharSequence positiveText2 = this.positiveText;
            final p<? super DialogInterface, ? super Integer, kotlin.Unit> positiveAction = this.positiveAction;

            final DialogInterface.OnClickListener onClickListener = (positiveAction != null) ?
                                                                    new DialogActionListener(positiveAction) :
                                                                    null;

            // These params are written before super.a() builds the dialog. Setting them after
            // creation would come too late for this dialog.
            a.i = positiveText2;
            a.j = onClickListener;
        }

        final CharSequence negativeText = this.negativeText;
        final boolean negativeTextIsNullOrEmpty = (negativeText == null) || (negativeText.length()
                                                                                     == 0);

        if (!negativeTextIsNullOrEmpty) {
            final CharSequence negativeText2 = this.negativeText;
            final p<? super DialogInterface, ? super Integer, kotlin.Unit> negativeAction = this.negativeAction;

            final DialogInterface.OnClickListener onClickListener = (negativeAction != null) ?
                                                                    new DialogActionListener(negativeAction) :
                                                                    null;

            a.k = negativeText2;
            a.l = onClickListener;
        }

        // Create the dialog.
        final h dialog = super.a();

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
        this.negativeText = this.a.a.getString(textId);
        return this;
    }

    public final AlertDialogBuilder setPositiveText(int textId) {
        this.positiveText = this.a.a.getString(textId);
        return this;
    }

    /** Sets the dialog message from a string resource. */
    @Override
    public h.a b(int messageId) {
        AlertController.b params = this.a;
        // Does the same as setMessageText.
        params.h = params.a.getText(messageId);
        return this;
    }

    /** Sets the dialog title from a string resource. */
    @Override
    public h.a e(int titleId) {
        AlertController.b params = this.a;
        // Does the same as setTitleText.
        params.f = params.a.getText(titleId);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        // Keeps the builder flag and params.m equal. DialogCloseTask calls this after the dialog
        // exists, and it never touches the shown dialog.
        this.a.m = cancelable;
        return this;
    }

    public AlertDialogBuilder setMessageText(int textId) {
        AlertController.b p = this.a;
        p.h = p.a.getText(textId);
        return this;
    }

    public AlertDialogBuilder setTitleText(int textId) {
        AlertController.b p = this.a;
        p.f = p.a.getText(textId);
        return this;
    }
}
