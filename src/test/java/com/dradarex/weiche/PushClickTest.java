/*
 * Checks that tapping the notification of a handled push starts MainActivity, and that
 * MainActivity posts a click report as a JSONObject on the default EventBus. It checks this both
 * when the activity is created with the tap's intent and when the same intent arrives again
 * through onNewIntent. The test instance subscribes itself and collects every posted JSONObject
 * into events. It registers only after the push has been handled, so nothing posted while the
 * notification is built is recorded.
 */
package com.dradarex.weiche;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a push's notification opens MainActivity, which reports the push on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    final List<JSONObject> events = new ArrayList<>();

    @Subscribe
    public void onEvent(JSONObject event) {
        events.add(event);
    }

    /**
     * Both reports must carry the same envelope: the callback name, code 0 and the message text,
     * and in data push type 1, the same callback name and the payload whose page is "news", the
     * page given to PushArrivesTest.push.
     */
    private void assertClickReported(JSONObject event) throws Exception {
        assertEquals("ComponentPushNotificationOnClick", event.getString("callback"));
        assertEquals(0, event.getInt("code"));
        assertEquals("推送点击", event.getString("msg"));
        JSONObject data = event.getJSONObject("data");
        assertEquals(1, data.getInt("pushType"));
        assertEquals("ComponentPushNotificationOnClick", data.getString("callback"));
        assertEquals("news", data.getJSONObject("pushData").getString("page"));
    }

    @Test
    public void tapOpensMainActivityWithThePush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.serveBinds(app);
        // Waits until the push SDK's stored display-notification count reads 5 before any push is
        // handled.
        Host.waitFor(() -> MessageSharedPrefs.getInstance(app).getDisplayNotificationNumber() == 5);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        // Hands the push straight to the SDK's message handler, which must leave a notification;
        // the next statement takes the first active one and fires its tap intent.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, PushArrivesTest.push("notification", "news"));
        EventBus.getDefault().register(this);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0]
                .getNotification().contentIntent.send();
        // Robolectric does not launch a started activity; it only records the intent, so the test
        // waits for the queue to have an entry, then takes it.
        ShadowApplication shadow = shadowOf(app);
        Host.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent open = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // MainActivity is built by hand from the recorded intent; setup runs create, start and
        // resume, during which the first report must be posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        assertClickReported(events.get(0));
        // Redelivering the same intent must post a second, identical report, giving exactly two
        // events.
        main.newIntent(open);
        assertEquals(2, events.size());
        assertClickReported(events.get(1));
    }
}
