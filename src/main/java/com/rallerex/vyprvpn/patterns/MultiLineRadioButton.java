/*
 * Radio option row with a title and an optional subtitle; tapping anywhere on the row checks the
 * inner radio button. The constructor gives the inner root layout the theme's selectable
 * background, reads the title and subtitle attributes, and finds the child views. It then calls
 * bindViews, which fills the texts, colors the background for the checked state and installs the
 * listeners. Each check change recolors this view and is then passed on to the listener set with
 * setCheckChangeListener.
 */
package com.rallerex.vyprvpn.patterns;

import com.rallerex.vyprvpn.apr.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A {@link RadioButton} with a title and a subtitle below it.
 * <p>
 * The root layout uses selectableItemBackground as its background.
 */
public class MultiLineRadioButton extends LinearLayout  {
    public TextView titleView;
    public TextView subtitleView;
    public String title;
    public String subtitle;
    public RadioButton radioButton;
    /**
     * Optional outside listener, looked up on each check change, so it can be set or replaced at
     * any time without rebinding.
     */
    public CompoundButton.OnCheckedChangeListener checkChangeListener;
    public LinearLayout rootLayout;

    public MultiLineRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_multiline_radio, this);

        // The selectable background goes on the inner root layout, while updateBackground colors
        // this outer view, so the two never replace each other.
        TypedArray themeAttributes = getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int backgroundResId = themeAttributes.getResourceId(0, 0);
        themeAttributes.recycle();
        rootLayout = findViewById(R.id.linearLayoutRoot);
        rootLayout.setBackgroundResource(backgroundResId);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLineRadioButton, 0, 0);
        title = attributes.getString(R.styleable.MultiLineRadioButton_vypr_multi_radio_title);
        subtitle = attributes.getString(R.styleable.MultiLineRadioButton_vypr_multi_radio_subtitle);
        attributes.recycle();

        titleView = rootLayout.findViewById(R.id.textViewTitle);
        subtitleView = rootLayout.findViewById(R.id.textViewSubtitle);
        radioButton = rootLayout.findViewById(R.id.radioButton);

        bindViews();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public void setCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        bindViews();
    }

    public void setTitle(String title) {
        this.title = title;
        bindViews();
    }

    public final void bindViews() {
        titleView.setText(title);
        subtitleView.setText(subtitle);

        // An empty or null subtitle removes the subtitle view from layout, so no blank line
        // follows the title.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
        }

        // Brings the color in line with the current state now, because the listener below fires
        // only on later changes.
        updateBackground(radioButton.isChecked());

        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBackground(isChecked);
                if(checkChangeListener != null) {
                    checkChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        // The radio button ignores direct clicks and focus; the root layout's click handler checks
        // it instead, making the whole row the touch target.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);

        rootLayout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A click can only check the row; it becomes unchecked only through
                // setChecked(false).
                radioButton.setChecked(true);
            }
        });
    }

    public final void updateBackground(boolean isChecked) {
        if(isChecked) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.radio_selected));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.radio_unselected));
        }
    }
}
