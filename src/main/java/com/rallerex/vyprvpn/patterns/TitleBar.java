/*
 * A title bar view that inflates view_title_bar and shows either a tinted logo or a text title,
 * plus an optional tinted button beside it. The constructor reads the TitleBar XML attributes into
 * the public fields, fills in default vector drawables, then applies the theme. The setters for
 * title, logo, icon, colors, font and theme store their value and call refresh, which rebuilds
 * colors, font, icon, visibility and sizing from the fields. Button clicks go only to the listener
 * passed to setIconClickListener; the bar itself shows no menu.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.rallerex.vyprvpn.apr.R;

/**
 * Class to represent a Title Bar with a logo or title and
 * an overflow menu button
 * <p/>
 * Set a listener for click action on the overflow menu button,
 * the listener should take care of showing the menu
 */
public class TitleBar extends RelativeLayout
{
    public ImageView logoView;
    public TextView titleView;
    public ImageButton overflowButton;
    public String title;
    public Drawable buttonIcon, logo;
    /**
     * Set only in the constructor, when no buttonIcon attribute is given; refresh then applies the
     * hamburger left margin.
     */
    public boolean usingDefaultButtonIcon = false;
    public boolean buttonIconVisible = true;
    public Typeface fontFamily;
    /**
     * Field initializers run after the View super constructor returns, so getResources works here;
     * these light colors are the fallbacks for the XML color attributes read in the constructor.
     */
    public int buttonIconTint = getResources().getColor(R.color.patterns_title_bar_button_light_tint);
    public int titleBarLogoTint = getResources().getColor(R.color.patterns_title_bar_logo_light_tint);
    public int titleColor = getResources().getColor(R.color.patterns_title_bar_text_light);
    /**
     * When true, refresh shows the title view even if the title is empty, so the logo never
     * appears.
     */
    public boolean logoHidden = false;

    public int getButtonIconTint()
    {
        return buttonIconTint;
    }

    public void setButtonIconTint(int buttonIconTint)
    {
        this.buttonIconTint = buttonIconTint;
        refresh();
    }

    public int getTitleBarLogoTint()
    {
        return titleBarLogoTint;
    }

    public void setTitleBarLogoTint(int color)
    {
        this.titleBarLogoTint = color;
        refresh();
    }

    public Typeface getFontFamily()
    {
        return fontFamily;
    }

    public void setFontFamily(Typeface fontFamily)
    {
        this.fontFamily = fontFamily;
        refresh();
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    public void setTitleColor(int titleColor)
    {
        this.titleColor = titleColor;
        refresh();
    }

    public TitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        RelativeLayout.inflate(getContext(), R.layout.view_title_bar, this);
        TypedArray xmlAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);

        title = xmlAttributes.getString(R.styleable.TitleBar_pattern_title);
        buttonIconVisible = xmlAttributes.getBoolean(R.styleable.TitleBar_pattern_buttonIconVisible, true);
        // setTheme at the end of the constructor replaces titleColor with the theme's text color,
        // so a declared value is applied again after it.
        titleColor = xmlAttributes.getColor(R.styleable.TitleBar_pattern_titleColor, titleColor);
        final int declaredTitleColor = titleColor;
        // Needed because getColor falls back to the light default, so the color value alone cannot
        // tell whether the attribute was set.
        final boolean hasTitleColor = xmlAttributes.hasValue(R.styleable.TitleBar_pattern_titleColor);
        buttonIconTint = xmlAttributes.getColor(R.styleable.TitleBar_pattern_buttonIconTint, buttonIconTint);
        titleBarLogoTint = xmlAttributes.getColor(R.styleable.TitleBar_pattern_titleBarLogoTint, titleBarLogoTint);

        // The theme is 1 (light) when the attribute is absent; setTheme treats 2 as dark and any
        // value other than 1 or 2 as a transparent background.
        int theme = xmlAttributes.getInt(R.styleable.TitleBar_pattern_titleBarTheme, 1);
        if (xmlAttributes.hasValue(R.styleable.TitleBar_pattern_fontFamily))
        {
            int fontId = xmlAttributes.getResourceId(R.styleable.TitleBar_pattern_fontFamily, -1);
            fontFamily = ResourcesCompat.getFont(getContext(), fontId);
        }

        if (xmlAttributes.hasValue(R.styleable.TitleBar_pattern_titleBarLogo))
        {
            int titleBarIconId = xmlAttributes.getResourceId(R.styleable.TitleBar_pattern_titleBarLogo, -1);
            logo = AppCompatResources.getDrawable(getContext(), titleBarIconId);
            // The view becomes the drawable's callback, so the drawable can ask it to redraw when
            // it changes.
            logo.setCallback(this);
        }

        if (xmlAttributes.hasValue(R.styleable.TitleBar_pattern_buttonIcon))
        {
            int buttonIconId = xmlAttributes.getResourceId(R.styleable.TitleBar_pattern_buttonIcon, -1);
            buttonIcon = AppCompatResources.getDrawable(getContext(), buttonIconId);
            buttonIcon.setCallback(this);
        }

        logoHidden = xmlAttributes.getBoolean(R.styleable.TitleBar_pattern_titleBarLogoHide, false);

        xmlAttributes.recycle();

        overflowButton = findViewById(R.id.overFlowButton);
        logoView = findViewById(R.id.vyprVPNTitle);
        titleView = findViewById(R.id.textViewTitle);

        // Without an XML logo the bundled nav logo is used, so refresh normally has a logo to
        // show.
        if (null == logo)
        {
            logo = VectorDrawableCompat.create(getResources(), R.drawable.ic_vyprvpn_nav_logo, null);
        }

        if (null == buttonIcon)
        {
            buttonIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_hamburger, null);
            usingDefaultButtonIcon = true;
        }

        // Runs after the assignments above because it calls refresh, which needs the views and drawables.
        setTheme(theme);
        if (hasTitleColor)
        {
            setTitleColor(declaredTitleColor);
        }
    }

    public final void refresh()
    {
        // applyDimension converts dp to pixels using the display density; at density 2.0, 8 dp
        // gives a 16 px elevation and 70 dp a 140 px minimum height, truncated by the int cast.
        final int elevationDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getContext().getResources().getDisplayMetrics());
        final int minimumHeightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0F, getContext().getResources().getDisplayMetrics());
        setElevation(elevationDp);
        setMinimumHeight(minimumHeightDp);

        logoView.setImageDrawable(logo);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        if (null != fontFamily)
        {
            titleView.setTypeface(fontFamily);
        }
        if (buttonIconVisible)
        {
            if (null != buttonIcon)
            {
                // Wrapping and mutating gives the drawable its own state, so the tint does not
                // spread to other users of the same icon resource; the tint is reapplied on every
                // refresh.
                Drawable coloredIcon = DrawableCompat.wrap(buttonIcon).mutate();
                coloredIcon.setTint(buttonIconTint);
                overflowButton.setImageDrawable(coloredIcon);
                overflowButton.invalidate();
            }
            // Only the default hamburger icon gets its left margin from
            // toolbar_hamburger_margin_left; a custom icon keeps the layout's margin.
            if (usingDefaultButtonIcon)
            {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overflowButton.getLayoutParams();
                int marginSizePx = (int) getResources().getDimension(R.dimen.toolbar_hamburger_margin_left);
                params.leftMargin = marginSizePx;
            }
            overflowButton.setVisibility(VISIBLE);
        } else
        {
            overflowButton.setVisibility(GONE);
        }
        // The logo replaces the title only when the title is null or empty and the logo is not
        // hidden; a title of "" with logoHidden true shows an empty title view. If the logo is
        // null here, neither view's visibility changes.
        if (TextUtils.isEmpty(title) && !logoHidden)
        {
            if (null != logo)
            {
                Drawable coloredLogo = DrawableCompat.wrap(logo).mutate();
                coloredLogo.setTint(titleBarLogoTint);
                logoView.setVisibility(VISIBLE);
                logoView.setImageDrawable(coloredLogo);
                logoView.invalidate();
                titleView.setVisibility(GONE);
            }
        } else
        {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
            logoView.setVisibility(GONE);
        }
    }

    /**
     * The listener goes straight to the button; showing any menu is up to the listener.
     */
    public void setIconClickListener(OnClickListener clickListener)
    {
        overflowButton.setOnClickListener(clickListener);
    }

    /**
     * Builds a VectorDrawableCompat, so resId should name a vector drawable; unlike the XML path,
     * no callback is set on it.
     */
    public void setLogo(int resId)
    {
        logo = VectorDrawableCompat.create(getResources(), resId, null);
        refresh();
    }

    public Drawable getLogo()
    {
        return logo;
    }

    public void setLogo(Drawable logo)
    {
        this.logo = logo;
        refresh();
    }

    public Drawable getButtonIcon()
    {
        return buttonIcon;
    }

    public void setButtonIcon(Drawable buttonIcon)
    {
        this.buttonIcon = buttonIcon;
        refresh();
    }

    /**
     * Replacing the icon leaves usingDefaultButtonIcon as the constructor set it, so the hamburger
     * margin logic still follows that choice.
     */
    public void setButtonIcon(int buttonIconResId)
    {
        buttonIcon = VectorDrawableCompat.create(getResources(), buttonIconResId, null);
        refresh();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
        refresh();
    }

    /**
     * Sets the background, resets titleColor for the theme, then refreshes: 2 gives the dark
     * background with dark text color, 1 the light background, and any other value a transparent
     * background (color 0) with light text. Button and logo tints are untouched, and an earlier
     * setTitleColor is overwritten.
     */
    public void setTheme(final int theme)
    {
        final boolean isDarkTheme = theme == 2;
        int backgroundColor;

        if (theme == 2)
        {
            backgroundColor = getResources().getColor(R.color.patterns_title_bar_dark_bg);
        } else
        {
            backgroundColor = theme == 1 ? getResources().getColor(R.color.patterns_title_bar_light_bg) : 0;
        }
        setBackgroundColor(backgroundColor);
        titleColor = getResources().getColor(isDarkTheme ? R.color.patterns_title_bar_text_dark : R.color.patterns_title_bar_text_light);

        refresh();
    }
}
