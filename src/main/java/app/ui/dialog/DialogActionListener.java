package app.ui.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** A {@link DialogInterface.OnClickListener} implementation for dialogs invoked using an {@link AlertDialogBuilder}. **/
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Function2<? super DialogInterface, ? super Integer, kotlin.Unit> action;

    public DialogActionListener(final Function2<? super DialogInterface, ? super Integer, kotlin.Unit> action) {
        this.action = action;
    }

    /**
     * Trigger a predefined DialogInterface.OnClickListener action.
     *
     * @param dialogInterface The DialogInterface.
     * @param viewId          The view-id.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int viewId) {
        // viewId is the which value from DialogInterface: a button constant such as
        // DialogInterface.BUTTON_POSITIVE, or the item position for list dialogs. The action's
        // result is passed to Intrinsics.checkExpressionValueIsNotNull and then discarded.
        kotlin.Unit response = this.action.invoke(dialogInterface, viewId);
        Intrinsics.checkExpressionValueIsNotNull(response, "invoke(...)");
    }
}
