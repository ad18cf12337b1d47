package com.calvoria.ij.h;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import configserver.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests that drive ADShow share: ADShow's statics reset, the config-server stand-in serving
 * the config a test writes, and listeners that note every callback.
 */
public abstract class ADShowHarness {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ConfigServer server;

    protected Activity activity;

    /** Every listener callback, in order, as "name" or "onError code". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // ADShow keeps its state in statics for the whole process; each test starts as a new one.
        set("adEnabled", true);
        set("adTotalFlag", -1);
        set("positionCache", null);
        set("appId", "");
        set("appIdSecondary", "");
        set("copyText", null);
        ADShow.MediumCode = "";
        server = new ConfigServer(folder.getRoot()).start();
        System.setProperty("ij.api", server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ij.api");
    }

    protected static void set(String field, Object value) throws Exception {
        Field f = ADShow.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Writes the config server's two answers for media code M and runs init with it. */
    protected void init(String v2, String v3) throws Exception {
        File dir = new File(folder.getRoot(), "M");
        dir.mkdirs();
        Files.write(new File(dir, "V2_Medium.json").toPath(), v2.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "V3_Medium.json").toPath(), v3.getBytes(StandardCharsets.UTF_8));
        ADShow.init("M", activity);
    }

    protected static final String ENABLED = "{\"Enabled\":true,\"AppID\":\"A1\",\"AppID1\":\"A2\",\"IsTotal\":0}";

    /** One config of AdType adType's group, as V3_Medium carries it. */
    protected static String conf(int platform, String code, int type, int order, int proportion) {
        return "{\"AdPlatform\":" + platform + ",\"PositionCode\":\"" + code + "\",\"PositionType\":" + type
                + ",\"OrderIndex\":" + order + ",\"Proportion\":" + proportion + ",\"AppID4\":\"A4\"}";
    }

    /** V3_Medium's answer with one ad type's groups. */
    protected static String positions(int adType, String groups) {
        return "[" + group(adType, groups) + "]";
    }

    protected static String group(int adType, String groups) {
        return "{\"AdType\":" + adType + ",\"Data\":{" + groups + "}}";
    }

    /** Runs the main looper for a while (the adapters and stand-ins answer there, some delayed). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    protected ADNativeCustomListener nativeListener() {
        return new ADNativeCustomListener() {
            public void onSuccess() { events.add("onSuccess"); }
            public void onError(ADError error) { events.add("onError " + error.getErrorCode()); }
            public void onClose(int viewStatus, View view) { events.add("onClose"); }
        };
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
