/*
 * Holds integer identifiers as public static final fields. The three appkit_force_upgrade fields
 * are assigned in the static block, so unlike the others they are not compile-time constants and
 * are read at run time instead of being inlined.
 */
package app.resources2;

public final class StringResources {

    public static final int appkit_force_upgrade_title;
    public static final int appkit_force_upgrade_text;
    public static final int appkit_force_upgrade_button;
    public static final int status_bar_notification_info_overflow = 2131821072;
    public static final int notice_heading = 2131820955;
    public static final int lorem_apache = 2131820889;
    public static final int attribution_header = 2131820579;
    public static final int title_attribution_dialog = 2131821080;

    static {
        appkit_force_upgrade_title = 2131820576;
        appkit_force_upgrade_text = 2131820575;
        appkit_force_upgrade_button = 2131820574;
    }
}
