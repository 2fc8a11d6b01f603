// Stand-in for the Meizu push channel (org.android.agoo.mezu): hands a received push on to the app's message handler.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizuPushReceiver extends BroadcastReceiver {
    /**
     * The extra that carries the push's JSON body.
     */
    public static final String EXTRA_BODY = "body";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            UMessage message = new UMessage(new JSONObject(intent.getStringExtra(EXTRA_BODY)));
            PushAgent.getInstance(context).getMessageHandler().handleMessage(context, message);
        } catch (JSONException e) {
            Log.e("MeizuPushReceiver", "not a push message", e);
        }
    }
}
