/*
 * Text watcher that passes the new text to one action on every change and ignores the before and
 * after callbacks, which subclasses may override.
 */
package app.common.text;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public class OnTextChangedWatcher implements TextWatcher{
    public final Function1<CharSequence, kotlin.Unit> action;

    public OnTextChangedWatcher(Function1<? super CharSequence, kotlin.Unit> action) {
        // Rejecting a null action here with a NullPointerException lets onTextChanged call it
        // without a check.
        if (action == null) {
            Intrinsics.checkNotNullParameter(null, "onTextChangeAction");
            throw null;
        }

        this.action = (Function1<CharSequence, kotlin.Unit>) action;
    }

    public void onTextChanged(CharSequence charSequence, int  start, int before, int count) {
        this.action.invoke(charSequence);
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }
}
