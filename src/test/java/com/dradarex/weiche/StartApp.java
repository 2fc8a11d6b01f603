/*
 * Runs the app's startup under Robolectric as a launch does and prints the visible view tree
 * twice: right after MainActivity is set up from the launcher intent, and again once the splash
 * layout is gone. A MockWebServer from Host answers with one queued ad record. The run then waits
 * until SplashSpInfo holds an ad id above 0, prints the stored id, image and link, and shuts the
 * server down.
 */
package com.dradarex.weiche;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): starts the app as Android does, the launcher
 * intent, then App, then MainActivity, with the splash-ad stand-in answering on splash_url, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.serveBinds(app);
        MockWebServer server = Host.splashServer();
        // Queued before setup, so the answer is ready whenever the app asks for it.
        server.enqueue(Host.adRecord());
        // the user allows both permissions that the app asks for
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        // getLaunchIntentForPackage gives the MAIN/LAUNCHER intent from the manifest, so
        // MainActivity gets the same intent a home-screen launch gives.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        show("at start", activity.getWindow().getDecorView());

        View splash = activity.findViewById(R.id.webxview_splash_layout);
        // Blocks until the splash layout is hidden, so the second dump shows the screen behind it.
        Host.waitFor(() -> splash.getVisibility() == View.GONE);
        show("after the splash countdown", activity.getWindow().getDecorView());
        // The server's ad is stored for the next start, not shown now; the wait ends once an id
        // above 0 has been saved.
        Host.waitFor(() -> SplashSpInfo.getInstance().getSplashId() > 0);
        System.out.println("splash ad stored for the next start: id " + SplashSpInfo.getInstance().getSplashId()
                + ", image " + SplashSpInfo.getInstance().getSplashImageUrl() + ", link " + SplashSpInfo.getInstance().getSplashLink());
        server.shutdown();
    }

    private static void show(String when, View root) {
        System.out.println("== screen " + when + ":");
        show(root, "");
    }

    /**
     * Prints one line per visible view, with children indented two more spaces; a view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the package id of the app's own resources, are looked
        // up by name; for example 0x7f0a0012 >>> 24 is 0x7f. Framework ids and generated ids,
        // which have a top byte of 0, print no name, so getResourceEntryName is never asked about
        // them.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        // The instanceof check also matches subclasses such as Button and EditText, so their text
        // is printed in quotes too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
