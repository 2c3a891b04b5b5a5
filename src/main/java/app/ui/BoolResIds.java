/*
 * Integer ids for boolean resources. Because is_tablet and is_tv are assigned in the static block,
 * unlike the others they are not compile-time constants.
 */
package app.ui;

public final class BoolResIds {

    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int is_tablet;
    public static final int is_tv;
    public static final int mtrl_btn_textappearance_all_caps = 2131034120;

    static {
        is_tablet = 2131034118;
        is_tv = 2131034119;
    }
}
