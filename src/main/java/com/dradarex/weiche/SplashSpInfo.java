/*
 * Holds splash-screen settings in a process-wide singleton and persists each value through SPUtils
 * in the AppSpConfig.SP_APP_DATA store under the SPLASH_* keys. Setters write both the store and a
 * field. Getters read the cached link and image URL first and fall back to the store, while the id
 * and time are read from the store on every call.
 */
package com.dradarex.weiche;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

/**
 * 闪屏页数据
 */
public class SplashSpInfo {

    public static final String SPLASH_APPLICATION_ID = "applicationId";
    public static final String SPLASH_ID = "splashId";
    public static final String SPLASH_TIME = "splashTime";
    public static final String SPLASH_LINK = "splashLink";
    public static final String SPLASH_IMAGE_URL = "splashImageUrl";

    private static volatile SplashSpInfo mSplashInfo;

    private int splashId = 0;
    private int splashTime = 5;
    private String splashLink;
    private String splashImageUrl;

    private boolean isAdvertising = false;

    public static SplashSpInfo getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (mSplashInfo == null) {
            synchronized (SplashSpInfo.class) {
                if (mSplashInfo == null) {
                    mSplashInfo = new SplashSpInfo();
                }
            }
        }
        return mSplashInfo;
    }

    public boolean isAdvertising() {
        // Recomputed on each call, and true only when both the image URL and the link are
        // non-empty.
        isAdvertising = !TextUtils.isEmpty(getSplashImageUrl()) && !TextUtils.isEmpty(getSplashLink());
        return isAdvertising;
    }


    public int getSplashId() {
        splashId = SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(SPLASH_ID);
        return splashId;
    }

    public SplashSpInfo setSplashId(int splashId) {
        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).put(SPLASH_ID, splashId);
        this.splashId = splashId;
        return this;
    }

    public int getSplashTime() {
        // A stored time below 3 falls back to the field, which is 5 until setSplashTime runs; for
        // example, a stored 2 returns 5.
        return SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(SPLASH_TIME) < 3 ? splashTime : SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(SPLASH_TIME);
    }

    public SplashSpInfo setSplashTime(int splashTime) {
        // Values below 3 are raised to 3, so setSplashTime(1) stores 3 and later reads return 3.
        if (splashTime < 3) splashTime = 3;
        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).put(SPLASH_TIME, splashTime);
        this.splashTime = splashTime;
        return this;
    }

    public String getSplashLink() {
        // A non-empty cached link wins over the store; an empty or null one falls back to the
        // stored value.
        return TextUtils.isEmpty(splashLink) ? SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getString(SPLASH_LINK) : splashLink;
    }

    /**
     * 设置splash跳转链接
     *
     * @param splashLink
     * @return
     */
    public SplashSpInfo setSplashLink(String splashLink) {
        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).put(SPLASH_LINK, splashLink);
        this.splashLink = splashLink;
        return this;
    }

    public String getSplashImageUrl() {
        return TextUtils.isEmpty(splashImageUrl) ? SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getString(SPLASH_IMAGE_URL, "") : splashImageUrl;
    }

    public SplashSpInfo setSplashImageUrl(String splashImageUrl) {
        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).put(SPLASH_IMAGE_URL, splashImageUrl);
        this.splashImageUrl = splashImageUrl;
        return this;
    }

    public void clear() {
        // Clears the whole "sp_app_data" store, not just the splash keys, and the cached link and
        // image URL.
        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).clear();
        // splashTime keeps its value, so it stays the fallback that getSplashTime returns.
        splashLink = null;
        splashImageUrl = null;
    }
}
