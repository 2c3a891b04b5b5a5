/*
 * Holds five int resource identifiers as constants; four are set inline, and is_tv is set in the
 * static initializer.
 */
package app.dns;

public final class Resources2 {
        public static final int is_tv;
        public static final int is_tablet = 2131034118;
        public static final int abc_allow_stacked_button_bar = 2131034113;
        public static final int abc_config_actionMenuItemAllCaps = 2131034114;
        public static final int abc_action_bar_embed_tabs = 2131034112;

    static {
        is_tv = 2131034119;
    }
}
