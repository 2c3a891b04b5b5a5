/*
 * Text watcher that hands the text to up to three Kotlin functions, one each for before, during
 * and after a change; a bitmask in the constructor replaces chosen arguments with defaults.
 */
package app.common.text;

import android.text.Editable;

import kotlin.jvm.functions.Function1;

import com.rallerex.vyprvpn.apr.common.listeners.CustomTextWatcherLambda;

public final class ActionTextWatcher extends OnTextChangedWatcher {
    public Function1<? super CharSequence, kotlin.Unit> beforeChange;
    public Function1<? super Editable, kotlin.Unit> afterChange;

    // Bits of defaults select fixed defaults for beforeChange (1), onTextChanged (2) and afterChange (4)
    public ActionTextWatcher(final Function1<? super CharSequence, kotlin.Unit> beforeChange, final Function1<? super CharSequence, kotlin.Unit> onTextChanged, Function1<? super Editable, kotlin.Unit> afterChange, int defaults) {
        // The superclass gets a fixed action only when bit 2 of defaults is set; otherwise
        // it gets the onTextChanged argument.
        super((defaults & 2) != 0 ? CustomTextWatcherLambda.INSTANCE : onTextChanged);
        // For example, defaults 5 leaves beforeChange and afterChange null, so only the
        // during-change action runs.
        afterChange = (defaults & 4) != 0 ? null : afterChange;
        this.beforeChange = (defaults & 1) != 0 ? null : beforeChange;
        this.afterChange = afterChange;
    }

    public void afterTextChanged(Editable editable) {
        // Reading the field once means the null check and the call see the same function even if
        // the field is reassigned in between.
        Function1<? super Editable, kotlin.Unit> afterChange = this.afterChange
                ;
        if (afterChange != null) {
            afterChange
                    .invoke(editable);
        }
    }

    /**
     * Only the text reaches beforeChange; start, count and after are dropped.
     */
    public void beforeTextChanged(CharSequence charSequence, int  start, int  count, int after) {
        Function1<? super CharSequence, kotlin.Unit> beforeChange = this.beforeChange
                ;
        if (beforeChange != null) {
            beforeChange
                    .invoke(charSequence);
        }
    }
}
