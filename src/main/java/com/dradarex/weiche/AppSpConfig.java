/*
 * Key names for the sp_app_data preference store; the screen, manufacturer and splash keys are
 * also POST field names in MainPresenter.getAdvertising.
 */
package com.dradarex.weiche;

public class AppSpConfig {
    public static final String SP_APP_DATA = "sp_app_data";

    public static final String SP_SCREEN_WIDTH = "screenImageWidth";
    public static final String SP_SCREEN_HEIGHT = "screenImageHeight";

    public static final String SP_MANUFACTURER = "manufacturer";

    public static final String SP_SPLASH_WIDTH = "splashImageWidth";
    public static final String SP_SPLASH_HEIGHT = "splashImageHeight";
}
