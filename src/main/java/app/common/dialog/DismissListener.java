/*
 * Adapts a Kotlin no-argument function to a dialog dismiss listener, running it on each dismissal
 * regardless of which dialog closed.
 */
package app.common.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Function0<kotlin.Unit> onDismissAction;

    public final void onDismiss(DialogInterface dialog) {
        this.onDismissAction.invoke();
    }

    public DismissListener(Function0<kotlin.Unit> onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

}
