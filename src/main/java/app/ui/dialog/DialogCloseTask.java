package app.ui.dialog;

import java.util.TimerTask;

import androidx.appcompat.app.AlertDialog;

/**
 * {@link DialogCloseTask} is a timer task that checks if the dialog attached to the
 * instance is showing. If the dialog is (still) showing up, the cancelable
 * attribute on the builder object will be set to `true`.
 *
 * <p>After its first run it cancels itself.
 */
public final class DialogCloseTask extends TimerTask {

    public final AlertDialogBuilder builder;
    public final AlertDialog dialog;


    public DialogCloseTask(AlertDialogBuilder builder, AlertDialog dialog) {
        super();
        this.builder = builder;
        this.dialog = dialog;
    }


    @Override
    public void run() {
        // Only the builder's flag changes here. The shown dialog stays non-cancelable.
        if (this.dialog.isShowing()) {
            this.builder.setCancelable(true);
        }
        // Cancels after the first run whether or not the dialog was showing, so the check happens
        // once.
        this.cancel();
    }
}
