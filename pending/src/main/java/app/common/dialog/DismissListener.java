package app.common.dialog;

import android.content.DialogInterface;

import c0.h.a.a;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final a onDismissAction;

    /**
     * The dialog argument is not passed on; the action runs on every dismiss.
     */
    public final void onDismiss(DialogInterface dialog) {
        this.onDismissAction.invoke();
    }

    public DismissListener(a onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

}
