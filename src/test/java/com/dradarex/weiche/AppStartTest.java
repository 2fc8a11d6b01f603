/*
 * Robolectric test that the application's start leaves the component bus, statistics and push SDK
 * ready. The web component returns TestFragment, statistics report as initialized, and the push
 * agent carries the app's handlers and a register callback.
 */
package com.dradarex.weiche;

import android.app.Application;

import com.billy.cc.core.component.CC;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The host creates App from the manifest; it sets up the component bus, statistics and push.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appSetsUpComponentsStatisticsAndPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bind answers must be in place before the push SDK binds its services.
        Host.serveBinds(app);
        assertTrue(app instanceof App);

        assertTrue(CC.obtainBuilder("ComponentWebView").setActionName("getXViewFragment").build().call()
                .getDataItem("fragment") instanceof TestFragment);
        assertTrue(UMConfigure.getInitStatus());
        PushAgent agent = PushAgent.getInstance(app);
        assertTrue(agent.getMessageHandler() instanceof MyUmengMessageHandler);
        assertTrue(agent.getNotificationClickHandler() instanceof UmengNotificationClickHandler);
        assertNotNull(agent.getRegisterCallback());
        // Polled while the main looper is drained each round, for at most 200 rounds of 50 ms,
        // until the push setup has stored a display limit of 5.
        Host.waitFor(() -> MessageSharedPrefs.getInstance(app).getDisplayNotificationNumber() == 5);
    }
}
