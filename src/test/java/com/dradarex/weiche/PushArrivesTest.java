/*
 * Robolectric test that the push agent's message handler posts notification pushes, keeps at most
 * five of them and ignores custom pushes. A shown push is also reported on the default EventBus.
 * The test subscribes itself and collects those events in a list.
 */
package com.dradarex.weiche;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push that arrives is shown as a notification and reported on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class PushArrivesTest {
    /**
     * Filled by onEvent; EventBus delivers on the posting thread by default, so events are there
     * as soon as handleMessage returns.
     */
    final List<JSONObject> events = new ArrayList<>();

    @Subscribe
    public void onEvent(JSONObject event) {
        events.add(event);
    }

    static JSONObject pushJson(String displayType, String title) throws Exception {
        // A message of the given display type whose body carries a title, text, ticker and the
        // go_app open action.
        return new JSONObject().put("msg_id", "uLa0000150000000000001").put("display_type", displayType).put("body",
                new JSONObject().put("title", title).put("text", "text").put("ticker", "ticker").put("after_open", "go_app"));
    }

    static UMessage push(String displayType, String title) throws Exception {
        // Adds an extra map with page=news, which the handler reports as the event's data.
        return new UMessage(pushJson(displayType, title).put("extra", new JSONObject().put("page", "news")));
    }

    @Test
    public void pushIsShownUpToFiveAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.serveBinds(app);
        Host.waitFor(() -> MessageSharedPrefs.getInstance(app).getDisplayNotificationNumber() == 5);
        // Registered before the first push so that its event is collected.
        EventBus.getDefault().register(this);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, push("notification", "first"));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("first", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ticker", shown.tickerText.toString());
        // Both a tap intent and a dismiss intent are attached to the notification.
        assertNotNull(shown.contentIntent);
        assertNotNull(shown.deleteIntent);
        // The first push is reported with callback ComponentPushNotification and its extras as
        // data.
        assertEquals("ComponentPushNotification", events.get(0).getString("callback"));
        assertEquals("news", events.get(0).getJSONObject("data").getString("page"));

        // Pushes 2 to 5 and one without extras make six in all; with the limit of 5, only five
        // stay and the oldest, first, is gone.
        for (int i = 2; i <= 5; i++) {
            PushAgent.getInstance(app).getMessageHandler().handleMessage(app, push("notification", "push " + i));
        }
        // a push with no extras
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(pushJson("notification", "push 6")));
        assertEquals(5, notifications.size());
        for (Notification notification : notifications.getAllNotifications()) {
            assertNotEquals("first", notification.extras.getString(Notification.EXTRA_TITLE));
        }

        // A custom display type posts no notification, so the count stays at 5.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, push("custom", "custom"));
        assertEquals(5, notifications.size());
    }
}
