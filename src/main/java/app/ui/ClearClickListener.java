package app.ui;

import android.view.View;

import com.rallerex.vyprvpn.patterns.BorderedTextInput;

/**
 * An {@link android.view.View.OnClickListener} implementation for {@link BorderedTextInput}s.
 */
public class ClearClickListener implements View.OnClickListener {

    public final BorderedTextInput input;


    public ClearClickListener(final BorderedTextInput input) {
        this.input = input;
    }


    /**
     * Performs a click on the {@link BorderedTextInput}'s {@link EditText}.
     *
     * @param v this listener's target {@link View}
     */
    @Override
    public void onClick(final View v) {
        BorderedTextInput input = this.input;
        // The click goes to the edit text's listeners whatever view v was clicked. callOnClick
        // runs only the attached listener, without the extra actions performClick adds.
        input.editText.callOnClick();
    }
}
