package app.common.text;

import android.text.Editable;
import android.text.TextWatcher;

import c0.h.a.l;

import app.internal.support.g;

/**
 * Runs action on every text change. The before and after callbacks are empty, so subclasses
 * override only the ones they need.
 */
public class OnTextChangedWatcher implements TextWatcher{
    public final l<CharSequence, c0.c> action;

    public OnTextChangedWatcher(l<? super CharSequence, c0.c> action) {
        // A null action throws NullPointerException at construction, not at the first edit.
        if (action == null) {
            g.f("onTextChangeAction");
            throw null;
        }

        this.action = (l<CharSequence, c0.c>) action;
    }

    public void onTextChanged(CharSequence charSequence, int  start, int before, int count) {
        this.action.invoke(charSequence);
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }
}
