/*
 * Talks back to the view only by setting what and obj on a Message and handing it to its target.
 * requestPermission answers with 0, 1 or 2, and showImage sends 3 when the countdown starts, 4 on
 * each tick and 5 through toMain at the end. getAdvertising posts device data and stored splash
 * data to the splash URL. Through saveSplash it stores a new ad in SplashSpInfo only when the
 * server's splashId is larger than the stored one.
 */
package com.dradarex.weiche;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.art.mvp.BasePresenter;
import me.jessyan.art.mvp.Message;
import me.jessyan.art.utils.ArtUtils;
import me.jessyan.art.utils.LogUtils;
import me.jessyan.art.utils.PermissionUtil;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter {
    private RxPermissions mRxPermissions;
    private RxErrorHandler mErrorHandler;

    /**
     * Leaves both fields null; only the two-argument constructor prepares them for
     * requestPermission.
     */
    public MainPresenter() {

    }

    /**
     * The error handler comes from the app component obtained through the given context.
     */
    public MainPresenter(Context context, RxPermissions rxPermissions) {
        this.mRxPermissions = rxPermissions;
        mErrorHandler = ArtUtils.obtainAppComponentFromContext(context).rxErrorHandler();
    }

    /**
     * 请求应用所用到的权限
     *
     * @param permissions 要请求的权限
     */
    public void requestPermission(final String[] permissions, Context context, Message msg) {
        // Each outcome reuses the caller's Message: 0 on success, 1 with the refused list in obj,
        // 2 when the user chose never ask again.
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                LogUtils.debugInfo(TAG, "onRequestPermissionSuccess");
                msg.what = 0;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                LogUtils.debugInfo(TAG, "onRequestPermissionFailure" + permissions.toString());
                msg.what = 1;
                msg.obj = permissions;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                LogUtils.debugInfo(TAG, "onRequestPermissionFailureWithAskNeverAgain" + permissions.toString());
                msg.what = 2;
                msg.handleMessageToTarget();
            }
        }, mRxPermissions, mErrorHandler, permissions);
    }

    /**
     * 跳转首页
     *
     * @param message 通知目标的消息
     */
    public void toMain(Message message) {
        // Last step of the countdown; on code 5 the view hides the splash and refreshes the ad.
        message.what = 5;
        message.handleMessageToTarget();
    }

    /**
     * 倒计时排版
     *
     * @param time 倒计时秒数
     */
    public void showImage(int time, Message msg, boolean isAdvertising) {

        // Registered through addDispose so the presenter can dispose the subscription. One Message
        // serves the start, every tick and the final toMain; start and ticks send it with
        // handleMessageToTargetUnrecycle, and only toMain uses handleMessageToTarget.
        addDispose(countDown(time)
                .doOnSubscribe(disposable -> {
                    // 显示倒计时
                    msg.what = 3;
                    // 广告不存在不显示倒计时
                    if (isAdvertising) {
                        // Without an ad, obj is left unset, which the view's case 3 treats as
                        // nothing to show.
                        msg.obj = time;
                    }
                    msg.handleMessageToTargetUnrecycle();
                })
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {
                        // 显示倒计时广告
                        msg.what = 4;
                        if (isAdvertising) {
                            msg.obj = value;
                        }
                        msg.handleMessageToTargetUnrecycle();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Runs once take() has passed all countTime + 1 values.
                        toMain(msg);
                    }
                })
        );
    }

    private Observable<Integer> countDown(int time) {
        // Negative times are clamped to 0. With time 3, interval emits 0, 1, 2, 3 at 0 s, 1 s, 2 s
        // and 3 s; map turns them into 3, 2, 1, 0, and take(4) completes after the 0, about three
        // seconds in. Time 0 emits a single 0 and completes at once.
        if (time < 0) time = 0;
        final int countTime = time;
        // interval ticks on a background scheduler; observeOn moves map and the observer to the
        // main thread, where the view updates run.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(@NonNull Long increaseTime) throws Exception {
                        return countTime - increaseTime.intValue();
                    }
                })
                .take(countTime + 1);
    }


    /**
     * 获取广告页面信息
     *
     * @param context
     * @param splashId          上次存储的启动广告页id
     * @param splashImageWidth  上次存储静止页面宽
     * @param splashImageHeight 上次存储静止页面高
     * @param screenImageWidth  当前设备宽度
     * @param screenImageHeight 当前设备高度
     */
    public void getAdvertising(Context context, int splashId, int splashImageWidth, int splashImageHeight,
                               float screenImageWidth, float screenImageHeight) {
        // With no configured URL or no network, no request is made and the stored splash data
        // stays as it is.
        String url = context.getResources().getString(R.string.splash_url);
        if (TextUtils.isEmpty(url) || !NetworkUtils.isConnected())
            return;
        // Sends the package name, current screen size, device manufacturer, stored splash id and
        // stored splash image size, using the preference key names as field names.
        HttpParams params = new HttpParams();
        params.put(SplashSpInfo.SPLASH_APPLICATION_ID, context.getPackageName());
        params.put(AppSpConfig.SP_SCREEN_WIDTH, screenImageWidth);
        params.put(AppSpConfig.SP_SCREEN_HEIGHT, screenImageHeight);
        params.put(AppSpConfig.SP_MANUFACTURER, Build.MANUFACTURER);
        params.put(SplashSpInfo.SPLASH_ID, splashId);
        params.put(AppSpConfig.SP_SPLASH_WIDTH, splashImageWidth);
        params.put(AppSpConfig.SP_SPLASH_HEIGHT, splashImageHeight);
        // Tagged with the context, so OkGo can cancel the request by that tag.
        OkGo.<String>post(url)
                .tag(context)
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A non-empty body is parsed; a parse error, an empty body or a network error all
                // clear the stored splash data.
                if (!TextUtils.isEmpty(response.body())) {
                    try {
                        saveSplash(context, response.body());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SplashSpInfo.getInstance().clear();
                    }
                } else {
                    /*返回为空时清空缓存数据，防止显示*/
                    SplashSpInfo.getInstance().clear();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // 设置广告数据失效，方便跳过启动广告页
                SplashSpInfo.getInstance().clear();
            }
        });
    }

    /**
     * 保存启动广告页数据到本地
     */
    public void saveSplash(Context context, String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        // Any code other than 200, or an empty data field, leaves the stored ad untouched.
        if (jsonObject.optInt("code") == 200) {  //200成功
            if (!TextUtils.isEmpty(jsonObject.optString("data"))) {

                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                int splashId = dataJsonObject.optInt("splashId");
                // Missing fields read as 0 through optInt. Example: a stored id of 4 and a server
                // id of 5 store the new time, link and image URL; a server id of 4 or lower
                // changes nothing.
                int dbSplashId = SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(SplashSpInfo.SPLASH_ID);  //本地存的
                // 后台返回id比上次存储id大
                if (dbSplashId < splashId) {
                    int splashTime = dataJsonObject.optInt("splashTime");
                    String splashLink = dataJsonObject.optString("splashLink");
                    String splashImageUrl = dataJsonObject.optString("splashImageUrl");
                    SplashSpInfo.getInstance()
                            .setSplashId(splashId)
                            .setSplashTime(splashTime)
                            .setSplashLink(splashLink)
                            .setSplashImageUrl(splashImageUrl);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mErrorHandler = null;
    }
}
