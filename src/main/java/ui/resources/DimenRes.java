/*
 * Groups resource identifiers as named int constants so code can refer to entries by name rather
 * than by number. Being static final primitives, the values are inlined by the compiler into any
 * class that reads them, so changing one here only takes effect in callers that are recompiled.
 */
package ui.resources;

public final class DimenRes {
    /**
     * Each value must equal the identifier assigned to the resource of that name; a mismatched
     * value makes a lookup resolve to a different entry or fail.
     */
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int app_bar_elevation_anim_duration = 2131427330;
    public static final int bottom_sheet_slide_duration = 2131427335;
    public static final int cancel_button_image_alpha = 2131427336;
    public static final int config_tooltipAnimTime = 2131427338;
    public static final int design_snackbar_text_max_lines = 2131427340;
    public static final int design_tab_indicator_anim_duration_ms = 2131427341;
    public static final int hide_password_duration = 2131427343;
    public static final int mtrl_badge_max_character_count = 2131427344;
    public static final int mtrl_btn_anim_delay_ms = 2131427345;
    public static final int mtrl_btn_anim_duration_ms = 2131427346;
    public static final int mtrl_calendar_header_orientation = 2131427347;
    public static final int mtrl_calendar_selection_text_lines = 2131427348;
    public static final int mtrl_calendar_year_selector_span = 2131427349;
    public static final int mtrl_card_anim_delay_ms = 2131427350;
    public static final int mtrl_card_anim_duration_ms = 2131427351;
    public static final int mtrl_chip_anim_duration = 2131427352;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427353;
    public static final int show_password_duration = 2131427354;
    public static final int status_bar_notification_info_maxnum = 2131427355;
}
