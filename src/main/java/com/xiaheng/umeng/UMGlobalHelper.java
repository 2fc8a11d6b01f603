package com.xiaheng.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;

/**
 * 友盟统计: sets up statistics once per process; the app key and channel come from the manifest's meta-data.
 */
public class UMGlobalHelper {
    private static UMGlobalHelper mInstance;

    private UMGlobalHelper(Context context, boolean isLog) {
        UMConfigure.setLogEnabled(isLog);
        // The third argument is the push secret, left null here.
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /**
     * Only the first call's context and isLog take effect; later calls return the same instance
     * unchanged.
     */
    public static synchronized UMGlobalHelper getInstance(Context context, boolean isLog) {
        if (mInstance == null) {
            // The application context is held, so the singleton never keeps an Activity alive.
            mInstance = new UMGlobalHelper(context.getApplicationContext(), isLog);
        }
        return mInstance;
    }

    /**
     * 向web层发送消息, the same path as EventBusHelper.
     */
    public static void sendMessage(String callback, int code, String msg, JSONObject data) {
        EventBusHelper.sendMessage(callback, code, msg, data);
    }

    /**
     * A push without extras has a null map; it becomes an empty object.
     */
    public static JSONObject convertToJson(Map<String, ?> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
