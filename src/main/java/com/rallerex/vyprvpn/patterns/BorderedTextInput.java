/*
 * Wraps a Material text field in a bordered horizontal row with an optional left icon and an
 * optional show/hide password button, configured from XML attributes or setters. The constructor
 * inflates the child layout, reads the attributes into public fields, then calls updateIcon,
 * applyInputConfig and setBorderColor to push those fields into the child views. Each setter
 * stores its field and reruns the matching step. updatePadding is the shared last step: it
 * recomputes padding from whether an icon and a show text exist. This view saves and restores the
 * entered text in a Bundle, and the inner field's own state saving is switched off.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.res.ResourcesCompat;

import com.rallerex.vyprvpn.apr.R;

import app.ui.ClearClickListener;
import app.ui.FocusInputListener;

/**
 * An {@link android.widget.EditText} field with border lines, an optional icon on the left
 * and an optional show/hide button for passwords.
 */
public class BorderedTextInput extends BorderedLinearLayout {

    /**
     * The inner field found in the inflated layout; text, hint, input type, IME options and focus
     * requests are all forwarded to it.
     */
    public TextInputEditText editText;
    public ImageView iconView;

    /** the padding between view border and text */
    public int horizontalPadding;
    /** the distance from the top border of the view to the top of the text (ignored if no icon is set) */
    public int topPaddingWithIcon;
    /** the distance from the right border to the right of the text (used only when a password button text is set) */
    public int rightPaddingWithPasswordButton;

    /** the input type code of the text, mapped to an {@link android.text.InputType} */
    public int inputType = InputType.TYPE_CLASS_TEXT;
    /** whether to disable the floating hint and its animation */
    @SuppressWarnings("FieldCanBeLocal")
    public boolean disableHintAnimation = false;
    /** the text value for the Password "showPassword" button */
    public String passwordShowText;
    /** the text value for the Password "hidePassword" button */
    public String passwordHideText;
    /** the hint text; floats in the TextInputLayout unless an icon is set */
    public String hint;
    /** the Icon in the upper left corner */
    public Drawable iconLeft;
    /** The border color for the View*/
    public int borderColor2 = ContextCompat.getColor(getContext(), R.color.bordered_linear_layout_border);

    /** The TextInputLayout which holds the hint */
    public TextInputLayout textInputLayout;
    /** the color of the text hint when iconLeft is not null*/
    public int hintColor = ContextCompat.getColor(getContext(), R.color.hint_text);
    /** the Button to show or hide password */
    public TextView passwordButton;

    /**
     * Applied to the inner field on every applyInputConfig run; stays IME_NULL unless the
     * imeOptions attribute or setImeOptions changes it.
     */
    public int imeOptions = EditorInfo.IME_NULL;
    /**
     * Length cap for the inner field, where 1 means no cap: applyInputConfig adds a LengthFilter
     * only when maxLength is greater than 1.
     */
    public int maxLength = 1;

    public BorderedTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation comes first so the findViewById calls further down can locate the text layout,
        // field, button and icon view.
        inflate(getContext(), R.layout.view_bordered_text_input, this);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Dimensions are truncated to whole pixels. The initial padding uses horizontalPadding on
        // both sides until updatePadding adjusts the right side.
        horizontalPadding = (int) getResources().getDimension(R.dimen.bordered_text_input_hotizontal_padding);
        rightPaddingWithPasswordButton = (int) getResources().getDimension(R.dimen.bordered_text_input_right_padding_with_password_button);
        topPaddingWithIcon = (int) getResources().getDimension(R.dimen.bordered_text_input_top_padding_with_icon_left);
        getResources().getDimension(R.dimen.bordered_text_input_top_padding);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);

        // Each attribute falls back to its field's current default when absent. maxLength falls
        // back to 1, which means no cap.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BorderedTextInput, 0, 0);
        disableHintAnimation = attributes.getBoolean(R.styleable.BorderedTextInput_vypr_bordered_text_input_disable_hint_animation, disableHintAnimation);
        inputType = attributes.getInteger(R.styleable.BorderedTextInput_vypr_bordered_text_input_type, inputType);
        passwordShowText = attributes.getString(R.styleable.BorderedTextInput_vypr_bordered_text_input_password_button_show_text);
        passwordHideText = attributes.getString(R.styleable.BorderedTextInput_vypr_bordered_text_input_password_button_hide_text);
        hint = attributes.getString(R.styleable.BorderedTextInput_vypr_bordered_text_input_hint);
        borderColor2 = attributes.getColor(R.styleable.BorderedTextInput_vypr_bordered_text_input_border_color, borderColor2);
        hintColor = attributes.getColor(R.styleable.BorderedTextInput_vypr_bordered_text_input_hint_color, hintColor);
        imeOptions = attributes.getInt(R.styleable.BorderedTextInput_vypr_bordered_text_input_imeOptions, imeOptions);
        maxLength = attributes.getInt(R.styleable.BorderedTextInput_android_maxLength, 1);

        // The icon drawable is loaded only when the attribute is present, so iconLeft stays null
        // otherwise. The callback lets this view redraw when the drawable invalidates itself.
        if (attributes.hasValue(R.styleable.BorderedTextInput_vypr_bordered_text_input_icon_left)) {
            iconLeft = AppCompatResources.getDrawable(getContext(), attributes.getResourceId(R.styleable.BorderedTextInput_vypr_bordered_text_input_icon_left, -1));
            iconLeft.setCallback(this);
        }
        // All values have been copied into fields by this point; the typed array must not be read
        // after recycling.
        attributes.recycle();

        textInputLayout = findViewById(R.id.textInputLayout);
        editText = findViewById(R.id.textInputEditText);
        passwordButton = findViewById(R.id.textView);
        iconView = findViewById(R.id.imageView);

        // These calls push the attribute values into the child views, so they must run after both
        // the attribute reads and the view lookups above.
        updateIcon();
        applyInputConfig();
        setBorderColor(borderColor2);

        setOnClickListener(new ClearClickListener(this));
        editText.setOnClickListener(new FocusInputListener(this));
    }

    /**
     * The right padding widens to rightPaddingWithPasswordButton only when a show text exists,
     * leaving room for the button. An icon adds topPaddingWithIcon to the inner field's top.
     * Example: with an icon and no show text, the row gets (horizontalPadding, 0,
     * horizontalPadding, 0) and the field gets (0, topPaddingWithIcon, 0, 0).
     */
    public final void updatePadding() {
        int top = (iconLeft != null) ? topPaddingWithIcon : 0;
        int right = (!TextUtils.isEmpty(passwordShowText)) ? rightPaddingWithPasswordButton : horizontalPadding;
        setPadding(horizontalPadding, 0, right, 0);
        editText.setPadding(0, top, 0, 0);
    }

    /**
     * Applies the hint color in both cases. With an icon it shows the image and sets hintEnabled
     * to false; without one it removes the icon view from layout with GONE. It ends with
     * updatePadding so the top padding follows the icon.
     */
    public final void updateIcon() {
        editText.setHintTextColor(hintColor);
        if (iconLeft != null) {
            iconView.setImageDrawable(iconLeft);
            iconView.setVisibility(View.VISIBLE);
            hintEnabled = false;
        } else {
            iconView.setVisibility(View.GONE);
        }
        updatePadding();
    }

    /**
     * Shows the toggle button only when passwordShowText is non-empty; otherwise the button is
     * GONE and no listener is attached. The label starts as the show text.
     */
    public final void setupPasswordButton() {
        if (!TextUtils.isEmpty(passwordShowText)) {
            passwordButton.setText(passwordShowText);
            passwordButton.setVisibility(VISIBLE);

            // The bold font is set once here and again after every toggle click.
            Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.open_sans_bold);
            editText.setTypeface(typeface);

            passwordButton.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // The state is read from the field's input type. Exactly text plus password
                    // variation counts as masked, so a click reveals the text and offers the hide
                    // label. Any other type is switched to masked and the label goes back to the
                    // show text.
                    if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        // Reveal the password entry
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        passwordButton.setText(passwordHideText);
                    } else {
                        // Mask the password entry
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordButton.setText(passwordShowText);
                    }

                    // setInputType with a password variation can replace the field's typeface, so
                    // the bold font is applied again after each switch.
                    Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.open_sans_bold);
                    editText.setTypeface(typeface);
                }
            });
        } else {
            passwordButton.setVisibility(GONE);
        }
        updatePadding();
    }

    /**
     * Maps the inputType code to the field's real input type and key listener, then applies hint,
     * IME options and the length cap. Four codes are recognised. TYPE_CLASS_NUMBER accepts only
     * the digits 0-9, and TYPE_NUMBER_FLAG_DECIMAL also accepts '.'. TYPE_TEXT_VARIATION_PASSWORD
     * masks the input and sets up the toggle, and TYPE_TEXT_VARIATION_EMAIL_ADDRESS turns off
     * suggestions. Any other value gives plain text.
     */
    public final void applyInputConfig() {
        // Turns off the inner field's own state saving; onSaveInstanceState and
        // onRestoreInstanceState below keep the text instead.
        editText.setSaveEnabled(false);
        switch (inputType) {
            case InputType.TYPE_CLASS_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case InputType.TYPE_NUMBER_FLAG_DECIMAL:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                break;
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setupPasswordButton();
                break;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }

        // A single flag controls both the floating hint and its animation.
        textInputLayout.setHintEnabled(!disableHintAnimation);
        textInputLayout.setHintAnimationEnabled(!disableHintAnimation);
        editText.setImeOptions(imeOptions);

        // With an icon, the hint sits inside the field and the layout's floating hint is cleared.
        // Without one, the layout shows the hint and the field's own hint is cleared, so the hint
        // never appears twice.
        if (iconLeft != null) {
            editText.setHint(hint);
            textInputLayout.setHint(null);
        } else {
            textInputLayout.setHint(hint);
            editText.setHint(null);
        }

        // Appends a LengthFilter after the existing filters instead of replacing them. Example:
        // with one existing filter and maxLength 20, a two-slot array is built, the old filter is
        // copied to index 0, and LengthFilter(20) goes in index 1.
        if (maxLength != 1 && maxLength > 0) {
            InputFilter[] fArray = new InputFilter[editText.getFilters().length + 1];
            System.arraycopy(editText.getFilters(), 0, fArray, 0, editText.getFilters().length);
            fArray[fArray.length-1] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(fArray);
        }

    }

    public TextInputEditText getEditText() {
        return editText;
    }

    public CharSequence getHint() {
        return hint;
    }

    public Drawable getIconLeft() {
        return iconLeft;
    }

    public int getImeOptions() {
        return imeOptions;
    }

    public int getInputType() {
        return inputType;
    }

    public String getPasswordHideText() {
        return passwordHideText;
    }

    public String getPasswordShowText() {
        return passwordShowText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    /**
     * Expects the Bundle built by onSaveInstanceState. It restores the text, then unwraps the
     * parent's own state so super receives what it created. Any other Parcelable is passed
     * straight through.
     */
    @Override public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editText.setText(bundle.getString("text"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the parent's state under "superState" and the current text under "text". When the
     * field has no Editable the text key is left out, and on restore getString then yields null.
     */
    @Override public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        Editable text = editText.getText();
        if (text != null) {
            bundle.putString("text", text.toString());
        }
        return bundle;
    }

    /**
     * Focus requests on the row go to the inner field, so focus lands where typing happens.
     */
    @Override public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Reruns the whole input configuration, not only the hint placement.
     */
    public void setHint(CharSequence hint) {
        this.hint = (String) hint;
        applyInputConfig();
    }

    /**
     * Reruns updateIcon so icon visibility, hint color and padding follow the new drawable.
     */
    public void setIconLeft(Drawable iconLeft) {
        this.iconLeft = iconLeft;
        updateIcon();
    }

    public void setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
        applyInputConfig();
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        applyInputConfig();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    /**
     * Only stores the text; it appears the next time a toggle click reveals the password.
     */
    public void setPasswordHideText(String passwordHideText) {
        this.passwordHideText = passwordHideText;
    }

    /**
     * Rebuilds the toggle button; an empty text hides it again.
     */
    public void setPasswordShowText(String passwordShowText) {
        this.passwordShowText = passwordShowText;
        setupPasswordButton();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * String resource overload; the inner field resolves the id to text.
     */
    public void setText(int text) {
        editText.setText(text);
    }
}
