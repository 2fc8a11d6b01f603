// Stand-in for MVPArt (me.jessyan.art): the app-wide objects that BaseApplication hands out.
package me.jessyan.art.base;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class AppComponent {
    private final RxErrorHandler mRxErrorHandler = new RxErrorHandler();

    public RxErrorHandler rxErrorHandler() {
        return mRxErrorHandler;
    }
}
