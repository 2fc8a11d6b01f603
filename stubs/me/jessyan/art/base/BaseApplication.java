// Stand-in for MVPArt (me.jessyan.art): the application base that holds the one app component.
package me.jessyan.art.base;

import android.app.Application;

public class BaseApplication extends Application {
    private AppComponent mAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppComponent = new AppComponent();
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }
}
