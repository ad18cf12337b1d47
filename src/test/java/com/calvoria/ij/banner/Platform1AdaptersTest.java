package com.calvoria.ij.banner;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADShowTestBase;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.v.view.AdVideoActivity;
import com.calvoria.ij.v.view.AdVideoLandscapeActivity;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each platform-1 adapter run from ADShow through the qq stand-in, picked by a one-entry config.
 */
@RunWith(RobolectricTestRunner.class)
public class Platform1AdaptersTest extends ADShowTestBase {

    /** Serves a V3_Medium whose group GroupIndex of adType holds one platform-1 config, and runs init. */
    private void serve(int adType, int positionType, String code) throws Exception {
        // The only config in the group is a platform-1 config with the given position type, so
        // there is nothing to fall back on.
        init(ENABLED, positions(adType, "\"GroupIndex\":[" + conf(1, code, positionType, 1, 1) + "]"));
    }

    /** The TextView in root's tree that shows text, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until there are n events, letting background threads (banner refresh) answer. */
    private void awaitEvents(int n) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s; the caller's assertion then reports the
        // shortfall.
        for (int i = 0; i < 500 && events.size() < n; i++) {
            Thread.sleep(10);
            // Idling the main looper delivers results that background threads posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Serves positionType with an empty position code, where the stand-in has no ad. */
    private void serveNoAd(int adType, int positionType) throws Exception {
        // Cleared so that assertOneError counts only what this serve produces.
        events.clear();
        serve(adType, positionType, "");
    }

    /** The one callback is an error: the group has nothing to fall back on. */
    private void assertOneError() {
        // Idles first so a queued error is delivered before the events are counted.
        idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("onError"));
    }

    private void banners(int positionType, String adText) throws Exception {
        serve(0, positionType, "b1");
        LinearLayout root = new LinearLayout(activity);
        FrameLayout byId = new FrameLayout(activity);
        byId.setId(View.generateViewId());
        FrameLayout inView = new FrameLayout(activity);
        // -1 is MATCH_PARENT.
        root.addView(byId, new LinearLayout.LayoutParams(-1, 100));
        root.addView(inView, new LinearLayout.LayoutParams(-1, 100));
        activity.setContentView(root);
        ADShow.ADBanner byIdBanner = ADShow.getInstance().addBanner(activity, byId.getId(), false, adListener());
        ADShow.ADBanner shown = ADShow.getInstance().addBanner(activity, inView, true, adListener());
        ADShow.ADBanner top = ADShow.getInstance().addBanner(activity, BannerPosition.TOP, 0, true, adListener());
        // Refresh 0 keeps byIdBanner and top from loading again, so only shown adds events over
        // time.
        byIdBanner.setRefresh(0);
        top.setRefresh(0);
        shown.setRefresh(45);
        idle();
        assertEquals("[onSuccess, onSuccess, onSuccess]", events.toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The TOP banner's container is the second child of content, after root.
        ViewGroup atTop = (ViewGroup) content.getChildAt(1);
        // Masked because the horizontal gravity bits may be set as well.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) atTop.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        for (ViewGroup container : new ViewGroup[]{byId, inView, atTop}) {
            assertNotNull(find(container, adText));
        }
        assertEquals(View.VISIBLE, inView.getVisibility());
        top.setVisible(false);
        assertEquals(View.GONE, atTop.getVisibility());
        top.setVisible(true);
        assertEquals(View.VISIBLE, atTop.getVisibility());

        // Only the banner refreshed every 45 s loads again.
        idle(43);
        assertEquals(3, events.size());
        // 43 s plus 3 s passes the 45 s mark. The reload answers off the main thread, so the test
        // then waits for the fourth event.
        idle(3);
        awaitEvents(4);
        assertEquals("[onSuccess, onSuccess, onSuccess, onSuccess]", events.toString());
        assertNotNull(find(inView, adText));

        shown.removeBanner();
        // removeBanner empties the container it filled.
        assertEquals(0, inView.getChildCount());

        serveNoAd(0, positionType);
        ADShow.getInstance().addBanner(activity, BannerPosition.BOTTOM, 0, true, adListener());
        assertOneError();
    }

    @Test
    public void bannerAdInEachPlacement() throws Exception {
        banners(0, "AD");
    }

    @Test
    public void nativeBannerAdInEachPlacement() throws Exception {
        banners(10, "AD b1 1");
    }

    /** A container added to the screen only after addBanner (no layout params before) gets its banner. */
    @Test
    public void bannersInAContainerAttachedLater() throws Exception {
        for (int type : new int[]{0, 10}) {
            events.clear();
            serve(0, type, "b1");
            FrameLayout box = new FrameLayout(activity);
            ADShow.getInstance().addBanner(activity, box, true, adListener());
            // The box gets its parent and layout params only now, after addBanner.
            activity.setContentView(box);
            idle();
            assertEquals("[onSuccess]", events.toString());
            assertEquals(1, box.getChildCount());
        }
    }

    /**
     * NativeBannerAd: a load that brings video ads only is an error (refresh off) and does not show
     * the earlier ad again; the close button shown after the load closes the banner.
     */
    @Test
    public void nativeBannerAdVideoOnlyLoadAndCloseShownLater() throws Exception {
        serve(0, 10, "b1");
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, box, true, adListener());
        idle();
        banner.setRefresh(0);
        // The field names must match the adapter's private fields. The SDK listener is fed a
        // video-only load by hand.
        Object sdk = field(field(banner, "adapter"), "nativeAd");
        ((NativeADUnifiedListener) field(sdk, "listener")).onADLoaded(Collections.singletonList(videoAd()));
        idle();
        // -1 is the error for a load with no ad that can be shown. With refresh off, the earlier
        // ad is not shown again.
        assertEquals("[onSuccess, onError -1]", events.toString());

        banner.setShowClose(true);
        TextView close = find(box, "x");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(0, box.getChildCount());
        assertEquals("[onSuccess, onError -1, onClose]", events.toString());
    }

    /** A stand-in native ad of pattern type 2 (video). */
    private static NativeUnifiedADData videoAd() throws Exception {
        Constructor<NativeUnifiedADData> make = NativeUnifiedADData.class.getDeclaredConstructor(String.class, int.class);
        make.setAccessible(true);
        NativeUnifiedADData ad = make.newInstance("b1", 2);
        Field type = NativeADDataRef.class.getDeclaredField("patternType");
        type.setAccessible(true);
        type.setInt(ad, 2);
        return ad;
    }

    /**
     * Shown on demand, closed, loaded again, shown as a popup and closed by the ad's own close
     * control; each show is reported as platform 1.
     */
    private void interstitials(int positionType, String adText, String closeText) throws Exception {
        // IsTotal 1 makes each show post a record to Total, which the loop below counts.
        init(ENABLED.replace("\"IsTotal\":0", "\"IsTotal\":1"),
                positions(2, "\"GroupIndex\":[" + conf(1, "i1", positionType, 1, 1) + "]"));
        ADShow.ADInterstitial ad = ADShow.getInstance().addInterstitial(activity, false, adListener());
        idle();
        assertEquals("[onSuccess]", events.toString());
        // Not forced, so the load shows nothing until show() is called.
        assertNull(ShadowDialog.getLatestDialog());
        ad.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), adText));
        ad.closeAd();
        assertFalse(dialog.isShowing());

        ad.loadAd();
        idle();
        ad.showAsPopupWindow();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without a close text, the dialog is closed by cancel, the same as back.
        if (closeText == null) {
            dialog.cancel();
        } else {
            find(dialog.getWindow().getDecorView(), closeText).performClick();
        }
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[onSuccess, onSuccess, onClose]", events.toString());

        int shows = 0;
        // The reports arrive on another thread. The loop polls up to about 5 s for two records
        // with TotalType 3, one per show.
        for (int i = 0; i < 500 && shows < 2; i++) {
            Thread.sleep(10);
            // posts returns every record so far, so the count restarts on each pass.
            shows = 0;
            for (String post : server.posts("Total")) {
                JSONObject record = new JSONObject(post);
                if (record.getInt("TotalType") == 3) {
                    assertEquals(1, record.getInt("AdPlatform"));
                    shows++;
                }
            }
        }
        assertEquals(2, shows);

        // Forced: it shows as it loads; a loadAd at once replaces it with a new one.
        events.clear();
        // Forced: the ad shows as it loads, and the loadAd right after replaces it with a new one.
        ADShow.getInstance().addInterstitial(activity, true, adListener()).loadAd();
        idle();
        assertEquals("[onSuccess]", events.toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        serveNoAd(2, positionType);
        ADShow.getInstance().addInterstitial(activity, false, adListener());
        assertOneError();
    }

    @Test
    public void interstitialAdShowsInADialog() throws Exception {
        // The stand-in's ad closes when its dialog is cancelled (back).
        interstitials(0, "AD", null);
    }

    @Test
    public void expressInterstitialShowsInADialog() throws Exception {
        interstitials(11, "AD", "×");
    }

    /** The logo the native template shows comes from AQuery's file cache, so the tests make no request. */
    private void cacheTemplateLogo() {
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored under the cache key of the logo's address, so AQuery reads the file and makes no
        // request.
        AQUtility.store(AQUtility.getCacheFile(AQUtility.getCacheDir(activity),
                "http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png"), png.toByteArray());
    }

    @Test
    public void nativeInterstitialAdShowsInADialog() throws Exception {
        cacheTemplateLogo();
        // The native template's close mark is a different character from the express one.
        interstitials(12, "AD i1 1", "╳");
    }

    /** A forced InterstitialAd reports the show it makes as it loads. */
    @Test
    public void interstitialAdReportsItsAutoShow() throws Exception {
        init(ENABLED.replace("\"IsTotal\":0", "\"IsTotal\":1"),
                positions(2, "\"GroupIndex\":[" + conf(1, "i1", 0, 1, 1) + "]"));
        ADShow.getInstance().addInterstitial(activity, true, adListener());
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int shows = 0;
        // Polls up to about 3 s for the one show report.
        for (int i = 0; i < 300 && shows == 0; i++) {
            Thread.sleep(10);
            for (String post : server.posts("Total")) {
                shows += new JSONObject(post).getInt("TotalType") == 3 ? 1 : 0;
            }
        }
        assertEquals(1, shows);
    }

    /** Express opens nothing before its ad is in; a second show while showing opens the ad again. */
    @Test
    public void expressAndNativeInterstitialShowTheirAdAgainWhileShowing() throws Exception {
        cacheTemplateLogo();
        for (int type : new int[]{11, 12}) {
            serve(2, type, "i1");
            ADShow.ADInterstitial ad = ADShow.getInstance().addInterstitial(activity, false, adListener());
            if (type == 11) {
                ad.show();
                // Express opens no dialog before its ad has arrived.
                assertNull(ShadowDialog.getLatestDialog());
            }
            idle();
            ad.show();
            // A second show while the first is still showing opens the ad again.
            ad.show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(find(dialog.getWindow().getDecorView(), type == 11 ? "AD" : "AD i1 1"));
        }
    }

    /** On a finishing activity each interstitial only tells the error; nothing is thrown. */
    @Test
    public void interstitialsOnAFinishingActivityTellTheError() throws Exception {
        init(ENABLED, positions(2, "\"I0\":[" + conf(1, "i1", 0, 1, 1) + "],\"I11\":[" + conf(1, "i1", 11, 1, 1)
                + "],\"I12\":[" + conf(1, "i1", 12, 1, 1) + "]"));
        // The activity is finishing before any interstitial is added.
        activity.finish();
        for (String group : new String[]{"I0", "I11", "I12"}) {
            ADShow.getInstance().addInterstitial(activity, false, group, adListener());
        }
        idle();
        assertEquals("[onError -1, onError -1, onError -1]", events.toString());
    }

    @Test
    public void rewardAdapterType1LoadsShowsAndRewards() throws Exception {
        serve(3, 8, "r1");
        ADShow.ADReward reward = ADShow.getInstance().addRewardVideo(activity, false, rewardListener());
        // No expiry exists until an ad has loaded.
        assertNull(reward.getExpireTimestamp());
        reward.loadAd();
        idle();
        assertEquals("[onSuccess]", events.toString());
        // The stand-in's ad expires 30 minutes after its load.
        long left = reward.getExpireTimestamp().getTime() - System.currentTimeMillis();
        // The range (29, 30] minutes allows for the time that passed since the load.
        assertTrue(left > 29 * 60 * 1000 && left <= 30 * 60 * 1000);
        assertTrue(reward.showAd());
        idle();
        assertEquals("[onSuccess, onReward, onClose]", events.toString());
        // A shown ad cannot be shown again; it needs a new load.
        assertFalse(reward.showAd());

        // An empty id is reported as it is built, and the SDK's no-ad answer on load.
        serveNoAd(3, 8);
        reward = ADShow.getInstance().addRewardVideo(activity, false, rewardListener());
        reward.loadAd();
        idle();
        // -1 is reported as the reward is built with the empty id; 5004 is the SDK's no-ad answer
        // to the load.
        assertEquals("[onError -1, onError 5004]", events.toString());
    }

    @Test
    public void rewardNativeAdapterType1LoadsShowsAndRewards() throws Exception {
        serve(3, 8, "p1");
        ADShow.ADRewardNative video = ADShow.getInstance().adPreVideo(activity, rewardListener());
        video.loadAd();
        idle();
        assertEquals("[onSuccess]", events.toString());
        assertNotNull(video.getExpireTimestamp());
        assertTrue(video.showAd());
        idle();
        assertEquals("[onSuccess, onReward, onClose]", events.toString());
    }

    @Test
    public void rewardNativeAdapterType1Platform4PlaysInItsVideoActivity() throws Exception {
        for (int direction = 1; direction <= 2; direction++) {
            events.clear();
            // Direction is put in as the first key of the config. Direction 1 opens
            // AdVideoActivity and 2 opens AdVideoLandscapeActivity.
            init(ENABLED, positions(3, "\"GroupIndex\":[" + conf(1, "v1", 4, 1, 1).replace("{", "{\"Direction\":" + direction + ",") + "]"));
            ADShow.ADRewardNative video = ADShow.getInstance().adPreVideo(activity, rewardListener());
            video.loadAd();
            idle();
            assertEquals("[onSuccess]", events.toString());
            assertNotNull(video.getExpireTimestamp());
            assertTrue(video.showAd());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Class<? extends AdVideoActivity> page = direction == 1 ? AdVideoActivity.class : AdVideoLandscapeActivity.class;
            assertEquals(page.getName(), intent.getComponent().getClassName());
            String key = intent.getStringExtra("key");
            // The key from the intent finds the ad until the player closes, when gRNM returns
            // null.
            assertNotNull(ADShow.getInstance().gRNM(key));

            AdVideoActivity player = Robolectric.buildActivity(page, intent).setup().get();
            assertNotNull(find(player.getWindow().getDecorView(), "AD"));
            idle();
            assertEquals("[onSuccess, onReward, onClose]", events.toString());
            assertNull(ADShow.getInstance().gRNM(key));
            assertTrue(player.isFinishing());
        }
    }

    @Test
    public void preVideoErrorsAfterTwoRetriesTwentySecondsApart() throws Exception {
        init(ENABLED, positions(3, "\"P\":[" + conf(1, "", 8, 1, 1) + "],\"P4\":[" + conf(1, "", 4, 1, 1) + "]"));
        ADShow.getInstance().adPreVideo(activity, "P", rewardListener()).loadAd();
        ADShow.getInstance().adPreVideo(activity, "P4", rewardListener()).loadAd();
        // The two retries come at 20 s and 40 s, so nothing is reported at 39 s and both errors
        // are in by 41 s.
        idle(39);
        assertEquals("[]", events.toString());
        idle(2);
        assertEquals("[onError 5004, onError 5004]", events.toString());
    }

    /** The splash shows, counts down each second and is dismissed after 5 s. */
    private void splash(int positionType) throws Exception {
        serve(1, positionType, "s1");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ADShow.getInstance().addSplash(activity, container, new TextView(activity), 0, splashListener());
        idle();
        assertEquals(1, container.getChildCount());
        idle(5);
        // One tick per second from 5000 down to 1000 ms, then the dismissal at 5 s.
        assertEquals("[onSuccess, onTick 5000, onTick 4000, onTick 3000, onTick 2000, onTick 1000, onDismissed]", events.toString());

        serveNoAd(1, positionType);
        ADShow.getInstance().addSplash(activity, container, null, 0, splashListener());
        assertOneError();
    }

    @Test
    public void splashAdQqCountsDown() throws Exception {
        splash(2);
    }

    @Test
    public void splashAd2CountsDown() throws Exception {
        splash(9);
    }

    @Test
    public void nativeCustomAdapterType1InAWindowAndInAContainer() throws Exception {
        serve(4, 5, "n1");
        // A window of two ads over the content, and one ad in a container, each with a close button.
        ADShow.getInstance().adNativeCustom(activity, 300, 200, 0, 0, true, true, 2, "GroupIndex", nativeListener());
        FrameLayout container = new FrameLayout(activity);
        ADShow.getInstance().addNativeCustom(activity, 300, 200, container, true, true, 1, "GroupIndex", nativeListener());
        idle();
        assertEquals("[onSuccess, onSuccess]", events.toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The two-ad window is the last child added to content.
        View window = content.getChildAt(content.getChildCount() - 1);
        assertNotNull(find(window, "AD n1 1"));
        assertNotNull(find(window, "AD n1 2"));
        assertNotNull(find(container, "AD n1 1"));

        // The first close mark found belongs to the first ad. It removes that ad; the second close
        // removes the window.
        find(window, "╳").performClick();
        assertNull(find(window, "AD n1 1"));
        assertNotNull(find(window, "AD n1 2"));
        find(window, "╳").performClick();
        assertNull(window.getParent());
        find(container, "╳").performClick();
        assertEquals(0, container.getChildCount());
        assertEquals("[onSuccess, onSuccess, onClose, onClose, onClose]", events.toString());

        serveNoAd(4, 5);
        ADShow.getInstance().addNativeCustom(activity, 300, 200, container, true, true, 1, "GroupIndex", nativeListener());
        assertOneError();
    }
}
