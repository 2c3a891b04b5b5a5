package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link DialogInterface.OnClickListener} that forwards clicks to a two-argument action.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final Function2<? super DialogInterface, ? super Integer, kotlin.Unit> action;


    public ActionClickListener(final Function2<? super DialogInterface, ? super Integer, kotlin.Unit> action) {
        this.action = action;
    }


    /**
     * Invokes the action with the clicked dialog and button.
     *
     * @param dialog the {@link DialogInterface} in which the button is displayed
     * @param which  the button that was clicked
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The button code is boxed to Integer for the action. The action's result is passed to
        // Intrinsics.checkExpressionValueIsNotNull with the label "invoke(...)" and then discarded.
        Intrinsics.checkExpressionValueIsNotNull(action.invoke(dialog, which), "invoke(...)");
    }
}
