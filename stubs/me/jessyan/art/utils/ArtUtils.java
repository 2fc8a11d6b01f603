// Stand-in for MVPArt (me.jessyan.art): reaches the app component from any context.
package me.jessyan.art.utils;

import android.content.Context;

import me.jessyan.art.base.AppComponent;
import me.jessyan.art.base.BaseApplication;

public class ArtUtils {
    public static AppComponent obtainAppComponentFromContext(Context context) {
        return ((BaseApplication) context.getApplicationContext()).getAppComponent();
    }
}
