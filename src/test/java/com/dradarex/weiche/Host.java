package com.dradarex.weiche;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command need of the host: the splash-ad server on splash_url's port,
 * answering with what is queued, and a wait that keeps the main looper running.
 */
final class Host {

    /**
     * The push SDK binds services; Robolectric answers a bind with a null component unless given one.
     */
    static void serveBinds(Application app) {
        ShadowApplication shadow = shadowOf(app);
        // Every bind gets this one component name and a Messenger binder on the main looper.
        shadow.setComponentNameAndServiceForBindService(new ComponentName(app, "bound"),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // Unbinding then does not call onServiceDisconnected, so the push SDK never sees its
        // service drop.
        shadow.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    static MockWebServer splashServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 18080 must match the port in the ad URLs; if the port is taken, start throws and
        // the test fails.
        server.start(18080);
        return server;
    }

    /**
     * The ad record of the splash-ad stand-in, stubs/splash.json.
     */
    static MockResponse adRecord() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return new MockResponse().setBody(new String(Files.readAllBytes(new File("stubs/splash.json").toPath()), "UTF-8"));
    }

    static MockResponse adImage() throws Exception {
        return new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(new File("src/main/res/drawable/main_ic_launcher.png").toPath())));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, idling the main looper each round so posted
        // callbacks run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
