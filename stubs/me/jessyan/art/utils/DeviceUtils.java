// Stand-in for MVPArt (me.jessyan.art): the screen size from the display metrics.
package me.jessyan.art.utils;

import android.content.Context;

public class DeviceUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
