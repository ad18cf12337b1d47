package com.calvoria.ij.banner;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADShowTestBase;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.calvoria.ij.v.view.AdNativeSplash;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each platform-2 adapter run from ADShow through the stand-in SDK, picked by a one-entry config
 * (AdPlatform 2 and the PositionType ADShow's dispatch maps to it).
 */
@RunWith(RobolectricTestRunner.class)
public class Platform2AdaptersTest extends ADShowTestBase {

    /**
     * The one shared instance; every helper below configures it through init before use.
     */
    private final ADShow ads = ADShow.getInstance();

    /**
     * Like Runnable but allowed to throw, so errors can turn a thrown exception into a recorded
     * event.
     */
    private interface Start {
        void run() throws Exception;
    }

    /** Serves a one-entry V3_Medium: platform 2, PositionType type and PositionCode code in AdType adType's default group. */
    private void serve(String v2, int adType, int type, String code) throws Exception {
        // GroupIndex is the group that the ADShow calls without a group name use.
        init(v2, positions(adType, "\"GroupIndex\":[" + conf(2, code, type, 1, 1) + "]"));
    }

    /**
     * What the caller hears when start runs with an empty PositionCode (the stand-in's no-ad answer,
     * or the adapter's own check), then with a good one but no APPID1 preference; a throw is noted
     * by its message.
     */
    private List<String> errors(int adType, int type, Start start, boolean appIdCheck) throws Exception {
        List<String> heard = new ArrayList<>();
        // The APPID1 pass runs only when appIdCheck is set. Each pass adds one entry, so the
        // result has one or two entries.
        for (boolean noAppId : appIdCheck ? new boolean[]{false, true} : new boolean[]{false}) {
            // Each pass is judged on its own events only.
            events.clear();
            // First pass: an empty code with the preferences intact. Second pass: the good code
            // "c", but a config without AppID1, so the missing APPID1 preference is the only
            // fault.
            serve(noAppId ? "{\"Enabled\":true,\"AppID\":\"A1\"}" : ENABLED, adType, type, noAppId ? "c" : "");
            try {
                start.run();
            } catch (Exception thrown) {
                // A throw is recorded in the same list as the listener callbacks, so its place in
                // the order is checked too.
                events.add(thrown.getMessage());
            }
            // 60 s of idle lets delayed callbacks and timeouts land before the pass is read.
            idle(60);
            heard.add(events.toString());
        }
        return heard;
    }

    /** A container on screen: the activity's content. */
    private FrameLayout screen() {
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        return box;
    }

    /** The texts of every TextView in view. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        // Testing instanceof in the loop condition stops at once for a plain view. Texts come
        // depth-first, parent before children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /**
     * The three placements and removeBanner, then setters, setVisible and refresh on the container one.
     * After setRefresh a new ad comes in rounds times (BannerTTAd loads once and leaves the rotation
     * to the SDK; the others keep their own timer, re-armed by each load).
     */
    private void banner(int type, String shown, int rounds) throws Exception {
        // AdType 0 is what the banner calls below are served from.
        serve(ENABLED, 0, type, "b");
        FrameLayout root = screen();
        FrameLayout byId = new FrameLayout(activity);
        byId.setId(View.generateViewId());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        root.addView(byId, -1, -2);
        FrameLayout box = new FrameLayout(activity);
        root.addView(box, -1, -2);
        // Three placements: by view id, by container, and (next line but one) by
        // BannerPosition.TOP, which adds a strip to the window.
        ADShow.ADBanner inLayout = ads.addBanner(activity, byId.getId(), true, adListener());
        ADShow.ADBanner banner = ads.addBanner(activity, box, true, adListener());
        ADShow.ADBanner top = ads.addBanner(activity, BannerPosition.TOP, 0, true, adListener());
        idle();
        assertEquals("[onSuccess, onSuccess, onSuccess]", events.toString());
        // root's parent holds the content at index 0, and the TOP strip is added after it at index
        // 1.
        ViewGroup window = (ViewGroup) root.getParent();
        for (ViewGroup placed : new ViewGroup[]{byId, box, (ViewGroup) window.getChildAt(1)}) {
            assertTrue(texts(placed).contains(shown));
        }
        inLayout.removeBanner();
        top.removeBanner();
        assertEquals(0, byId.getChildCount());
        // With the TOP strip removed, only the content is left in the window.
        assertEquals(1, window.getChildCount());

        banner.setBackgroupColor("#ff0000");
        banner.setTitleColor("#00ff00");
        banner.setTitleFontSize(20);
        AdNativeBanner view = (AdNativeBanner) box.getChildAt(0);
        // The title is child 0 of the banner view's child 2; these indexes follow AdNativeBanner's
        // layout.
        TextView title = (TextView) ((ViewGroup) view.getChildAt(2)).getChildAt(0);
        // "#ff0000" reads back as ARGB 0xffff0000, because a six-digit colour gets full alpha.
        assertEquals(0xffff0000, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(0xff00ff00, title.getCurrentTextColor());
        assertEquals(20f, title.getTextSize(), 0.01f);
        banner.setVisible(false);
        // setVisible acts on the caller's container, not only on the banner view.
        assertEquals(View.GONE, box.getVisibility());
        banner.setVisible(true);

        // The check for the foreground runs off the main thread.
        banner.setRefresh(60);
        // BannerTTAd gets one round, since only its first reload comes from setRefresh. The others
        // get two rounds, to show that their timer is armed again after a load.
        for (int round = 0; round < rounds; round++) {
            View before = box.getChildAt(0);
            // 61 s passes the 60 s refresh interval.
            idle(61);
            // Poll up to 200 × 10 ms = 2 s, draining the main looper each time, so the swap posted
            // back from the background check can land.
            for (int i = 0; i < 200 && box.getChildAt(0) == before; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A refresh puts in a new view rather than updating the old one.
            assertNotSame(before, box.getChildAt(0));
        }

        banner.removeBanner();
        assertEquals(0, box.getChildCount());

        // 20001 comes back for the empty PositionCode and -1 for the missing APPID1.
        assertEquals("[[onError 20001], [onError -1]]",
                errors(0, type, () -> ads.addBanner(activity, BannerPosition.BOTTOM, 0, true, adListener()), true).toString());
    }

    @Test
    public void bannerTTAd() throws Exception {
        banner(1, "AD", 1);
    }

    /** BannerTTAd at the top: a new refresh interval reloads the ad into its strip, which stays on screen. */
    @Test
    public void bannerTTAdAtTheTopStaysOnSetRefresh() throws Exception {
        serve(ENABLED, 0, 1, "b");
        ViewGroup window = (ViewGroup) screen().getParent();
        ADShow.ADBanner top = ads.addBanner(activity, BannerPosition.TOP, 0, true, adListener());
        idle();
        ViewGroup strip = (ViewGroup) window.getChildAt(1);
        // setRefresh loads again at once: a second onSuccess arrives with no time passed, and the
        // strip keeps its place in the window.
        top.setRefresh(60);
        idle();
        assertEquals("[onSuccess, onSuccess]", events.toString());
        assertEquals(window, strip.getParent());
        assertTrue(texts(strip).contains("AD"));
    }

    @Test
    public void expressBannerAd() throws Exception {
        banner(3, "AD", 2);
    }

    @Test
    public void nativeBannerAd2() throws Exception {
        // This type's text carries the PositionCode "b" after "AD".
        banner(10, "AD b", 2);
    }

    /**
     * A container added to the screen only after addBanner (no layout params before) gets its
     * banner, and the close button shown after the load closes it.
     */
    @Test
    public void bannersInAContainerAttachedLaterCloseShownLater() throws Exception {
        // Banner types 1, 3 and 10 in turn, each with fresh events and config.
        for (int type : new int[]{1, 3, 10}) {
            events.clear();
            serve(ENABLED, 0, type, "b");
            FrameLayout box = new FrameLayout(activity);
            ADShow.ADBanner banner = ads.addBanner(activity, box, true, adListener());
            // The container is attached only after addBanner, so it had no layout params when the
            // banner was placed.
            activity.setContentView(box);
            idle();
            // Turned on after the load, so the close button of the view already shown must be
            // revealed.
            banner.setShowClose(true);
            TextView close = ((AdNativeBanner) box.getChildAt(0)).closeView;
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            assertEquals(0, box.getChildCount());
            assertEquals("[onSuccess, onClose]", events.toString());
        }
    }

    /** NativeBannerAd2: a refresh that finds no ad is tried again 30 s on, unheard by the caller. */
    @Test
    public void nativeBannerAd2RetriesARefreshThatFindsNoAd() throws Exception {
        serve(ENABLED, 0, 10, "b");
        FrameLayout box = screen();
        ADShow.ADBanner banner = ads.addBanner(activity, box, true, adListener());
        idle();
        // Emptying codeId through reflection makes the next refresh find no ad without changing
        // the config.
        Object adapter = field(banner, "adapter");
        Field code = adapter.getClass().getDeclaredField("codeId");
        code.setAccessible(true);
        code.set(adapter, "");
        Handler handler = (Handler) field(adapter, "handler");
        Runnable refresh = (Runnable) field(adapter, "refreshRunnable");
        // The refresh 30 s after the load (the default) finds no ad.
        idle(31);
        // Wait up to 5 s until an event arrives or the retry is posted on the adapter's handler.
        for (int i = 0; i < 500 && events.size() == 1 && !handler.hasCallbacks(refresh); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No onError: the failed refresh is kept from the caller.
        assertEquals("[onSuccess]", events.toString());

        code.set(adapter, "b");
        View before = box.getChildAt(0);
        // 31 s covers the 30 s retry delay.
        idle(31);
        for (int i = 0; i < 500 && events.size() == 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[onSuccess, onSuccess]", events.toString());
        assertNotSame(before, box.getChildAt(0));
    }

    /**
     * Loads (from the constructor, then loadAd) and shows: the dialog holds the ad; close closes it.
     * Then a new load shown with showAsPopupWindow and closed with closeAd.
     */
    private void interstitial(int type, String shown, Start close) throws Exception {
        serve(ENABLED, 2, type, "i");
        ADShow.ADInterstitial interstitial = ads.addInterstitial(activity, false, adListener());
        // The constructor loads once and loadAd loads again, which gives the first two onSuccess.
        idle();
        interstitial.loadAd();
        idle();
        interstitial.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(shown));
        close.run();
        assertFalse(dialog.isShowing());
        interstitial.loadAd();
        idle();
        interstitial.showAsPopupWindow();
        idle();
        // showAsPopupWindow also opens a Dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        interstitial.closeAd();
        // Read right after closeAd with no idle. The list holds only the one onClose, from the
        // first close.
        assertEquals("[onSuccess, onSuccess, onClose, onSuccess]", events.toString());
        assertEquals("[[onError 20001], [onError -1]]",
                errors(2, type, () -> ads.addInterstitial(activity, true, adListener()), true).toString());
    }

    /** The SDK's own dialog, closed by the user. */
    @Test
    public void interactionInterstitialTT() throws Exception {
        interstitial(7, "AD", () -> {
            ShadowDialog.getLatestDialog().dismiss();
            idle();
        });
    }

    /** The close button (╳) over the ad. */
    private static void clickClose() {
        // The content's first child wraps the ad, and the close button is the ad's last child.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup ad = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ad.getChildAt(ad.getChildCount() - 1).performClick();
    }

    @Test
    public void interstitialTTAd() throws Exception {
        interstitial(11, "AD", Platform2AdaptersTest::clickClose);
    }

    /** On a screen 100 px wide or less the ad asks for no width, its render fails and the caller hears it. */
    @Test
    @Config(qualifiers = "w90dp-h120dp-mdpi")
    public void interstitialTTAdRenderFailure() throws Exception {
        serve(ENABLED, 2, 11, "i");
        ads.addInterstitial(activity, true, adListener());
        idle();
        assertEquals("[onError -1]", events.toString());
    }

    @Test
    public void nativeInterstitialTT() throws Exception {
        interstitial(12, "AD i", Platform2AdaptersTest::clickClose);
    }

    /** A second show while the ad shows opens it again; a show after closeAd opens nothing. */
    @Test
    public void interstitialTTAdAndNativeInterstitialTTShowAgainButNotAfterClose() throws Exception {
        for (int type : new int[]{11, 12}) {
            serve(ENABLED, 2, type, "i");
            ADShow.ADInterstitial interstitial = ads.addInterstitial(activity, false, adListener());
            idle();
            interstitial.show();
            // The second show comes while the first is still showing.
            interstitial.show();
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(type == 11 ? "AD" : "AD i"));
            interstitial.closeAd();
            interstitial.show();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** On a finishing activity each interstitial only tells the error; nothing is thrown. */
    @Test
    public void interstitialsOnAFinishingActivityTellTheError() throws Exception {
        // One group per interstitial type (7, 11, 12), each called by its name.
        init(ENABLED, positions(2, "\"I7\":[" + conf(2, "i", 7, 1, 1) + "],\"I11\":[" + conf(2, "i", 11, 1, 1)
                + "],\"I12\":[" + conf(2, "i", 12, 1, 1) + "]"));
        // Finished before any add, so every adapter meets a finishing activity.
        activity.finish();
        for (String group : new String[]{"I7", "I11", "I12"}) {
            ads.addInterstitial(activity, false, group, adListener());
        }
        idle();
        // One -1 per group, in call order; a throw from any add would fail the test.
        assertEquals("[onError -1, onError -1, onError -1]", events.toString());
    }

    @Test
    public void rewardAd() throws Exception {
        serve(ENABLED, 3, 8, "r");
        ADShow.ADReward reward = ads.addRewardVideo(activity, false, rewardListener());
        reward.loadAd();
        idle();
        // The expiry is known once the load is done.
        assertNotNull(reward.getExpireTimestamp());
        assertTrue(reward.showAd());
        idle();
        assertEquals("[onSuccess, onReward, onClose]", events.toString());
        // A shown ad is not shown again.
        assertFalse(reward.showAd());
        // An empty id is told at once, then the stand-in's no-ad answer; an empty APPID1 is told and thrown.
        assertEquals("[[onError -1, onError 20001], [onError -1, 网盟AppId空]]",
                errors(3, 8, () -> ads.addRewardVideo(activity, false, rewardListener()).loadAd(), true).toString());
    }

    private void preVideo(int type) throws Exception {
        serve(ENABLED, 3, type, "v");
        ADShow.ADRewardNative video = ads.adPreVideo(activity, rewardListener());
        video.loadAd();
        idle();
        assertTrue(video.showAd());
        idle();
        assertEquals("[onSuccess, onReward, onClose]", events.toString());
        // A shown pre-video is not shown again.
        assertFalse(video.showAd());
        // Only one pass: the APPID1 check is not run for pre-videos.
        assertEquals("[[onError -1]]",
                errors(3, type, () -> ads.adPreVideo(activity, rewardListener()).loadAd(), false).toString());
    }

    @Test
    public void rewardVideoNative() throws Exception {
        preVideo(8);
    }

    /** A reward the SDK could not verify is not given. */
    @Test
    public void rewardVideoNativeRewardsOnlyVerified() throws Exception {
        serve(ENABLED, 3, 8, "v");
        ADShow.ADRewardNative video = ads.adPreVideo(activity, rewardListener());
        video.loadAd();
        idle();
        // The listener the ad holds is reached through reflection, to report a reward that failed
        // verification.
        Object ad = field(field(video, "rewardAdapter"), "rewardAd");
        ((TTRewardVideoAd.RewardAdInteractionListener) field(ad, "listener")).onRewardVerify(false, 0, "");
        assertEquals("[onSuccess]", events.toString());
    }

    @Test
    public void fullScreenVideoNative() throws Exception {
        preVideo(4);
    }

    @Test
    public void ttSplashLoader() throws Exception {
        serve(ENABLED, 1, 2, "s");
        FrameLayout box = screen();
        TextView skip = new TextView(activity);
        ads.addSplash(activity, box, skip, 0, splashListener());
        idle();
        // The SDK's view with its own skip, shown for five seconds.
        assertEquals(View.GONE, skip.getVisibility());
        assertTrue(texts(box).contains("Skip"));
        // Five seconds end the SDK's countdown with onDismissed.
        idle(5);
        assertEquals("[onSuccess, onDismissed]", events.toString());
        // An empty id is the loader's own error, before any request.
        assertEquals("[[onError -1], [onError -1, 网盟AppId空]]",
                errors(1, 2, () -> ads.addSplash(activity, screen(), null, 0, splashListener()), true).toString());
    }

    /** The ad in an AdNativeSplash: it ticks each second, and the caller's skip view ends it. */
    private void nativeSplash(int type) throws Exception {
        serve(ENABLED, 1, type, "s");
        FrameLayout box = screen();
        TextView skip = new TextView(activity);
        ads.addSplash(activity, box, skip, 0, splashListener());
        idle();
        assertTrue(box.getChildAt(0) instanceof AdNativeSplash);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skip is clicked with no time passed, so only the first tick, at 5000 ms, is heard.
        skip.performClick();
        assertEquals("[onSuccess, onTick 5000, onDismissed]", events.toString());
        assertEquals("[[onError 20001], [onError -1, 网盟AppId空]]",
                errors(1, type, () -> ads.addSplash(activity, screen(), null, 0, splashListener()), true).toString());
    }

    @Test
    public void splashAd() throws Exception {
        nativeSplash(14);
    }

    @Test
    public void ttNativeSplashLoader() throws Exception {
        nativeSplash(9);
    }

    /**
     * Two ads in a window over the content and one in the caller's container; a close button takes
     * its ad away, loadAd, setVisible and destroy act on the container. Every report is (2, type).
     */
    private void nativeCustom(int type) throws Exception {
        // IsTotal 1 makes every request and load post a report to Total.
        serve("{\"Enabled\":true,\"AppID\":\"A1\",\"AppID1\":\"A2\",\"IsTotal\":1}", 4, type, "n");
        FrameLayout box = screen();
        // With no container, the two ads go to a window over the content.
        ads.adNativeCustom(activity, 300, 200, 0, 0, true, true, 2, "GroupIndex", nativeListener());
        ADShow.ADNativeCustom custom = ads.addNativeCustom(activity, 300, 200, box, true, true, 1, "GroupIndex",
                nativeListener());
        idle();
        assertEquals("[onSuccess, onSuccess]", events.toString());
        // From the content's parent: child 1 is the added window, and its child 0 holds the ad
        // stack.
        ViewGroup window = (ViewGroup) ((ViewGroup) ((ViewGroup) box.getParent()).getChildAt(1)).getChildAt(0);
        ViewGroup stack = (ViewGroup) window.getChildAt(0);
        assertEquals(2, stack.getChildCount());
        ViewGroup first = (ViewGroup) stack.getChildAt(0);
        // The close button is the last child of the ad.
        first.getChildAt(first.getChildCount() - 1).performClick();
        assertEquals(1, stack.getChildCount());
        assertEquals("[onSuccess, onSuccess, onClose]", events.toString());

        custom.loadAd(1);
        idle();
        assertEquals("[onSuccess, onSuccess, onClose, onSuccess]", events.toString());
        assertTrue(texts(box).contains(type == 5 ? "AD n" : "AD"));
        custom.setVisible(false);
        assertEquals(View.GONE, box.getVisibility());
        custom.setVisible(true);
        custom.destroy();
        assertEquals(0, box.getChildCount());

        // Reports arrive asynchronously. Wait up to 5 s for at least 11 before checking each one.
        for (int i = 0; i < 500 && server.posts("Total").size() < 11; i++) {
            Thread.sleep(10);
        }
        for (String post : server.posts("Total")) {
            JSONObject report = new JSONObject(post);
            assertEquals(post, 2, report.getInt("AdPlatform"));
            assertEquals(post, type, report.getInt("PositionType"));
        }
        assertEquals("[[onError 20001], [onError -1]]", errors(4, type,
                () -> ads.addNativeCustom(activity, 300, 200, screen(), true, true, 1, "GroupIndex", nativeListener()),
                true).toString());
    }

    @Test
    public void nativeAdTT() throws Exception {
        nativeCustom(5);
    }

    @Test
    public void ttNativeCustomAd() throws Exception {
        nativeCustom(13);
    }
}
