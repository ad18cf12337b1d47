package com.agree.ane;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.calvoria.ij.h.ADShowTesting;
import com.velvolor.android.GDTSplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import configserver.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestFunctionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigServer server;

    /** The status events that reach the AIR side. */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        ADShowTesting.stop(server);
    }

    /** AIR calls TestFunction; the splash it opens is started with the intent the host's Activity sent. */
    private GDTSplashActivity openSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        return openSplashAsked();
    }

    /** As openSplash, with no permission granted beforehand: the splash asks for them. */
    private GDTSplashActivity openSplashAsked() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FREContext context = new MainExtension().createContext("");
        context.attach(host, (code, level) -> events.add(code));
        context.getFunctions().get("TestFunction").call(context, new FREObject[0]);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GDTSplashActivity.class, intent).setup().get();
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    private void assertFinished(GDTSplashActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(2, shadowOf(splash).getResultCode());
        assertEquals("splashFinish", shadowOf(splash).getResultIntent().getStringExtra("result"));
        assertEquals("[splashFinish]", events.toString());
    }

    @Test
    public void showsTheDemoSplashCountsDownAndTellsAirWhenDismissed() throws Exception {
        // The demo media code (assets/gdtucfg) has a platform-1 splash.
        server = ADShowTesting.start(new File("stubs/configserver/media"));
        GDTSplashActivity splash = openSplash();
        // The ad is fetched a second after the screen comes up, then shows for 5 seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shows(splash, "AD"));
        assertTrue(shows(splash, "点击跳过 4"));
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFinished(splash);
    }

    @Test
    public void leavesAtOnceWithNoSplashPositions() throws Exception {
        ADShowTesting.serve(folder.getRoot(), "KainekoDemo", "{\"Enabled\":true,\"AppID\":\"A1\",\"IsTotal\":0}", "[]");
        server = ADShowTesting.start(folder.getRoot());
        GDTSplashActivity splash = openSplash();
        // The fetch, a second after the screen comes up, finds no position and errs: no ad, no countdown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFinished(splash);
    }

    @Test
    public void leavesAndTellsAirWhenAPermissionIsDenied() throws Exception {
        server = ADShowTesting.start(new File("stubs/configserver/media"));
        GDTSplashActivity splash = openSplashAsked();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(1024, asked, results);
        assertFinished(splash);
    }
}
