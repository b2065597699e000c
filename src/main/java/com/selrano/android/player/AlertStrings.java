/*
 * Named int constants for alert messages and alert titles (error, info, warning), kept in a final
 * class so callers read them as static fields.
 */
package com.selrano.android.player;

public final class AlertStrings {
    public static final int alert_error_open = 2131689510;
    public static final int alert_fatal_error = 2131689511;
    public static final int alert_sleep = 2131689522;
    public static final int alert_title_error = 2131689523;
    public static final int alert_title_info = 2131689524;
    public static final int alert_title_warning = 2131689525;
    public static final int alert_unsupported_sub = 2131689526;
}
