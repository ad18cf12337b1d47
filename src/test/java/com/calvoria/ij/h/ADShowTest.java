package com.calvoria.ij.h;

import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ADShowTest extends ADShowTestBase {

    @Test
    public void enabledConfigIsKeptAndServedFromTheCacheWhenTheServerIsDown() throws Exception {
        // Iscopy 1 puts Copycontent on the clipboard, checked below.
        init("{\"Enabled\":true,\"AppID\":\"A1\",\"AppID1\":\"A2\",\"IsTotal\":1,\"Iscopy\":1,\"Copycontent\":\"hello\"}",
                positions(4, "\"GroupIndex\":[" + conf(4, "n4", 5, 1, 1) + "]"));
        assertEquals("A1", PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID", ""));
        assertEquals("A2", PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", ""));
        // The positions are cached under "gdt_tt_" in a form where the key PositionCode does not
        // appear in plain text.
        String cached = PreferenceManager.getDefaultSharedPreferences(activity).getString("gdt_tt_", "");
        assertFalse(cached.isEmpty() || cached.contains("PositionCode"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // IsTotal 1: the adapter reports its request and load to Total.
        ADShow.getInstance().addNativeCustom(activity, 300, 200, new FrameLayout(activity), false, true, 1,
                "GroupIndex", nativeListener());
        idle();
        assertEquals("[onSuccess]", events.toString());
        // Two posts are expected, the request and the load; the first one read is the request.
        for (int i = 0; i < 500 && server.posts("Total").size() < 2; i++) {
            Thread.sleep(10);
        }
        JSONObject request = new JSONObject(server.posts("Total").get(0));
        assertEquals(4, request.getInt("AdPlatform"));
        assertEquals("n4", request.getString("PositionCode"));
        assertEquals("M", request.getString("MediumCode"));

        // A new start with the server down reads the positions back from the encrypted cache.
        server.stop();
        // With the in-memory positions and appId cleared and the server stopped, the cache is the
        // only source left for init.
        ADShowTesting.set("positionCache", null);
        ADShowTesting.set("appId", "");
        ADShow.init("M", activity);
        ADShow.getInstance().addNativeCustom(activity, 300, 200, new FrameLayout(activity), false, true, 1,
                "GroupIndex", nativeListener());
        idle();
        assertEquals("[onSuccess, onSuccess]", events.toString());
    }

    @Test
    public void disabledConfigAnswersMinus9999OrThrows() throws Exception {
        init("{\"Enabled\":false}", positions(2, "\"GroupIndex\":[" + conf(4, "i4", 1, 1, 1) + "]"));
        // A disabled config returns null and tells the listener -9999.
        assertNull(ADShow.getInstance().addInterstitial(activity, true, adListener()));
        assertEquals("[onError -9999]", events.toString());
        try {
            // With no listener to tell, the disabled state is thrown with this message.
            ADShow.getInstance().addSplash(activity, new FrameLayout(activity), null, 0, null);
            fail();
        } catch (Exception expected) {
            assertEquals("未开启广告服务", expected.getMessage());
        }
    }

    @Test
    public void successiveCallsWalkThePlatformsByProportionPerGroup() throws Exception {
        // The expected picks per group are G: g1, g1, g2, g1 and H: h2, h1. Each group keeps its
        // own count, however the calls interleave.
        init(ENABLED, positions(3, "\"G\":[" + conf(2, "g2", 8, 2, 1) + "," + conf(1, "g1", 8, 1, 2) + "],"
                + "\"H\":[" + conf(2, "h2", 8, 1, 1) + "," + conf(1, "h1", 8, 2, 1) + "]"));
        StringBuilder picks = new StringBuilder();
        for (String group : new String[]{"G", "H", "G", "G", "H", "G"}) {
            Object reward = ADShow.getInstance().addRewardVideo(activity, group, null);
            picks.append(((com.calvoria.ads.report.AdConfig) field(reward, "currentPlatform")).getPositionCode()).append(' ');
        }
        assertEquals("g1 h2 g1 g2 h1 g1 ", picks.toString());
    }

    @Test
    public void anErrorFallsBackInOrderAndStopsAfterAFullCircle() throws Exception {
        // In F the empty first config fails and i4 takes over. In E all three configs are empty,
        // across platforms 4, 1 and 2.
        init(ENABLED, positions(2, "\"F\":[" + conf(4, "", 1, 1, 1) + "," + conf(4, "i4", 1, 2, 0) + "],"
                + "\"E\":[" + conf(4, "", 1, 1, 1) + "," + conf(1, "", 1, 2, 0) + "," + conf(2, "", 1, 3, 0) + "]"));
        ADShow.getInstance().addInterstitial(activity, true, "F", adListener());
        idle();
        assertEquals("[onSuccess]", events.toString());

        events.clear();
        Object interstitial = ADShow.getInstance().addInterstitial(activity, true, "E", adListener());
        idle();
        // A single error comes after the whole circle, not one per failed platform.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("onError"));
        // Platform 4, then 1 and 2, then back at the first pick, where it stopped.
        assertEquals(field(interstitial, "initialPlatform").toString(), field(interstitial, "currentPlatform").toString());
    }

    /** Group F: a first config with an empty PositionCode, which the adapter reports as it is built, then a good one. */
    private void serveEmptyThenGood(int adType, int platform, int type) throws Exception {
        init(ENABLED, positions(adType, "\"F\":[" + conf(platform, "", type, 1, 1) + "," + conf(platform, "ok", type, 2, 0) + "]"));
    }

    @Test
    public void anInterstitialThatFailsAsItIsBuiltLeavesTheFallbacksAdToShow() throws Exception {
        serveEmptyThenGood(2, 1, 1);
        ADShow.ADInterstitial interstitial = ADShow.getInstance().addInterstitial(activity, false, "F", adListener());
        idle();
        // The first config's failure while it is built never reaches the caller.
        assertEquals("[onSuccess]", events.toString());
        interstitial.show();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRewardVideoThatFailsAsItIsBuiltLeavesTheFallbacksAdToShow() throws Exception {
        serveEmptyThenGood(3, 2, 8);
        ADShow.ADReward reward = ADShow.getInstance().addRewardVideo(activity, false, "F", rewardListener());
        reward.loadAd();
        idle();
        assertEquals("onSuccess", events.get(0));
        assertTrue(reward.showAd());
        idle();
        // The fallback loads its adapter at once and loadAd may load it again: onSuccess can come twice.
        assertFalse(events.toString().contains("onError"));
        assertEquals("[onReward, onClose]", events.subList(events.size() - 2, events.size()).toString());
    }

    @Test
    public void aPreloadedRewardVideoIsKeptByTheFirstLoad() throws Exception {
        init(ENABLED, positions(3, "\"G\":[" + conf(2, "g2", 8, 1, 1) + "]"));
        // Preloading builds the adapter at once; loadAd must keep that same instance.
        ADShow.ADReward reward = ADShow.getInstance().addRewardVideo(activity, true, "G", rewardListener());
        Object preloaded = field(reward, "adapter");
        reward.loadAd();
        assertSame(preloaded, field(reward, "adapter"));
    }

    @Test
    public void platform4AdaptersLoadThroughADShow() throws Exception {
        // Three AdTypes in one list: 1 for the splash, 2 for the interstitial, 4 for native, which
        // also has an "Empty" group.
        init(ENABLED, "[" + group(1, "\"GroupIndex\":[" + conf(4, "s4", 2, 1, 1) + "]") + ","
                + group(2, "\"GroupIndex\":[" + conf(4, "i4", 1, 1, 1) + "]") + ","
                + group(4, "\"GroupIndex\":[" + conf(4, "n4", 5, 1, 1) + "],\"Empty\":[" + conf(4, "", 5, 1, 1) + "]") + "]");
        ADShow.getInstance().addInterstitial(activity, true, adListener());
        ADShow.getInstance().addSplash(activity, new FrameLayout(activity), null, 0, splashListener());
        FrameLayout container = new FrameLayout(activity);
        ADShow.getInstance().addNativeCustom(activity, 300, 200, container, false, true, 2, "GroupIndex", nativeListener());
        idle();
        assertEquals("[onSuccess, onSuccess, onSuccess]", events.toString());
        // Two ads stacked in one layout.
        assertEquals(2, ((ViewGroup) container.getChildAt(0)).getChildCount());

        events.clear();
        ADShow.getInstance().addNativeCustom(activity, 300, 200, new FrameLayout(activity), false, true, 1, "Empty",
                nativeListener());
        idle();
        // An empty PositionCode here is told as 5004.
        assertEquals("[onError 5004]", events.toString());
    }

    /**
     * FadInterstitial opens its ad again on a second show, nothing after closeAd, and on a
     * finishing activity only tells the error.
     */
    @Test
    public void fadInterstitialShowsAgainNotAfterCloseAndTellsAFinishingActivity() throws Exception {
        init(ENABLED, positions(2, "\"GroupIndex\":[" + conf(4, "i4", 1, 1, 1) + "]"));
        ADShow.ADInterstitial interstitial = ADShow.getInstance().addInterstitial(activity, false, adListener());
        idle();
        interstitial.show();
        interstitial.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        interstitial.closeAd();
        interstitial.show();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The activity is finished before the add, so the new interstitial only reports -1.
        activity.finish();
        ADShow.getInstance().addInterstitial(activity, false, adListener());
        idle();
        assertEquals("[onSuccess, onError -1]", events.toString());
    }
}
