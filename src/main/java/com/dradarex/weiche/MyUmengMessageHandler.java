/*
 * Builds and posts a status-bar notification for an incoming push message on API 26 and above, and
 * keeps the number shown within a limit. dealWithNotificationMessageCustom first defers messages
 * whose remote resources are not yet downloaded. It then compares a slice of the message id with
 * the last stored id to judge whether the message is newer, and builds a notification, either the
 * superclass's or a channel-based default. It attaches click, dismiss and sound settings and
 * passes the result to showNotification, which posts the notification, queues it while evicting
 * the oldest entries, or only records the message as dismissed. The notificationId field is
 * written by the first method and read by the second, so they must run in that order on the same
 * instance.
 */
package com.dradarex.weiche;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.commonsdk.debug.UMLog;
import com.umeng.message.MessageNotificationQueue;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.common.c;
import com.umeng.message.entity.UMessage;
import com.umeng.message.entity.UNotificationItem;
import com.umeng.message.proguard.h;

import java.util.Date;
import java.util.Random;

public class MyUmengMessageHandler extends UmengMessageHandler {

    /**
     * Used as the log tag for the raw-message trace at the start of each message.
     */
    private final static String className = MyUmengMessageHandler.class.getName();

    private static Date startDate;

    private static String defaultMsgId = "9999999999999";

    private static boolean notificationShown = false;

    private final static String weiche = "weiche";

    private final static String DEFAULT_CHANNEL_ID = "upush_default";

    private final static String DEFAULT_CHANNEL_NAME = "Default";

    private final static String DEFAULT_LARGE_ICON_RES = "umeng_push_notification_default_large_icon";
    private final static String DEFAULT_SMALL_ICON_RES = "umeng_push_notification_default_small_icon";
    private final static String DEFAULT_SOUND_RES = "umeng_push_notification_default_sound";
    private final static String WEICHE_SOUND_RES = "umeng_push_notification_sound_weiche";

    private static int maxQueueSize = 64;

    private UMessage pendingMessage = null;

    /**
     * Set once per message just before showNotification runs, then used both as the notify id and
     * as the id stored in the notification queue, so a later eviction can cancel exactly that
     * notification.
     */
    private int notificationId;

    /**
     * Needs API 26 because it creates a NotificationChannel directly; it returns without posting
     * when resources are still being downloaded or no small icon is available.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void dealWithNotificationMessageCustom(Context context, UMessage uMessage) {
        UMLog.mutlInfo(className, 2, "notify: " + uMessage.getRaw().toString());
        // When the message needs remote resources not yet recorded as downloaded and the download
        // service starts, nothing is shown on this pass; if the service does not start, processing
        // continues without waiting.
        if (uMessage.hasResourceFromInternet() && !MessageSharedPrefs.getInstance(context).hasMessageResourceDownloaded(uMessage.msg_id) && this.startDownloadResourceService(context, uMessage)) {
            return;
        }

        String lastTimeStamp = MessageSharedPrefs.getInstance(context).getLastMessageMsgID();
        // Any non-empty stored id is sliced from index 7 up to 20, so it must be at least 20
        // characters long; an empty value means there was no earlier message and lets this one
        // through.
        lastTimeStamp = "".equals(lastTimeStamp) ? "" : lastTimeStamp.substring(7, 20);

        String currentTimeStamp = defaultMsgId;
        // Only ids of exactly 22 characters starting with "u" are stored and sliced; any other id,
        // null included, keeps the default of thirteen nines, which as text sorts at or after any
        // 13-digit slice, so such messages count as new.
        if (uMessage.msg_id != null && 22 == uMessage.msg_id.length() && uMessage.msg_id.startsWith("u")) {
            MessageSharedPrefs.getInstance(context).setLastMessageMsgID(uMessage.msg_id);
            currentTimeStamp = uMessage.msg_id.substring(7, 20);
        }

        // The slices are compared as text: "0000000000012" against a stored "0000000000011" gives
        // a positive result and counts as new, while an older slice lets showNotification drop the
        // message when only one notification may be displayed.
        boolean showNotification = "".equals(lastTimeStamp) || currentTimeStamp.compareToIgnoreCase(lastTimeStamp) >= 0;

        // Clears the download record for this id now that the resource check above is done.
        MessageSharedPrefs.getInstance(context).removeMessageResouceRecord(uMessage.msg_id);

        // A non-null result from getNotification is used as built; only null triggers the
        // channel-based default below.
        Notification statusBarNotification = this.getNotification(context, uMessage);
        if (statusBarNotification == null) {
            // A message with a custom sound goes to a separate channel id, because a channel's
            // sound is fixed once the channel is registered.
            String channelId = TextUtils.isEmpty(uMessage.sound) ? DEFAULT_CHANNEL_ID : WEICHE_SOUND_RES;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, this.getChannelName(context), NotificationManager.IMPORTANCE_HIGH);
            if (!TextUtils.isEmpty(uMessage.sound)) {
                Uri soundUri = this.getSound(context, uMessage);
                if (soundUri != null) {
                    notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel registration is skipped if the service is unavailable; the builder still
            // uses the channel id.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            if (!TextUtils.isEmpty(uMessage.expand_image) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(this.getExpandImage(context, uMessage));
                builder.setStyle(bigPictureStyle);
            }

            if (!TextUtils.isEmpty(uMessage.bar_image)) {
                int smallIcon = this.getSmallIconId(context, uMessage);
                // A negative small-icon id means no usable icon, and the method returns without
                // posting anything.
                if (smallIcon < 0) {
                    return;
                }

                // With a bar image, a custom RemoteViews layout holding that bitmap takes the
                // place of the title and text.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), c.a(context).e("upush_bar_image_notification"));
                remoteViews.setImageViewBitmap(c.a(context).b("notification_bar_image"), this.getBarImage(context, uMessage));
                builder.setContent(remoteViews).setSmallIcon(smallIcon).setTicker(uMessage.ticker).setAutoCancel(true);
            } else {
                if (!this.applyIcons(context, builder, uMessage)) {
                    return;
                }

                builder.setContentTitle(uMessage.title).setContentText(uMessage.text).setTicker(uMessage.ticker).setAutoCancel(true);
            }

            statusBarNotification = builder.getNotification();
        }

        // A fresh random int per message, so a new message does not reuse an earlier
        // notification's id unless two draws collide.
        this.notificationId = (new Random(System.nanoTime())).nextInt();
        PendingIntent clickPendingIntent = this.getClickPendingIntent(context, uMessage);
        statusBarNotification.deleteIntent = this.getDismissPendingIntent(context, uMessage);
        statusBarNotification.contentIntent = clickPendingIntent;

        // Sound defaults are applied only when the message names no sound.
        if (TextUtils.isEmpty(uMessage.sound)) {
            int defaults = this.getNotificationDefaults(context, uMessage);
            if ((defaults & Notification.DEFAULT_SOUND) != 0) {
                Uri uri = this.getSound(context, uMessage);
                if (uri != null) {
                    statusBarNotification.sound = this.getSound(context, uMessage);
                }

                if (uri != null) {
                    // XOR clears the sound bit, which is known to be set here; for example,
                    // defaults 7 (sound 1, vibrate 2, lights 4) with a sound URI become 6, so the
                    // explicit URI plays instead of the system default sound.
                    defaults = defaults ^ Notification.DEFAULT_SOUND;
                }
            }

            statusBarNotification.defaults = defaults;
        }

        this.showNotification(context, statusBarNotification, showNotification, uMessage);
    }

    /**
     * 获取通知渠道名称
     *
     * @param context
     */
    private String getChannelName(Context context) {
        String name = PushAgent.getInstance(context).getNotificationChannelName();
        // Falls back to "Default" when the push agent's channel name is null or empty.
        if (TextUtils.isEmpty(name)) {
            name = DEFAULT_CHANNEL_NAME;
        }
        return name;
    }

    private boolean applyIcons(Context context, NotificationCompat.Builder builder, UMessage message) {
        // Returns false and leaves the builder untouched when the small-icon id is negative; the
        // large icon is fetched either way.
        int smallIconId = this.getSmallIconId(context, message);
        Bitmap largeIcon = this.getLargeIcon(context, message);
        if (smallIconId < 0) {
            return false;
        } else {
            builder.setSmallIcon(smallIconId);
            builder.setLargeIcon(largeIcon);
            return true;
        }
    }

    private void showNotification(Context context, Notification notification, boolean showNotification, UMessage uMessage) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notifyId = this.notificationId;
            // The message is posted or queued when h.c or h.b returns false, or when foreground
            // display is enabled; otherwise it is only tracked as dismissed and never shown.
            if (!h.c(context) || !h.b(context) || PushAgent.getInstance(context).getNotificationOnForeground()) {
                // With a limit of one displayed notification, a message judged older than the last
                // one is tracked as dismissed instead of replacing the visible one.
                if (MessageSharedPrefs.getInstance(context).getDisplayNotificationNumber() == 1 && !showNotification) {
                    UTrack.getInstance(context).setClearPrevMessage(false);
                    UTrack.getInstance(context).trackMsgDismissed(uMessage);
                } else {
                    // A limit of zero or less means no cap: the item is queued and posted without
                    // evicting anything.
                    if (MessageSharedPrefs.getInstance(context).getDisplayNotificationNumber() <= 0) {
                        MessageNotificationQueue.getInstance().addLast(new UNotificationItem(notifyId, uMessage));
                    } else {
                        // Evicts the oldest entries until there is room; for example, a limit of 3
                        // with 3 queued cancels and dismiss-tracks one, leaving 2, and adding this
                        // message brings the queue back to 3.
                        while (MessageNotificationQueue.getInstance().size() >= MessageSharedPrefs.getInstance(context).getDisplayNotificationNumber()) {
                            UNotificationItem firstNotificationItem = MessageNotificationQueue.getInstance().pollFirst();
                            nm.cancel(firstNotificationItem.id);
                            UTrack.getInstance(context).setClearPrevMessage(false);
                            UTrack.getInstance(context).trackMsgDismissed(firstNotificationItem.message);
                        }

                        MessageNotificationQueue.getInstance().addLast(new UNotificationItem(notifyId, uMessage));
                    }

                    nm.notify(notifyId, notification);
                }
            } else {
                UTrack.getInstance(context).setClearPrevMessage(false);
                UTrack.getInstance(context).trackMsgDismissed(uMessage);
            }
        } catch (Exception e) {
            // Any failure, such as a null NotificationManager, is printed and swallowed, so the
            // message is simply not shown.
            e.printStackTrace();
        }

    }
}
