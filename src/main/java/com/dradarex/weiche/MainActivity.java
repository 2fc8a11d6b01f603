/*
 * Hosts the splash screen and the web container fragment, driven by the integer codes
 * MainPresenter writes into Message.what. In initData it finds the splash views, records the
 * splash image size once, forwards any push extras and then requests permissions. A grant (0)
 * loads the web fragment, starts the ad image and begins the countdown; denial (1) shows a retry
 * dialog, and permanent denial (2) finishes. Codes 3 and 4 show the countdown, and 5 hides the
 * splash and asks the presenter to refresh the ad. onNewIntent repeats the push forwarding for a
 * running instance.
 */
package com.dradarex.weiche;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.CCUtil;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaheng.umeng.UMGlobalHelper;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;
import me.jessyan.armscomponent.commonres.xview.XViewSupportActivity;
import me.jessyan.armscomponent.commonres.xview.XViewSupportFragment;
import me.jessyan.art.mvp.IView;
import me.jessyan.art.mvp.Message;
import me.jessyan.art.utils.DeviceUtils;
import me.jessyan.art.utils.Preconditions;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：启动mActivity.用于splash view  fragment 容器
 */
public class MainActivity extends XViewSupportActivity<MainPresenter> implements IView {
    /**
     * Created in obtainPresenter and handed to MainPresenter, which uses it for every permission
     * request.
     */
    private RxPermissions mRxPermissions;
    /**
     * Requested together at start-up and again from the permission dialog's OK button.
     */
    private String[] mPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
    };
    /**
     * Stays null until the first permission grant reaches handleMessage case 0; once set, it is
     * reused and processExtraData no longer requests permissions.
     */
    private XViewSupportFragment mXViewFragment;
    private LinearLayout mSplashLayout;
    private ImageView mSplashImage;
    private TextView mTvSkip;
    /*跳转H5*/
    private boolean isClickJump = false;

    /**
     * 通过CC组件调用获取Fragment
     */
    private XViewSupportFragment getFragment(String componentName, String actionName) {
        // Blocking CC call; the result holds whatever the named component returned for this
        // action.
        CCResult result = CC.obtainBuilder(componentName)
                .setActionName(actionName)
                .build()
                .call();
        // The target component must return a data item named "fragment"; if it has a different
        // type, ClassCastException is thrown.
        return result.getDataItem("fragment");
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.main_AppTheme);
        return R.layout.main_activity;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The views are looked up first because the size measuring and the permission-driven code
        // both use mSplashImage; processExtraData runs last, since it starts the permission
        // request that leads to jumpXViewFragment.
        initSplashView();
        getSplashAdWidthAndHeight();

        processExtraData();
    }

    /**
     * 初始化启动图
     */
    private void initSplashView() {
        mSplashLayout = findViewById(R.id.webxview_splash_layout);
        mSplashImage = findViewById(R.id.webxview_splash_ad);
        mTvSkip = findViewById(R.id.tv_skip);
    }

    /**
     * 获取启动页图片宽高
     */
    private void getSplashAdWidthAndHeight() {
        // 判断是否存储了缓存高宽，存储了直接跳过。宽度加载中<500未加载完成
        int width = SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(AppSpConfig.SP_SPLASH_WIDTH);
        // A width below 500, including the default read when the key is absent, registers a
        // one-shot layout listener. For example, a stored 1080 skips measuring, while a stored 0
        // from an early layout pass is measured again on the next start.
        if (width < 500) {
            mSplashImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Measured after layout, so these are the view's on-screen size;
                            // handleMessage case 5 sends them to the ad server, falling back to
                            // 720x1280 when nothing is stored.
                            int width = mSplashImage.getWidth();
                            int height = mSplashImage.getHeight();
                            SPUtils.getInstance(AppSpConfig.SP_APP_DATA).put(AppSpConfig.SP_SPLASH_WIDTH, width);
                            SPUtils.getInstance(AppSpConfig.SP_APP_DATA).put(AppSpConfig.SP_SPLASH_HEIGHT, height);
                            // 获取到宽度之后，记得去掉回调，否则会多次回调
                            mSplashImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    /**
     * 启动引导页、显示图片广告、跳转XViewFragment容器
     */
    private void jumpXViewFragment() {
        // Fetched once from the ComponentWebView component and reused on later calls.
        if (mXViewFragment == null) {
            // 设置首页
            mXViewFragment = getFragment("ComponentWebView", "getXViewFragment");
        }
        loadRootFragment(R.id.main_container, mXViewFragment);
        // 显示启动广告图。判断是否存在广告地址，不存在不下载图片
        if (!TextUtils.isEmpty(SplashSpInfo.getInstance().getSplashImageUrl())
                && NetworkUtils.isConnected()) {
            // Memory and disk caching are both off, so the ad image is downloaded afresh on every
            // start.
            RequestOptions options = new RequestOptions().fitCenter()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(this).load(SplashSpInfo.getInstance().getSplashImageUrl())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // 如果广告图没有加载成功，清除所有缓存
                            SplashSpInfo.getInstance().clear();
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the drawable into mSplashImage as
                            // usual.
                            return false;
                        }
                    })
                    .into(mSplashImage);
            // The click handler is attached only when an ad image was requested; jumpH5 checks the
            // ad and network state again at click time.
            mSplashImage.setOnClickListener(view -> jumpH5());
        }
        // 开始倒计时
        mPresenter.showImage(SplashSpInfo.getInstance().getSplashTime(),
                Message.obtain(this), SplashSpInfo.getInstance().isAdvertising());
    }

    /**
     * 跳转H5，防止多次点击
     */
    private void jumpH5() {
        //防止多次点击
        if (!isClickJump && SplashSpInfo.getInstance().isAdvertising() && NetworkUtils.isConnected()) {
            // Only links starting with "http" are opened, which also admits "https"; an empty or
            // different link makes the click do nothing.
            String link = SplashSpInfo.getInstance().getSplashLink();
            if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                // isClickJump goes from false to true here and is never reset in this class, so
                // only the first qualifying click opens the page.
                isClickJump = !isClickJump;
                // The page opens through the ComponentApp action JumpWeb with a blank title;
                // callAsync returns without waiting for the web component.
                Map<String, Object> params = new HashMap<>(16);
                params.put("title", " ");
                params.put("url", link);
                // 单独跳转
                CC.obtainBuilder("ComponentApp")
                        .setActionName("JumpWeb")
                        .setContext(this)
                        .setParams(params)
                        .build()
                        .callAsync();

            }
        }
    }

    @Nullable
    @Override
    public MainPresenter obtainPresenter() {
        // Created here because MainPresenter receives the RxPermissions instance in its
        // constructor and needs it before any permission request.
        mRxPermissions = new RxPermissions(this);
        return new MainPresenter(this, mRxPermissions);
    }

    @Override
    public void showMessage(@NonNull String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通知fragment 中被启动的页面已完成要求,防止fragment空指针
        ISupportFragment topFragment = getTopFragment();
        // Activity results are forwarded only when the top fragment is an XViewSupportFragment;
        // other fragments do not get them from here.
        if (topFragment instanceof XViewSupportFragment) {
            ((XViewSupportFragment) topFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置默认的fragment左右转场动画
        return super.onCreateFragmentAnimator();
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        // Throws on a null message before the switch reads it.
        Preconditions.checkNotNull(message);
        // Codes come from MainPresenter: 0 permissions granted, 1 denied, 2 denied with never ask
        // again, 3 countdown started, 4 countdown tick, 5 countdown finished; any other value
        // finishes the activity.
        switch (message.what) {
            case 0:
                jumpXViewFragment();

                break;
            case 1:
                showPermissionDialog();

                break;
            case 2:
                this.finish();
                break;
            // obj is set only when an ad exists, so with no ad the skip text stays hidden; for
            // example, a 3-second ad shows "广告 3".
            case 3:
                // 有广告时显示倒计时
                if(SplashSpInfo.getInstance().isAdvertising() && message.obj != null){
                    mTvSkip.setVisibility(View.VISIBLE);
                    mTvSkip.setText("广告 " + message.obj );
                }

                break;
            case 4:
                if(message.obj != null){
                    // obj holds the Integer from a countdown tick; ticks 2, 1 and 0 rewrite the
                    // text to "广告 2", "广告 1" and "广告 0".
                    int times = (int) message.obj;
                    mTvSkip.setText("广告 " + times );
                }

                break;
            case 5:
                // After hiding the splash, asks for the next ad with the stored splash size
                // (720x1280 if never stored) and the current screen size, so a newer ad is stored
                // for a later start.
                mSplashLayout.setVisibility(View.GONE);
                // 更新广告
                mPresenter.getAdvertising(this, SplashSpInfo.getInstance().getSplashId(),
                        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(AppSpConfig.SP_SPLASH_WIDTH, 720),
                        SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(AppSpConfig.SP_SPLASH_HEIGHT, 1280),
                        DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this));
                break;
            default:
                this.finish();
                break;
        }
    }

    //判断没有权限的申请
    private void showPermissionDialog() {
        // OK repeats the permission request with a fresh Message, so the result comes back into
        // handleMessage; Cancel finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(getString(R.string.main_app_name) + "需要获取 (存储) 和 (设备信息) 权限，以保证应用正常使用以及你的账号安全")
                .setPositiveButton("确定", (dialog, which) -> mPresenter.requestPermission(mPermissions, this, Message.obtain(this)))
                .setNegativeButton("取消", (dialog, which) -> finish())
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent() return this intent, so processExtraData reads the new push's
        // extras instead of those from the original launch.
        super.onNewIntent(intent);
        // 单例模式通知后台进入前台
        setIntent(intent);
        // 处理自行传递参数
        processExtraData();
    }

    /**
     * 解析推送额外数据
     */
    private void processExtraData() {
        // 友盟推送通知额外数据
        Map<String, Object> pushData = CCUtil.getNavigateParam(this, "pushData", null);
        // Forwards only a non-empty pushData map; pushType and callback are the keys
        // App.openMainActivity puts beside it.
        if (pushData != null && pushData.size() > 0) {
            int pushType = CCUtil.getNavigateParam(this, "pushType", null);
            String callback = CCUtil.getNavigateParam(this, "callback", null);
            // Example: a tap yields
            // {"pushType":1,"callback":"ComponentPushNotificationOnClick","pushData":{...}},
            // passed to EventBusHelper with the callback string as its first argument.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pushType", pushType);
                jsonObject.put("callback", callback);
                jsonObject.put("pushData", UMGlobalHelper.convertToJson(pushData));
                //发送友盟推送通知数据
                EventBusHelper.sendMessage(callback, 0,
                        "推送点击", jsonObject);
            } catch (JSONException e) {
                // A JSON error only prints the trace; the permission step below still runs.
                e.printStackTrace();
            }
        }
        //启动页获取，放到请求权限成功后在执行
        // Once the web container is shown, a new intent only passes on its push.
        if (mXViewFragment == null) {
            mPresenter.requestPermission(mPermissions, this, Message.obtain(this));
        }
    }

}
