// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler): the app-wide handler of errors in Rx streams; it logs them.
package me.jessyan.rxerrorhandler.core;

import android.util.Log;

public class RxErrorHandler {
    private static final String TAG = "RxErrorHandler";

    public void handleError(Throwable t) {
        Log.e(TAG, "error in an Rx stream", t);
    }
}
