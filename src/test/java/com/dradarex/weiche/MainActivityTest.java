/*
 * Robolectric tests of MainActivity, started from the launcher intent. Countdowns run on a
 * TestScheduler that advances only in tick, and the splash ad record and image come from a
 * MockWebServer on the local port. The stored ad lives in SplashSpInfo and the app's SP file. The
 * tests cover the countdown, fetching and storing the ad, its image and click, and the runtime
 * permission flow.
 */
package com.dradarex.weiche;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash screen, its ad and the web container, from the launcher intent on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both permissions the screen asks for; answerPermissions answers them with a two-entry result
     * array in this order.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Virtual clock: its time moves only when tick advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Host.serveBinds(app);
        server = Host.splashServer();
        // Every request for the computation scheduler returns clock, so intervals and timers wait
        // for tick.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Main-thread work runs at once on the calling thread, so view updates happen inside tick
        // and click calls.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // SplashSpInfo and SPUtils live as long as the sandbox, which outlives one test
        Field splashInfo = SplashSpInfo.class.getDeclaredField("mSplashInfo");
        // Nulling the cached instance makes getInstance build a fresh one, which is then cleared,
        // so each test starts with no stored ad.
        splashInfo.setAccessible(true);
        splashInfo.set(null, null);
        SplashSpInfo.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        // Shutting down frees port 18080 for the next test's server; resetting the plugins keeps
        // the scheduler overrides out of other tests.
        server.shutdown();
        Glide.tearDown();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume and makes the activity visible, so the splash and
        // the fragment are in place on return.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private void tick(int seconds) {
        // Tasks on clock that fall due run synchronously inside advanceTimeBy.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
    }

    private static int storedSplashId() {
        // The tests read -1 here as no stored ad.
        return SPUtils.getInstance(AppSpConfig.SP_APP_DATA).getInt(SplashSpInfo.SPLASH_ID);
    }

    private MainActivity launchWithAd(MockResponse image, String imageUrl, String link) {
        // Queued first, because the image download is the first request a launch makes when an ad
        // is stored.
        server.enqueue(image);
        // Stores ad id 3 with a time of 4 s; permissions are granted before launch so no request
        // dialog gets in the way.
        SplashSpInfo.getInstance().setSplashId(3).setSplashTime(4).setSplashImageUrl(imageUrl).setSplashLink(link);
        shadowOf(app).grantPermissions(PERMISSIONS);
        return launch().get();
    }

    @Test
    public void splashCountsDownToTheWebContainerAndFetchesTheAd() throws Exception {
        server.enqueue(Host.adRecord());
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        // The web container shows the fragment from ComponentWebView, whose only view is a
        // TextView reading TestFragment.
        assertTrue(activity.getTopFragment() instanceof TestFragment);
        TextView screen = (TextView) ((ViewGroup) activity.findViewById(R.id.main_container)).getChildAt(0);
        assertEquals("TestFragment", screen.getText().toString());
        View splash = activity.findViewById(R.id.webxview_splash_layout);
        // With no stored ad the splash lasts 5 s: still shown after 4 ticks, gone after the fifth,
        // and the skip label stays hidden.
        tick(4);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_skip).getVisibility());
        tick(1);
        assertEquals(View.GONE, splash.getVisibility());

        // Waits up to 5 s; on a timeout this yields null and the test fails on getPath.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/splash", request.getPath());
        String form = request.getBody().readUtf8();
        // The ad request is a form post; splashId=-1 because setUp emptied the store.
        for (String param : new String[]{"applicationId=com.dradarex.weiche", "screenImageWidth=", "screenImageHeight=",
                "manufacturer=", "splashId=-1", "splashImageWidth=", "splashImageHeight="}) {
            assertTrue(form, form.contains(param));
        }
        // The record served from stubs/splash.json must end up stored: id 7, time 4, and its image
        // url on the local server.
        Host.waitFor(() -> storedSplashId() == 7);
        assertEquals(4, SplashSpInfo.getInstance().getSplashTime());
        assertEquals("http://127.0.0.1:18080/ad.png", SplashSpInfo.getInstance().getSplashImageUrl());

        // the running activity gets the launcher intent again: no second countdown, no second fetch
        server.enqueue(Host.adRecord());
        // A second queued answer would let a second fetch complete, so a count still at 1 after 5
        // ticks and 300 ms shows that none was made.
        controller.newIntent(activity.getIntent());
        tick(5);
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void closingTheSplashStopsItsCountdown() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = launch();
        tick(1);
        // Destroyed after 1 of its 5 seconds; if the countdown kept running, 10 more ticks would
        // hide the splash.
        controller.pause().stop().destroy();
        tick(10);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.webxview_splash_layout).getVisibility());
    }

    @Test
    public void adAnswerThatIsNotOkOrNotNewerChangesNothing() throws Exception {
        MainPresenter presenter = new MainPresenter();
        SplashSpInfo.getInstance().setSplashId(7).setSplashTime(9);
        // An answer with code 500, and one whose id 6 is not above the stored 7, both leave the id
        // and the time untouched.
        presenter.saveSplash(app, "{\"code\": 500, \"data\": {\"splashId\": 8, \"splashTime\": 4}}");
        presenter.saveSplash(app, "{\"code\": 200, \"data\": {\"splashId\": 6, \"splashTime\": 4}}");
        assertEquals(7, storedSplashId());
        assertEquals(9, SplashSpInfo.getInstance().getSplashTime());
        // A newer id is stored; the test expects a splash time of 1 to come back as 3.
        presenter.saveSplash(app, "{\"code\": 200, \"data\": {\"splashId\": 8, \"splashTime\": 1}}");
        assertEquals(8, storedSplashId());
        assertEquals(3, SplashSpInfo.getInstance().getSplashTime());
    }

    @Test
    public void emptyOrFailedAdAnswerClearsTheStore() throws Exception {
        MainPresenter presenter = new MainPresenter();
        // An empty body and an HTTP 500 must each take the stored id from 7 to -1; the store is
        // refilled before each round.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setBody(""), new MockResponse().setResponseCode(500)}) {
            SplashSpInfo.getInstance().setSplashId(7);
            server.enqueue(answer);
            presenter.getAdvertising(app, 7, 720, 1280, 720f, 1280f);
            // Polled, since the answer reaches the presenter from the local server while the test
            // thread waits.
            Host.waitFor(() -> storedSplashId() == -1);
        }
    }

    @Test
    public void storedAdIsShownWithItsCountdown() throws Exception {
        MainActivity activity = launchWithAd(Host.adImage(), "http://127.0.0.1:18080/ad.png", "http://127.0.0.1:18080/ad");

        // The stored image url is fetched from the local server once the activity is up.
        Host.waitFor(() -> server.getRequestCount() == 1);
        assertEquals("/ad.png", server.takeRequest().getPath());
        TextView skip = activity.findViewById(R.id.tv_skip);
        // tick(0) runs what is due at once, so the label shows the stored 4 s, and one tick later
        // it shows 3.
        tick(0);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("广告 4", skip.getText().toString());
        tick(1);
        assertEquals("广告 3", skip.getText().toString());
        // A shown ad keeps its stored id 3.
        assertEquals(3, storedSplashId());
    }

    @Test
    public void failedAdImageClearsTheStore() throws Exception {
        launchWithAd(new MockResponse().setResponseCode(404), "http://127.0.0.1:18080/gone.png", "http://127.0.0.1:18080/ad");

        // A 404 for the ad image empties the store.
        Host.waitFor(() -> storedSplashId() == -1);
    }

    @Test
    public void adClickOpensItsLinkInTheBrowserOnce() throws Exception {
        MainActivity activity = launchWithAd(Host.adImage(), "http://127.0.0.1:18080/ad.png", "http://127.0.0.1:18080/ad");

        View ad = activity.findViewById(R.id.webxview_splash_ad);
        // Two quick clicks must start the browser only once; the 300 ms sleep gives a second start
        // time to appear.
        ad.performClick();
        ad.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Host.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/ad", browser.getDataString());
        Thread.sleep(300);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void adLinkThatIsNotHttpOpensNothing() throws Exception {
        MainActivity activity = launchWithAd(Host.adImage(), "http://127.0.0.1:18080/ad.png", "market://details?id=x");

        // A market: link is not http, so a click starts nothing.
        activity.findViewById(R.id.webxview_splash_ad).performClick();
        Thread.sleep(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void answerPermissions(MainActivity activity, int result) {
        // Answers the most recent request with the same result for both permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void refusedPermissionsAreAskedAgainOrEndTheApp() {
        // With a rationale to show, a denial brings up the 权限申请 dialog instead of ending the app.
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        MainActivity activity = launch().get();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by identity: a new request object means the positive button asked again.
        assertTrue(first != shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button on the second dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsRefusedForGoodEndTheApp() {
        // Without rationale flags set, a single denial ends the app at once.
        MainActivity activity = launch().get();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }
}
