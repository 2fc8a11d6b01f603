/*
 * Robolectric tests of NotificationUtils against the shadow notification manager. They cover
 * posting with builder options, building without posting, clearing, counting the notifications on
 * a channel and deleting empty channels. Each result is read back through the shadow.
 */
package com.dradarex.weiche;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotificationUtils posts, builds, counts and clears notifications and their channels.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ShadowNotificationManager shadow;

    @Before
    public void setUp() {
        // Binds are served as in the other tests, because the app's start also brings up the push
        // SDK here.
        Host.serveBinds(app);
        shadow = shadowOf(manager);
    }

    @Test
    public void sendNotificationPostsOnTheDefaultChannelWithItsOptions() {
        // Ticker, ongoing and two extra flags are set before the single sendNotification call that
        // posts id 1.
        new NotificationUtils(app).setTicker("ticker").setOngoing(true)
                .setFlags(Notification.FLAG_NO_CLEAR, Notification.FLAG_INSISTENT)
                .sendNotification(1, "title", "text", R.drawable.main_ic_launcher);

        Notification posted = shadow.getNotification(1);
        assertEquals(NotificationUtils.CHANNEL_ID, posted.getChannelId());
        assertEquals("title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ticker", posted.tickerText.toString());
        // Masking with the four expected bits checks that each one is set and ignores any others.
        // FLAG_ONGOING_EVENT comes from setOngoing, and FLAG_AUTO_CANCEL is expected even though
        // the test never sets it.
        int flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        assertEquals(flags, posted.flags & flags);
    }

    @Test
    public void getNotificationOnlyBuildsAndTheOthersPostOrClear() {
        NotificationUtils utils = new NotificationUtils(app);
        Notification built = utils.getNotification("built", "text", R.drawable.main_ic_launcher);
        assertEquals("built", built.extras.getString(Notification.EXTRA_TITLE));
        // getNotification hands back a built notification and posts nothing.
        assertEquals(0, shadow.size());

        utils.sendNotificationCompat(2, "compat", "text", R.drawable.main_ic_launcher);
        // The compat path posts on the same default channel.
        assertEquals(NotificationUtils.CHANNEL_ID, shadow.getNotification(2).getChannelId());
        // clearNotification removes every posted notification, id 2 included.
        utils.clearNotification();
        assertEquals(0, shadow.size());
    }

    @Test
    public void channelsAreCountedAndTheEmptyOnesDeleted() {
        new NotificationUtils(app).sendNotification(1, "title", "text", R.drawable.main_ic_launcher);
        manager.createNotificationChannel(new NotificationChannel("empty", "Empty", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("current", "Current", NotificationManager.IMPORTANCE_DEFAULT));

        // One posted notification on the default channel counts 1, and a channel with none counts
        // 0. A null manager or an empty channel id gives -1.
        assertEquals(1, NotificationUtils.getNotificationNumbers(manager, NotificationUtils.CHANNEL_ID));
        assertEquals(0, NotificationUtils.getNotificationNumbers(manager, "empty"));
        assertEquals(-1, NotificationUtils.getNotificationNumbers(null, "empty"));
        assertEquals(-1, NotificationUtils.getNotificationNumbers(manager, ""));

        // Channels with no notifications are deleted, except the one named here. The default
        // channel stays because it has one, current stays because it is named, and empty is
        // removed.
        NotificationUtils.deleteNoNumberNotification(manager, "current");
        List<String> left = new ArrayList<>();
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            left.add(channel.getId());
        }
        assertTrue(left.toString(), left.contains(NotificationUtils.CHANNEL_ID) && left.contains("current") && !left.contains("empty"));
    }
}
