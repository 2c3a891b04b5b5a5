/*
 * Bottom navigation item that shows an icon and a label, with separate icons and text colors for
 * the checked and unchecked states. The constructor reads the attributes and finds the child
 * views. It places icon and text side by side on tablet or TV and stacked otherwise, then calls
 * updateState. Every setter stores its value and calls updateState again, which picks the icon and
 * color from the checked flag.
 */
package com.rallerex.vyprvpn.patterns;

import com.rallerex.vyprvpn.apr.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * An icon with a short text next to it, used as a bottom navigation item.
 * Has checked and unchecked states, so you can provide two icons. The checked state
 * is controlled with the property "checked".
 */
public class BottomNavItemView extends LinearLayout {
    public Drawable icon;
    public Drawable iconSelected;
    public boolean checked = false;
    /**
     * Default colors come from resources and are replaced by the XML attributes when those are
     * present.
     */
    public int textColor = getResources().getColor(R.color.patterns_bottom_nav_text_color);
    public int selectedTextColor = getResources().getColor(R.color.patterns_bottom_nav_text_color_selected);
    public String text;
    public TextView textView;
    public ImageView iconView;

    public BottomNavItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_bottom_nav_item, this);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BottomNavItemView, 0, 0);
        textColor = attributes.getColor(R.styleable.BottomNavItemView_pattern_text_color, textColor);
        selectedTextColor = attributes.getColor(R.styleable.BottomNavItemView_pattern_text_color_selected, selectedTextColor);
        text = attributes.getString(R.styleable.BottomNavItemView_pattern_text);
        checked = attributes.getBoolean(R.styleable.BottomNavItemView_pattern_checked, checked);

        // Each icon is loaded only if its attribute exists. A missing icon leaves the field null,
        // and updateState then keeps whatever image the view already shows.
        if (attributes.hasValue(R.styleable.BottomNavItemView_pattern_icon)) {
            icon = AppCompatResources.getDrawable(getContext(), attributes.getResourceId(R.styleable.BottomNavItemView_pattern_icon, -1));
            icon.setCallback(this);
        }
        if (attributes.hasValue(R.styleable.BottomNavItemView_pattern_icon_selected)) {
            iconSelected = AppCompatResources.getDrawable(getContext(), attributes.getResourceId(R.styleable.BottomNavItemView_pattern_icon_selected, -1));
            iconSelected.setCallback(this);
        }
        attributes.recycle();
        iconView = findViewById(R.id.imageViewIcon);
        textView = findViewById(R.id.textView);

        // Either resource flag selects the horizontal layout with the icon beside the text;
        // otherwise the icon sits above the text.
        boolean isLargeLayout = (getResources().getBoolean(R.bool.is_tablet) || getResources().getBoolean(R.bool.is_tv));
        if (isLargeLayout) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }

        setGravity(Gravity.CENTER);
        // Resolves the theme's selectableItemBackground to a resource id, falling back to 0 when
        // the theme lacks it.
        TypedArray themeAttributes = getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        setBackgroundResource(themeAttributes.getResourceId(0, 0));
        themeAttributes.recycle();

        setClickable(true);
        setFocusable(true);

        updateState();
    }

    /**
     * Sets the label first, then the icon and color for the current checked flag. A null icon for
     * that state leaves the previous image in place rather than clearing it. For example, with
     * only icon set, checking the item keeps the unchecked icon but switches to selectedTextColor.
     */
    public final void updateState() {
        textView.setText(text);
        if (checked) {
            if (iconSelected != null) {
                iconView.setImageDrawable(iconSelected);
            }
            textView.setTextColor(selectedTextColor);
        } else {
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            textView.setTextColor(textColor);
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getIconSelected() {
        return iconSelected;
    }

    public String getText() {
        return text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateState();
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When disabled, both children are drawn at 30% opacity while the container itself keeps
        // full alpha.
        float alpha = (enabled) ? 1.0f : 0.3f;
        iconView.setAlpha(alpha);
        textView.setAlpha(alpha);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        updateState();
    }

    public void setIconSelected(Drawable iconSelected) {
        this.iconSelected = iconSelected;
        updateState();
    }

    public void setText(String text) {
        this.text = text;
        updateState();
    }

    /**
     * The resource id overloads load the drawable through ContextCompat before refreshing.
     */
    public void setIcon(@DrawableRes int icon) {
        this.icon = ContextCompat.getDrawable(getContext(), icon);
        updateState();
    }

    public void setIconSelected(@DrawableRes int iconSelected) {
        this.iconSelected = ContextCompat.getDrawable(getContext(), iconSelected);
        updateState();
    }
}
