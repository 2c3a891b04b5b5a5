package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;
import java.util.TimerTask;

import androidx.appcompat.app.AlertDialog;

/**
 * A {@link DialogInterface.OnShowListener} implementation for dialogs invoked using an
 * {@link AlertDialogBuilder}.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final AlertDialogBuilder builder;

    public DialogShowListener(AlertDialog dialog, AlertDialogBuilder builder) {
        this.dialog = dialog;
        this.builder = builder;
    }

    /**
     * When the {@link AlertDialogBuilder} is not cancelable, makes the dialog non-cancelable,
     * also on touches outside it, and schedules a {@link DialogCloseTask}.
     *
     * @param dialogInterface This is ignored as the dialog is held by this listener
     * @see DialogInterface
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The flag is read at show time. When it is true, the dialog's own cancel settings are
        // left unchanged.
        if (builder.cancelable) {
            return;
        }

        Dialog platformDialog = dialog;

        Intrinsics.checkExpressionValueIsNotNull(platformDialog, "this");

        // Both calls are needed. Without the second, a touch outside the dialog could still
        // dismiss it.
        platformDialog.setCancelable(false);
        platformDialog.setCanceledOnTouchOutside(false);

        // Check the dialog on a timer after one second
        AlertDialog shownDialog = dialog;
        Intrinsics.checkExpressionValueIsNotNull(shownDialog, "this");
        // The first run comes after 1000 ms with a 1000 ms period, but the task cancels itself on
        // its first run, after which the timer is cancelled too. A new task is scheduled on every show.
        final Timer timer = new Timer(false);
        final DialogCloseTask closeTask = new DialogCloseTask(builder, shownDialog);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    closeTask.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 1000L, 1000L);
    }

}
