/*
 * Sets up process-wide libraries at start-up: MultiDex in attachBaseContext, then the CC component
 * framework, the base application, Umeng statistics and Umeng push in onCreate. Push uses three
 * callback objects: a message handler that logs and shows arriving notifications, a click handler,
 * and a registration callback that only logs. Arrival and click both end in openMainActivity. It
 * reports an arrival as an event with type 0 and turns every click, whatever its action, into a CC
 * call to the main component with type 1.
 */
package com.dradarex.weiche;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.billy.cc.core.component.CC;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.MsgConstant;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaheng.umeng.UMGlobalHelper;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.art.base.BaseApplication;
import me.jessyan.art.utils.LogUtils;

public class App extends BaseApplication {
    public static final String TAG = "UMLogg";

    /**
     * MultiDex is installed before calling super, so classes kept in secondary dex files can be
     * loaded by the base class and by onCreate.
     */
    @Override
    public void attachBaseContext(@NonNull Context base) {
        // DexClassLoader问题
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // 取消组件与外部app通信
        LogUtils.setLog(false);
        // The CC flags are set before CC.init(this), and CC is initialised before
        // super.onCreate(), so the component framework is configured before the base application
        // starts.
        CC.enableVerboseLog(false);
        CC.enableDebug(false);
        CC.enableRemoteCC(false);
        CC.init(this);
        super.onCreate();
        // init Umeng Statistics
        UMGlobalHelper.getInstance(this, false);

        initPush(this);
    }

    /**
     * 初始化Umeng Push
     */
    private void initPush(Application application) {
        PushAgent mPushAgent = PushAgent.getInstance(application);
        // The package name is passed as a fixed string rather than read from the Context.
        mPushAgent.setResourcePackageName("com.dradarex.weiche");
        // 最多显示的通知条数
        mPushAgent.setDisplayNotificationNumber(5);
        // 通知声音
        mPushAgent.setNotificationPlaySound(MsgConstant.NOTIFICATION_PLAY_SERVER);
        // 呼吸灯
        mPushAgent.setNotificationPlayLights(MsgConstant.NOTIFICATION_PLAY_SERVER);
        // 震动
        mPushAgent.setNotificationPlayVibrate(MsgConstant.NOTIFICATION_PLAY_SERVER);
        // 通知到达处理
        mPushAgent.setMessageHandler(new MyUmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                LogUtils.debugInfo(TAG, "dealWithNotificationMessage: " + uMessage.toString());
                // On Android 8.0 (API 26) and later, an arriving notification goes through
                // dealWithNotificationMessageCustom from MyUmengMessageHandler; older versions
                // keep the default handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    super.dealWithNotificationMessageCustom(context, uMessage);
                } else {
                    super.dealWithNotificationMessage(context, uMessage);
                }
            }

            //自定义消息的回调方法
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                LogUtils.debugInfo(TAG, "dealWithCustomMessage: " + msg.extra);
            }

            //自定义通知栏样式的回调方法
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LogUtils.debugInfo(TAG, "getNotification: " + msg.extra);
                // Reports the arrival before the notification is built, so a push that arrives but
                // is never tapped is still announced; the notification itself still comes from the
                // superclass.
                openMainActivity(0, context, msg);
                return super.getNotification(context, msg);
            }
        });
        // 点击处理
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                openMainActivity(1, context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                openMainActivity(1, context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                openMainActivity(1, context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                LogUtils.debugInfo(TAG, "dealWithCustomAction: " + msg.custom);
                openMainActivity(1, context, msg);
            }
        });
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            // Success and failure are only logged; the device token is not stored or passed on by
            // this class.
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.debugInfo(TAG, "device token: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.debugInfo(TAG, "register failed: " + s + " " + s1);
            }
        });
    }

    /**
     * pushType = 1开启，0 返回Message content
     */
    private void openMainActivity(int type, Context context, UMessage msg) {
        // With type 0 the extras go out as a JSON event named ComponentPushNotification with code
        // 0. Any other type builds a parameter map for the ComponentMain action OpenMainActivity,
        // using the keys pushType, callback and pushData that MainActivity.processExtraData reads
        // back.
        LogUtils.debugInfo("Push", "Pushextra:" + msg.extra);
        if (type == 0) {
            UMGlobalHelper.sendMessage("ComponentPushNotification",
                    0,
                    "推送通知到达未点击",
                    UMGlobalHelper.convertToJson(msg.extra));
        } else {
            // Example: a tap on a push whose extra is {id=7} sends pushType 1, callback
            // ComponentPushNotificationOnClick and pushData {id=7}; call() is the synchronous CC
            // call and waits for the component's result.
            Map<String, Object> map = new HashMap<>(16);
            map.put("pushType", type);
            map.put("callback", "ComponentPushNotificationOnClick");
            map.put("pushData", msg.extra);
            CC.obtainBuilder("ComponentMain")
                    .setActionName("OpenMainActivity")
                    .setContext(context)
                    .setParams(map)
                    .build()
                    .call();
        }
    }

}
