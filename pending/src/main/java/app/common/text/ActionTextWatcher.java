package app.common.text;

import android.text.Editable;

import c0.h.a.l;

import com.rallerex.vyprvpn.apr.common.listeners.CustomTextWatcher$1;

public final class ActionTextWatcher extends OnTextChangedWatcher {
    public l<? super CharSequence, kotlin.Unit> beforeChange;
    public l<? super Editable, kotlin.Unit> afterChange;

    // beforeChange and onTextChanged are not used; fixed defaults take their place
    public ActionTextWatcher(final l<? super CharSequence, kotlin.Unit> beforeChange, final l<? super CharSequence, kotlin.Unit> onTextChanged, l<? super Editable, kotlin.Unit> afterChange, int defaults) {
        // The superclass gets a fixed action, so onTextChanged never runs the onTextChanged
        // argument.
        super(CustomTextWatcher$1.INSTANCE);
        // Bit 4 of defaults drops afterChange, which turns afterTextChanged into a no-op.
        afterChange = (defaults & 4) != 0 ? null : afterChange;
        this.beforeChange = null;
        this.afterChange = afterChange;
    }

    public void afterTextChanged(Editable editable) {
        kotlin.Unit invoked;
        l<? super Editable, kotlin.Unit> afterChange = this.afterChange
                ;
        // A null callback means nothing runs for this change.
        if (afterChange != null) {
            invoked = afterChange
                    .invoke(editable);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int  start, int  count, int after) {
        kotlin.Unit invoked;
        l<? super CharSequence, kotlin.Unit> beforeChange = this.beforeChange
                ;
        if (beforeChange != null) {
            invoked = beforeChange
                    .invoke(charSequence);
        }
    }
}
