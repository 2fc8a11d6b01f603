// Stand-in for MVPArt (me.jessyan.art): asks for runtime permissions and reports the outcome.
package me.jessyan.art.utils;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class PermissionUtil {

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    public static void requestPermission(final RequestPermission requestPermission, RxPermissions rxPermissions,
                                         RxErrorHandler errorHandler, String... permissions) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                needRequest.add(permission);
            }
        }
        if (needRequest.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
            return;
        }
        rxPermissions.requestEach(needRequest.toArray(new String[0]))
                .buffer(needRequest.size())
                .subscribe(answers -> {
                    List<String> denied = new ArrayList<>();
                    List<String> neverAskAgain = new ArrayList<>();
                    for (Permission answer : answers) {
                        if (!answer.granted) {
                            denied.add(answer.name);
                            if (!answer.shouldShowRequestPermissionRationale) {
                                neverAskAgain.add(answer.name);
                            }
                        }
                    }
                    // This stub fires only one callback, and never-ask-again wins. MVPArt reports
                    // plain denials and never-ask-again ones through separate callbacks, and can
                    // call both.
                    if (!neverAskAgain.isEmpty()) {
                        requestPermission.onRequestPermissionFailureWithAskNeverAgain(neverAskAgain);
                    } else if (!denied.isEmpty()) {
                        requestPermission.onRequestPermissionFailure(denied);
                    } else {
                        requestPermission.onRequestPermissionSuccess();
                    }
                }, errorHandler::handleError);
    }
}
