package com.calvoria.ij.h;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import configserver.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives ADShow as an app does: a fresh process state, the config-server stand-in serving a
 * config written by the test, and listeners that record each callback.
 */
public abstract class ADShowTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ConfigServer server;

    protected Activity activity;

    /** Every listener callback, in order, as "name" or "onError code". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Resets ADShow's statics and points ApiService at this test's own folder before the
        // Activity exists, so nothing from an earlier test carries over.
        server = ADShowTesting.start(folder.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing ij.api means a later test that starts no server cannot reach this stopped one.
        ADShowTesting.stop(server);
    }

    /** Writes the config server's two answers for media code M and runs init with it. */
    protected void init(String v2, String v3) throws Exception {
        // The answers must be on disk before init, because init asks the server for them.
        ADShowTesting.serve(folder.getRoot(), "M", v2, v3);
        ADShow.init("M", activity);
    }

    /**
     * A V2_Medium answer with Enabled true, for tests that need ads switched on.
     */
    protected static final String ENABLED = "{\"Enabled\":true,\"AppID\":\"A1\",\"AppID1\":\"A2\",\"IsTotal\":0}";

    /** One config of AdType adType's group, as V3_Medium carries it. */
    protected static String conf(int platform, String code, int type, int order, int proportion) {
        // For example, conf(1, "P", 2, 0, 100) gives
        // {"AdPlatform":1,"PositionCode":"P","PositionType":2,"OrderIndex":0,"Proportion":100,"AppID4":"A4"}.
        return "{\"AdPlatform\":" + platform + ",\"PositionCode\":\"" + code + "\",\"PositionType\":" + type
                + ",\"OrderIndex\":" + order + ",\"Proportion\":" + proportion + ",\"AppID4\":\"A4\"}";
    }

    /** V3_Medium's answer with one ad type's groups. */
    protected static String positions(int adType, String groups) {
        return "[" + group(adType, groups) + "]";
    }

    protected static String group(int adType, String groups) {
        // groups is pasted inside Data's braces as it stands, so it must be the members alone,
        // comma-separated, without outer braces.
        return "{\"AdType\":" + adType + ",\"Data\":{" + groups + "}}";
    }

    /** Runs the main looper for a while (the adapters and stand-ins answer there, some delayed). */
    protected static void idle() {
        idle(1);
    }

    protected static void idle(int seconds) {
        // idleFor advances the looper's clock and runs every post that falls due in that span.
        // Without it, delayed callbacks never arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected ADListener adListener() {
        return new ADListener() {
            public void onSuccess() { events.add("onSuccess"); }
            public void onError(ADError error) { events.add("onError " + error.getErrorCode()); }
            public void onClose() { events.add("onClose"); }
        };
    }

    protected ADSplashListener splashListener() {
        return new ADSplashListener() {
            public void onTick(long millisUntilFinished) { events.add("onTick " + millisUntilFinished); }
            public void onSuccess() { events.add("onSuccess"); }
            public void onError(ADError error) { events.add("onError " + error.getErrorCode()); }
            public void onDismissed() { events.add("onDismissed"); }
            public void onClicked() { events.add("onClicked"); }
        };
    }

    protected ADRewardListener rewardListener() {
        return new ADRewardListener() {
            public void onSuccess() { events.add("onSuccess"); }
            public void onReward() { events.add("onReward"); }
            public void onError(ADError error) { events.add("onError " + error.getErrorCode()); }
            public void onClose() { events.add("onClose"); }
        };
    }

    protected ADNativeCustomListener nativeListener() {
        return new ADNativeCustomListener() {
            public void onSuccess() { events.add("onSuccess"); }
            public void onError(ADError error) { events.add("onError " + error.getErrorCode()); }
            public void onClose(int viewStatus, View view) { events.add("onClose"); }
        };
    }

    /**
     * This finds only fields declared on the owner's own runtime class. A field inherited from a
     * superclass throws NoSuchFieldException.
     */
    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
