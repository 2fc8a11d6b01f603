package me.jessyan.armscomponent.commonres.xview;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通过EventBus向XView (web) 层发送消息. The event is a JSONObject with callback, code, msg and data.
 */
public class EventBusHelper {

    public static void sendMessage(String callback, int code, String msg, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("callback", callback);
            message.put("code", code);
            message.put("msg", msg);
            // With Android's JSONObject, a null data removes the key rather than storing a null.
            message.put("data", data);
        } catch (JSONException e) {
            // A failed put is only printed, and the event is still posted without that field.
            e.printStackTrace();
        }
        // Posted on the default bus, so every JSONObject subscriber there receives it.
        EventBus.getDefault().post(message);
    }
}
