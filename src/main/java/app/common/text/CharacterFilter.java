package app.common.text;

import android.text.LoginFilter;

import kotlin.text.StringsKt;

public final class CharacterFilter extends LoginFilter.UsernameFilterGeneric {
    /**
     * Whether to allow spaces and carriage returns
     */
    public final boolean allowSpaces;
    /**
     * Whether to allow tabs and line feeds
     */
    public final boolean allowTabs;

    // bit 1 of defaults sets allowSpaces to true, bit 2 sets allowTabs to false
    public CharacterFilter(boolean allowSpaces, boolean allowTabs, int defaults) {
        super(false);
        if ((defaults & 1) != 0) {
            allowSpaces = true;
        }
        if ((defaults & 2) != 0) {
            allowTabs = false;
        }

        this.allowSpaces = allowSpaces;
        this.allowTabs = allowTabs;
    }

    // only ASCII characters pass
    public boolean isAllowed(char input) {
        return input >= '\u0000' && '\u007f' >= input && (this.allowTabs || !StringsKt.contains("\n\t", input, false)) && (this.allowSpaces || !StringsKt.contains("\r ", input, false));
    }

    /**
     * The Kotlin default form: tabs and line feeds are not allowed.
     */
    public CharacterFilter(boolean allowSpaces) {
        this(allowSpaces, false, 0);
    }
}
