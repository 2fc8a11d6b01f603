/*
 * Wraps a Context to build and post notifications through a small fluent option set. On API 26 and
 * above the constructor registers the "default" channel, and builds use the platform
 * Notification.Builder on that channel; below that level they use NotificationCompat.Builder.
 * Every setter stores a value on the instance that both builders read, so options persist across
 * later builds until changed. Flags given to setFlags are OR-ed into each built notification after
 * the builder runs. The two static helpers count the app's active notifications per channel and
 * delete other channels that have none.
 */
package com.dradarex.weiche;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

public class NotificationUtils extends ContextWrapper {
    /**
     * Public so callers can target the channel the constructor registers on API 26 and above.
     */
    public static final String CHANNEL_ID = "default";
    private final static String TAG = "UMLog";

    private static final String CHANNEL_NAME = "Default_Channel";
    private NotificationManager mManager;
    private boolean ongoing = false;
    private RemoteViews remoteViews = null;
    private PendingIntent intent = null;
    private String ticker = "";
    private int priority = Notification.PRIORITY_DEFAULT;
    private boolean onlyAlertOnce = false;
    /**
     * Zero means unset, and the builder keeps its own timestamp.
     */
    private long when = 0;
    private Uri sound = null;
    private int defaults = 0;
    private long[] pattern = null;
    //通知标识
    private int[] flags;

    public NotificationUtils(Context context) {
        super(context);
        // On API 26 and above, a channel must exist before anything is posted on it, so it is
        // registered once here rather than on each build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // 是否允许对此重要级别通知的通知设置remind
        boolean canBypassDnd = channel.canBypassDnd();
        // 指定该频道是否应显示屏幕上使用通知光。
        channel.enableLights(true);
        // 设置通知应该在屏幕上显示多少。
        /*
         * 可用的值
         * VISIBILITY_PRIVATE 通知显示在所有锁屏,但其内容都是隐藏的。
         * VISIBILITY_PUBLIC 通知的全部内容显示在锁屏。
         * VISIBILITY_SECRET 这个通知是完全隐藏在锁屏
         */
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        // 设置此频道中LED灯光,支持该指标
        channel.setLightColor(Color.RED);
        // 返回一个代表是否这个渠道上的通知应该设置一个角标的表径向。
        boolean canShowBadge = channel.canShowBadge();
        // 设置通道是否应该振动
        channel.enableVibration(true);
        // 返回任何这个频道应该用它到通知音频的属性。
        AudioAttributes soundAttributes = channel.getAudioAttributes();
        // 返回代表这个频道
        // 属于一个用户可见组的小组的Id。
        String group = channel.getGroup();
        // 设置该通道是否无视请勿打扰的状态
        channel.setBypassDnd(true);

        // 设置消息震动周期
        channel.setVibrationPattern(new long[]{100, 100, 200});
        // 返回一个代表该通道是否能闪光或使LED闪光的指标。
        boolean shouldShowLights = channel.shouldShowLights();
        // Registering an id that already exists keeps that channel's stored sound, vibration,
        // light and lock-screen settings, so the settings above reach only devices where the
        // channel is new or was deleted.
        getManager().createNotificationChannel(channel);
    }

    public NotificationManager getManager() {
        // Fetched on first use and cached for the life of this wrapper.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public void clearNotification() {
        // Cancels every notification this app has posted, not only those built through this class.
        getManager().cancelAll();
    }

    public Notification getNotification(String contentTitle, String contentText, int smallIcon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getChannelNotification(contentTitle, contentText, smallIcon);
            // On API 26 and above, the platform builder is used.
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = getNotificationCompat(contentTitle, contentText, smallIcon);
            notification = builder.build();
        }
        // Extra flags are OR-ed in on top of the builder's own; starting from auto-cancel (16),
        // setFlags(FLAG_ONGOING_EVENT, FLAG_NO_CLEAR), which are 2 and 32, gives 50.
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }

        return notification;
    }

    /**
     * Same build path as getNotification, then posts under id; posting again with an id that is
     * still shown replaces that notification.
     */
    public void sendNotification(int id, String contentTitle, String contentText, int smallIcon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getChannelNotification(contentTitle, contentText, smallIcon);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = getNotificationCompat(contentTitle, contentText, smallIcon);
            notification = builder.build();
        }
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        getManager().notify(id, notification);
    }

    /**
     * Always uses the compat builder, whatever the API level.
     */
    public void sendNotificationCompat(int id, String contentTitle, String contentText, int smallIcon) {
        Notification notification;
        NotificationCompat.Builder builder = getNotificationCompat(contentTitle, contentText, smallIcon);
        notification = builder.build();
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        getManager().notify(id, notification);
    }

    /**
     * Mirrors getChannelNotification option by option; an option added to one must be added to the
     * other, or it will apply on only one side of the API 26 split.
     */
    private NotificationCompat.Builder getNotificationCompat(String contentTitle, String contentText, int smallIcon) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, even the compat builder is bound to CHANNEL_ID, so both paths
            // post on the same channel.
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        // Priority affects display only below API 26; from 26 on, the channel's importance
        // governs.
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(smallIcon)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setOngoing(ongoing);
        if (remoteViews != null)
            builder.setContent(remoteViews);
        if (intent != null)
            builder.setContentIntent(intent);
        // Optional values are applied only when they differ from their unset markers: an empty
        // ticker, a zero when, a null sound, zero defaults and a null pattern.
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        if (pattern != null) {
            builder.setVibrate(pattern);
        }
        // Auto-cancel is set on every build and cannot be turned off through this class.
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * On API 26 and above, the channel's sound, vibration and importance take precedence over the
     * sound, defaults, vibrate and priority values set here.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(String contentTitle, String contentText, int smallIcon) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(smallIcon)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(true);
        if (remoteViews != null)
            builder.setContent(remoteViews);
        if (intent != null)
            builder.setContentIntent(intent);
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        if (pattern != null) {
            builder.setVibrate(pattern);
        }
        return builder;
    }

    /**
     * Each setter stores its value on this instance and returns it for chaining; the value applies
     * to every later build until set again.
     */
    public NotificationUtils setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotificationUtils setContent(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    /**
     * Null or empty leaves the ticker off, since builds skip it.
     */
    public NotificationUtils setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationUtils setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    /**
     * Passing 0 restores the builder's own timestamp.
     */
    public NotificationUtils setWhen(long when) {
        this.when = when;
        return this;
    }

    public NotificationUtils setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    /**
     * Takes Notification.DEFAULT_* bits; 0 means none are applied.
     */
    public NotificationUtils setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    /**
     * The array is kept by reference, so changing it afterwards changes later builds.
     */
    public NotificationUtils setVibrate(long[] pattern) {
        this.pattern = pattern;
        return this;
    }

    /**
     * With no arguments the array is empty and no extra flags are added; the array is stored by
     * reference.
     */
    public NotificationUtils setFlags(int... flags) {
        this.flags = flags;
        return this;
    }

    /**
     * 删除没有通知数字的channel
     *
     * @param nm
     * @param currentChannelId
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteNoNumberNotification(NotificationManager nm, String currentChannelId) {
        List<NotificationChannel> channels = nm.getNotificationChannels();
        if (channels == null || channels.size() < 1) {
            return;
        }

        // Every channel other than currentChannelId with no active notification is deleted, this
        // class's own "default" channel included; with current "upush_default", an idle "default"
        // channel is removed until a later constructor on API 26 and above registers it again.
        for (NotificationChannel channel : channels) {
            if (channel.getId() != null && !channel.getId().equals(currentChannelId)) {
                int notificationNumber = getNotificationNumbers(nm, channel.getId());
                LogUtils.i(TAG, "notificationNumbers: " + notificationNumber + " channelId:" + channel.getId());
                // A count of -1, returned for an empty id, is not zero, so such a channel is kept.
                if (notificationNumber == 0) {
                    LogUtils.i(TAG, "deleteNoNumberNotification: " + channel.getId());
                    nm.deleteNotificationChannel(channel.getId());
                }
            }
        }
    }

    /**
     * 根据渠道id获取通知数量
     *
     * @param nm
     * @param channelId
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static int getNotificationNumbers(NotificationManager nm, String channelId) {
        // -1 marks bad input, keeping it distinct from a real count of zero.
        if (nm == null || TextUtils.isEmpty(channelId)) {
            return -1;
        }

        int notificationNumbers = 0;
        // Only this app's currently shown notifications are returned, and each is matched by its
        // channel id.
        StatusBarNotification[] notifications = nm.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            Notification n = notification.getNotification();
            if (n != null && channelId.equals(n.getChannelId())) {
                notificationNumbers++;
            }
        }
        return notificationNumbers;
    }


}
