/*
 * Integer font resource ids. The two assigned in the static block are not compile-time constants.
 */
package app.ui;

public final class FontResIds {

    public static final int open_sans = 2131296256;
    public static final int open_sans_bold;
    public static final int open_sans_condensed_bold = 2131296258;
    public static final int open_sans_semibold;

    static {
        open_sans_bold = 2131296257;
        open_sans_semibold = 2131296260;
    }
}
