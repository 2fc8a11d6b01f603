// Stand-in for the CC component bus (com.billy.cc): opens an activity with a call's params and reads them there.
package com.billy.cc.core.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CCUtil {
    private static final String EXTRA_PARAMS = "cc_params";

    public static void navigateTo(CC cc, Class<? extends Activity> activityClass) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_PARAMS, new HashMap<>(cc.getParams()));
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getNavigateParam(Activity activity, String key, T defaultValue) {
        Serializable params = activity.getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params instanceof Map && ((Map<String, Object>) params).containsKey(key)) {
            return (T) ((Map<String, Object>) params).get(key);
        }
        return defaultValue;
    }
}
