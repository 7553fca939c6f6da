/*
 * Holds named int constants in one class that has no behaviour and cannot be instantiated; code
 * refers to the names rather than to the numbers.
 */
package app.res;

public final class Strings {
	/**
	 * Because these are static final ints with constant initialisers, each value is copied into
	 * any class that uses it when that class is compiled. A changed value only reaches callers
	 * that are recompiled, and these names can serve as switch case labels.
	 */
	public static final int abc_action_bar_home_description = 2131755009;

	public static final int abc_action_bar_up_description = 2131755010;

	public static final int abc_action_menu_overflow_description = 2131755011;

	public static final int abc_action_mode_done = 2131755012;

	public static final int abc_activity_chooser_view_see_all = 2131755013;

	public static final int abc_activitychooserview_choose_application = 2131755014;

	public static final int abc_capital_off = 2131755015;

	public static final int abc_capital_on = 2131755016;

	public static final int abc_font_family_body_1_material = 2131755017;

	public static final int abc_font_family_body_2_material = 2131755018;

	public static final int abc_font_family_button_material = 2131755019;

	public static final int abc_font_family_caption_material = 2131755020;

	public static final int abc_font_family_display_1_material = 2131755021;

	public static final int abc_font_family_display_2_material = 2131755022;

	public static final int abc_font_family_display_3_material = 2131755023;

	public static final int abc_font_family_display_4_material = 2131755024;

	public static final int abc_font_family_headline_material = 2131755025;

	public static final int abc_font_family_menu_material = 2131755026;

	public static final int abc_font_family_subhead_material = 2131755027;

	public static final int abc_font_family_title_material = 2131755028;

	/**
	 * Values rise in field order but not by one throughout: abc_font_family_title_material is
	 * 2131755028 and abc_search_hint is 2131755039, a gap of 11, and later gaps follow. No code
	 * should derive one constant from another by adding an offset.
	 */
	public static final int abc_search_hint = 2131755039;

	public static final int abc_searchview_description_clear = 2131755040;

	public static final int abc_searchview_description_query = 2131755041;

	public static final int abc_searchview_description_search = 2131755042;

	public static final int abc_searchview_description_submit = 2131755043;

	public static final int abc_searchview_description_voice = 2131755044;

	public static final int abc_shareactionprovider_share_with = 2131755045;

	public static final int abc_shareactionprovider_share_with_application = 2131755046;

	public static final int abc_toolbar_collapse_description = 2131755047;

	public static final int app_name = 2131755054;

	public static final int fingerauth_dialog_description = 2131755135;

	public static final int fingerauth_dialog_hint = 2131755136;

	public static final int fingerauth_dialog_icon_description = 2131755137;

	public static final int fingerauth_dialog_not_recognized = 2131755138;

	public static final int fingerauth_dialog_success = 2131755139;

	public static final int search_menu_title = 2131755220;

	public static final int status_bar_notification_info_overflow = 2131755226;

	private Strings() {
	}
}
