package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rallerex.vyprvpn.patterns.BorderedTextInput;

/**
 * An {@link android.view.View.OnClickListener} implementation for {@link BorderedTextInput}s.
 */
public class FocusInputListener implements View.OnClickListener {

    public final BorderedTextInput input;


    public FocusInputListener(final BorderedTextInput input) {
        this.input = input;
    }


    /**
     * Requests focus for the target {@link View} and, if it gets focus, makes a call to the
     * {@link InputMethodManager} to show the keyboard for the input's {@link EditText}.
     *
     * @param v this listener's target {@link View}
     */
    @Override
    public void onClick(final View v) {
        // Focus is requested on the clicked view, but the keyboard is asked for the input's
        // editText. The two match only when the listener is set on that field.
        if (v.requestFocus()) {
            final BorderedTextInput input = this.input;

            final InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // getSystemService may return null, and then the keyboard is not shown.
            if (imm != null) {
                imm.showSoftInput(input.editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
