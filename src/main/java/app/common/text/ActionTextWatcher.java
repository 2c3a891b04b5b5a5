package app.common.text;

import android.text.Editable;

import kotlin.jvm.functions.Function1;

import com.rallerex.vyprvpn.apr.common.listeners.CustomTextWatcherLambda;

public final class ActionTextWatcher extends OnTextChangedWatcher {
    public Function1<? super CharSequence, kotlin.Unit> beforeChange;
    public Function1<? super Editable, kotlin.Unit> afterChange;

    // beforeChange and onTextChanged are not used; fixed defaults take their place
    public ActionTextWatcher(final Function1<? super CharSequence, kotlin.Unit> beforeChange, final Function1<? super CharSequence, kotlin.Unit> onTextChanged, Function1<? super Editable, kotlin.Unit> afterChange, int defaults) {
        // The superclass gets a fixed action, so onTextChanged never runs the onTextChanged
        // argument.
        super(CustomTextWatcherLambda.INSTANCE);
        // Bit 4 of defaults drops afterChange, which turns afterTextChanged into a no-op.
        afterChange = (defaults & 4) != 0 ? null : afterChange;
        this.beforeChange = null;
        this.afterChange = afterChange;
    }

    public void afterTextChanged(Editable editable) {
        kotlin.Unit invoked;
        Function1<? super Editable, kotlin.Unit> afterChange = this.afterChange
                ;
        // A null callback means nothing runs for this change.
        if (afterChange != null) {
            invoked = afterChange
                    .invoke(editable);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int  start, int  count, int after) {
        kotlin.Unit invoked;
        Function1<? super CharSequence, kotlin.Unit> beforeChange = this.beforeChange
                ;
        if (beforeChange != null) {
            invoked = beforeChange
                    .invoke(charSequence);
        }
    }
}
