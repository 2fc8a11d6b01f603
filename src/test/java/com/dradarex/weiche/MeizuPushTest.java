/*
 * Robolectric test that a notification push, broadcast with the vendor channel's push action, is
 * received and posted with its title.
 */
package com.dradarex.weiche;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.umeng.message.MessageSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push that comes over the Meizu channel reaches MeizuReceiverPush and is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MeizuPushTest {

    @Test
    public void meizuPushIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.serveBinds(app);
        // Waits for the push setup to finish, signalled by its stored display limit of 5, before
        // sending.
        Host.waitFor(() -> MessageSharedPrefs.getInstance(app).getDisplayNotificationNumber() == 5);

        // The body extra carries the raw JSON of a notification push built by
        // PushArrivesTest.push, with the title checked below.
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("body",
                PushArrivesTest.push("notification", "meizu").getRaw().toString()));
        // Draining the main looper delivers the broadcast and lets the notification be posted
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("meizu", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
