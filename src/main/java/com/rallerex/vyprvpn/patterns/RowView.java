/*
 * General-purpose row showing any mix of label, text, value, left icon and right icon, with an
 * optional click listener on the right icon and a faded look while disabled. The constructor sets
 * padding, reads the attributes into fields, finds the child views and calls updateViews. Most
 * setters store their value and call updateViews again, which rebinds every child from the fields.
 * bindText hides any text view whose value is empty, so unset parts take no space.
 */
package com.rallerex.vyprvpn.patterns;

import com.rallerex.vyprvpn.apr.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Custom row used throughout the app. Can have any combination of label, text, value, and icons.
 * The right icon is clickable if a listener is set; the row is faded while disabled.
 */
public class RowView extends LinearLayout {
    public ImageView iconLeftView;
    public ImageView iconRightView;
    public TextView labelView;
    public TextView textView;
    public TextView valueView;

    public Drawable iconLeft;
    public Drawable iconRight;
    public CharSequence label;
    public CharSequence text;
    public CharSequence value;

    /**
     * Has the final say over left icon visibility: updateViews applies it after the iconLeft
     * check, so a drawable alone does not show the view.
     */
    public boolean hasLeftIcon = false;
    /**
     * Both colors default to the same resource color. valueColor can also come from an XML
     * attribute, while textColor changes only through setTextColor.
     */
    public int valueColor = getResources().getColor(R.color.patterns_row_value);
    /** color of the text TextView */
    public int textColor = getResources().getColor(R.color.patterns_row_value);

    public OnClickListener iconRightClickListener;

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_row, this);
        setOrientation(HORIZONTAL);

        // Dimensions are truncated to whole pixels and applied symmetrically top/bottom and
        // left/right.
        int paddingVertical = (int) getResources().getDimension(R.dimen.row_view_padding_vertical);
        int paddingHorizontal = (int) getResources().getDimension(R.dimen.row_view_padding_horizontal);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.RowView, 0, 0);
        label = attributes.getString(R.styleable.RowView_vypr_row_label);
        text = attributes.getString(R.styleable.RowView_vypr_row_text);
        value = attributes.getString(R.styleable.RowView_vypr_row_value);
        valueColor = attributes.getColor(R.styleable.RowView_vypr_row_valueColor, valueColor);

        // Icons are loaded only when their attributes are present. The callback lets the row
        // redraw when a drawable invalidates itself.
        if (attributes.hasValue(R.styleable.RowView_vypr_row_iconLeft)) {
            iconLeft = AppCompatResources.getDrawable(getContext(), attributes.getResourceId(R.styleable.RowView_vypr_row_iconLeft, -1));
            iconLeft.setCallback(this);
        }
        if (attributes.hasValue(R.styleable.RowView_vypr_row_iconRight)) {
            iconRight = AppCompatResources.getDrawable(getContext(), attributes.getResourceId(R.styleable.RowView_vypr_row_iconRight, -1));
            iconRight.setCallback(this);
        }
        hasLeftIcon = attributes.getBoolean(R.styleable.RowView_vypr_row_hasLeftIcon, false);
        attributes.recycle();

            // find the views in the XML
        labelView = findViewById(R.id.textViewLabel);
        textView = findViewById(R.id.textViewText);
        valueView = findViewById(R.id.textViewValue);
        iconLeftView = findViewById(R.id.imageViewLeft);
        iconRightView = findViewById(R.id.imageViewRight);

        updateViews();
    }

    /**
     * Rebuilds every child view from the current fields on each call, so any setter can rely on it
     * to bring the display up to date.
     */
    public final void updateViews() {
        bindText(labelView, label);
        bindText(textView, text);
        bindText(valueView, value);

        if (this.iconLeft != null) {
            iconLeftView.setImageDrawable(this.iconLeft);
            iconLeftView.setVisibility(View.VISIBLE);
        } else {
            iconLeftView.setVisibility(GONE);
        }

        if (this.iconRight != null) {
            iconRightView.setImageDrawable(this.iconRight);
            iconRightView.setVisibility(View.VISIBLE);
        } else {
            iconRightView.setVisibility(GONE);
        }

        // Runs after the iconLeft block and overrides it. With hasLeftIcon false the left image
        // stays hidden even when a drawable was just set; with true it shows whatever image the
        // view holds.
        if (hasLeftIcon) {
            iconLeftView.setVisibility(View.VISIBLE);
        } else {
            iconLeftView.setVisibility(View.GONE);
        }

        valueView.setTextColor(valueColor);
        textView.setTextColor(textColor);

        // The right icon accepts clicks and focus only while a listener exists.
        iconRightView.setClickable((iconRightClickListener != null));
        iconRightView.setFocusable((iconRightClickListener != null));

        // With a listener, the right icon gets the theme's borderless selectable background;
        // without one, its background resource is cleared with 0.
        if (iconRightClickListener != null) {
            TypedArray themeAttributes = getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
            int resourceId = themeAttributes.getResourceId(0, 0);
            themeAttributes.recycle();
            iconRightView.setBackgroundResource(resourceId);
            iconRightView.setOnClickListener(iconRightClickListener);
        } else {
            iconRightView.setBackgroundResource(0);
        }

        // Alpha follows isEnabled on every rebuild, so a disabled row is drawn at 30% opacity.
        if (isEnabled()) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.3f);
        }
    }

    /**
     * Empty or null text hides the view without clearing it; the old text stays but is not shown
     * until non-empty text arrives.
     */
    public final void bindText(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public Drawable getIconLeft() {
        return iconLeft;
    }

    public ImageView getIconLeftImageView() {
        return iconLeftView;
    }

    public Drawable getIconRight() {
        return iconRight;
    }

    public CharSequence getLabel() {
        return label;
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public CharSequence getValue() {
        return value;
    }

    public int getValueColor() {
        return valueColor;
    }

    /**
     * Overridden so the opacity set in updateViews follows the new enabled state immediately.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateViews();
    }

    /**
     * Only stores the flag; the left icon's visibility changes at the next updateViews call, such
     * as one made by another setter.
     */
    public void setHasIconLeft(boolean hasIcon) {
        this.hasLeftIcon = hasIcon;
    }

    public void setIconLeft(Drawable icon) {
        this.iconLeft = icon;
        updateViews();
    }

    public void setIconRight(Drawable icon) {
        this.iconRight = icon;
        updateViews();
    }

    public void setLabel(CharSequence label) {
        this.label = label;
        updateViews();
    }

    public void setOnIconRightClickListener(OnClickListener listener) {
        this.iconRightClickListener = listener;
        updateViews();
    }

    /**
     * Resolves the string resource, then routes through setText(String) so the field update and
     * rebind happen there.
     */
    public void setText(@StringRes int text) {
        setText(getContext().getString(text));
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateViews();
    }

    public void setValue(CharSequence value) {
        this.value = value;
        updateViews();
    }

    public void setValueColor(int color) {
        this.valueColor = color;
        updateViews();
    }

    public void setText(String text) {
        this.text = text;
        updateViews();
    }

    /**
     * The resource id overloads load the drawable through VectorDrawableCompat before rebinding.
     */
    public void setIconLeft(@DrawableRes int iconRes) {
        this.iconLeft = VectorDrawableCompat.create(getResources(), iconRes, null);
        updateViews();
    }

    public void setIconRight(@DrawableRes int iconRes) {
        this.iconRight = VectorDrawableCompat.create(getResources(), iconRes, null);
        updateViews();
    }

    public void setValue(@StringRes int value) {
        this.value = getContext().getString(value);
        updateViews();
    }
}
