/*
 * Loads one self-rendered native ad from the ad SDK and shows it as an interstitial: a Dialog
 * holding a template view with a close button drawn on top. The path runs from the constructor or
 * loadAd to initAd, which resets state, builds a fresh container and requests one ad after 100 ms.
 * AdLoadListener then posts renderAd to the main thread, renderAd builds and binds the template
 * view, and show or autoShow puts the container into a Dialog through showDialog. The fields
 * nativeAd, adData, container and dialog are shared by all these steps and cleared together by
 * destroyAd. A cleared nativeAd both cancels a pending load and keeps renderAd from calling the
 * listener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeInterstitialAd extends AInterstitial {
    private String adPosId = "";
    /**
     * The loader for the current request. It is nulled by destroyAd, which skips a load still
     * waiting on the handler and stops renderAd's onSuccess and onError calls.
     */
    private NativeUnifiedAD nativeAd;
    /**
     * Holds the first ad of the latest batch; it is bound to the view tree in renderAd.
     */
    private NativeUnifiedADData adData;
    /**
     * The window the ad is shown in. showDialog replaces it on every show, and destroyAd dismisses
     * it.
     */
    private Dialog dialog;

    /**
     * All fields must be set before initAd, which reads activity, slot, adPosId and target.
     */
    public NativeInterstitialAd(Activity activity, boolean isAutoShow, String target, ADListener listener, AdConfig slot) {
        try {
            destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitial.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = isAutoShow;
        this.listener = listener;
        this.target = target;
        this.isReport = ADShow.isRt(activity);
        adPosId = slot.getPositionCode();
        // Starts loading at once; if the activity is not running, checkActivity throws after
        // listener.onError has already fired, and it is caught here.
        try {
            initAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitial.load", e);
        }
    }

    /**
     * Adds a round 30 dp close label to the top-right corner of the given layout, 2 dp from both
     * edges, and returns it so the caller can attach the click handler. The templates' own close
     * buttons are hidden in favor of this one.
     */
    private TextView createCloseButton(ViewGroup layout) {
        TextView closeButton = new TextView(activity);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        closeButton.setText("╳");
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL); //圆形
        gd.setColor(Color.parseColor("#4D000000"));
        gd.setCornerRadius(DensityUtil.dp2px(activity, 15f));
        // setBackground exists only from API 16 on, so older devices get the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(gd);
        } else {
            closeButton.setBackgroundDrawable(gd);
        }
        int size = DensityUtil.dp2px(activity, 30f);
        FrameLayout.LayoutParams closePos = new FrameLayout.LayoutParams(size, size);
        closePos.gravity = Gravity.TOP | Gravity.RIGHT;
        closePos.topMargin = DensityUtil.dp2px(activity, 2f);
        closePos.rightMargin = DensityUtil.dp2px(activity, 2f);
        layout.addView(closeButton, closePos);
        return closeButton;
    }

    /**
     * destroyAd must run first: it clears container, dialog and data from any earlier ad, and
     * checkActivity then aborts with an exception if the activity is no longer running.
     */
    private void initAd() {
        destroyAd();
        checkActivity();
        // destroyAd has just set container to null, so a fresh FrameLayout is created on every
        // call.
        if (container == null) {
            FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            container = new FrameLayout(activity);
            mainLayoutParams.gravity = Gravity.CENTER;
        }
        nativeAd = new NativeUnifiedAD(activity, resolveAppId(), adPosId,
                new AdLoadListener());
        if (isReport) AdReport.reportRequest(activity, 1, 12, adPosId);
        Handler handler = new Handler();
        // The Handler uses the calling thread's Looper. A destroyAd within the 100 ms nulls
        // nativeAd, so the request is skipped.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Asks for one ad; renderAd only uses the first item of the list anyway.
                if (nativeAd != null) nativeAd.loadData(1);
            }
        }, 100);
    }

    /**
     * Receives the SDK's load results and hands them to the main thread, where views can be built
     * and listener callbacks run.
     */
    class AdLoadListener implements NativeADUnifiedListener {
        @Override
        public void onADLoaded(final List<NativeUnifiedADData> list) {
            // An empty or null list goes down the no-ad path with code -1, so the listener gets
            // onError instead of silence.
            if (list == null || list.isEmpty()) {
                onNoAD(new AdError(-1, "无原生自渲染"));
                return;
            }
            // renderAd creates views, so it is posted to the main looper whatever thread the SDK
            // calls back on.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                public void run() {
                    renderAd(list);
                }
            });
        }

        @Override
        public void onNoAD(final AdError error) {
            AdLog.error("ad", "adinterstitial.onNoAD无原生自渲染", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            if (isReport)
                AdReport.reportError(activity, 1, 12, adPosId, error.getErrorMsg());
            // Logging and reporting happen on the callback thread, but the listener's onError is
            // posted to the main thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                public void run() {
                    if (listener != null)
                        listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            });
        }
    }

    /**
     * Picks a template view by the ad's pattern type, wraps it in a NativeAdContainer with a close
     * button, binds the SDK to it, and calls onSuccess; an unsupported pattern type calls onError.
     * Any exception, including a stopped activity, is only logged, so the listener may then hear
     * nothing more.
     */
    private synchronized void renderAd(List<NativeUnifiedADData> list) {
        try {
            checkActivity();
            if (isReport) AdReport.reportLoaded(activity, 1, 12, adPosId);
            adData = null;
            // Only the first ad is used. Clearing the field first means an exception from get
            // leaves adData null rather than pointing at an older ad.
            adData = list.get(0);
            if (container != null) {
                if (adData != null) {
                    NativeUnifiedADData ad = adData;
                    ViewGroup convertView = null;
                    // Picks a template by pattern type: three images, a big image for both
                    // two-image and video ads, or a single icon with text. Any other type leaves
                    // convertView null.
                    if (ad.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                        AdNative3Image big = new AdNative3Image(activity);
                        convertView = big;
                        big.setText(ad.getDesc());
                        big.setTitle(ad.getTitle());
                        big.setImages(ad.getImgList());
                        big.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        big.closeButton.setVisibility(View.GONE);
                    } else if (ad.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT || ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        AdNative2Image2Text big = new AdNative2Image2Text(activity);
                        convertView = big;
                        big.setTitle(ad.getTitle());
                        big.setText(ad.getDesc());
                        big.setBigImage(ad.getImgUrl());
                        big.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        big.mediaView.setVisibility(View.GONE);
                        big.imageView.setVisibility(View.VISIBLE);
                        big.closeButton.setVisibility(View.GONE);
                    } else if (ad.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                        AdNative1Image2Text big = new AdNative1Image2Text(activity);
                        convertView = big;
                        // This template shows the ad's icon URL in its big-image slot.
                        big.setBigImage(ad.getIconUrl());
                        big.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        big.setTitle(ad.getTitle());
                        big.setText(ad.getDesc());
                        big.closeButton.setVisibility(View.GONE);
                    }
                    if (convertView != null) {
                        // Clears any earlier rendering, so only one NativeAdContainer is ever
                        // inside container.
                        if (container != null && container.getChildCount() > 0) container.removeAllViews();
                        NativeAdContainer layout = new NativeAdContainer(activity);
                        ViewGroup.LayoutParams layoutParams = buildLayoutParams();
                        container.addView(layout, layoutParams);
                        convertView.setBackgroundResource(android.R.color.white);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(convertView);
                        layout.addView(convertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // The close button sits above the template inside the same
                        // NativeAdContainer, and its handler closes and tears down the whole ad.
                        createCloseButton(layout).setOnClickListener(new CloseClickListener(ad));
                        // Binding comes after the view tree is complete. The whole template is the
                        // single clickable view, so a tap anywhere on it counts as an ad click.
                        adData.bindAdToView(activity, layout, null, clickableViews);
                        adData.setNativeAdEventListener(nativeEventListener);
                        // With autoShow, the dialog opens before the listener hears onSuccess.
                        if (autoShow) show();
                    } else {
                        //数据返回了，但是不支持
                        AdLog.warn("ad", "不支持的原生广告模板类型：" + ad.getAdPatternType());
                        if (listener != null && nativeAd != null)
                            listener.onError(new ADError(-1, "不支持的原生广告模板类型"));
                        return;
                    }
                }
                // nativeAd is null if destroyAd ran while this render was queued, so a closed or
                // reloaded ad does not report success.
                if (listener != null && nativeAd != null) listener.onSuccess();
            } else {
                // container is null here when destroyAd ran between loading and rendering; the
                // error reaches the listener only if nativeAd is still set.
                if (listener != null && nativeAd != null)
                    listener.onError(new ADError(-1, "广告容器为null"));
                try {
                    destroyAd();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            AdLog.error("ad", "addAd", e);
        }
    }

    /**
     * Turns the dp width from getAdSize into layout params; the height always wraps its content. A
     * positive width is converted with dp2px. For example, 330 becomes 330 dp in pixels, while the
     * MATCH_PARENT and WRAP_CONTENT sentinels are used as they are.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        int size = getAdSize().getWidth();
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (size > 0) {
            p.width = DensityUtil.dp2px(activity, size);
        }
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return p;
    }

    /**
     * Uses the screen's shorter side in dp, minus a 30 dp margin. For example, portrait at 1080 px
     * wide and density 3.0 gives (int)(360 + 0.5) = 360, then 330. In landscape the height is read
     * instead. With no activity or an undefined orientation, the default 340 gives 310.
     */
    private ADSize getAdSize() {
        int dpWidth = 340;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int heightPixels = metrics.heightPixels;
                float density = metrics.density;
                dpWidth = (int) (heightPixels / density + 0.5f);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int widthPixels = metrics.widthPixels;
                float density = metrics.density;
                dpWidth = (int) (widthPixels / density + 0.5f);
            }
        }
        // Leaves 30 dp in total around the ad card.
        dpWidth = dpWidth - 30;
        return new ADSize(dpWidth, ADSize.AUTO_HEIGHT);
    }

    /**
     * Passed to the ad data in renderAd; it reports clicks and forwards rendering or runtime
     * errors to the listener on the main thread.
     */
    private NativeADEventListener nativeEventListener = new NativeADEventListener() {
        @Override
        public void onADExposed() {
        }

        @Override
        public void onADClicked() {
            if (isReport) AdReport.reportClick(activity, 1, 12, adPosId);
        }

        @Override
        public void onADError(final com.qq.e.comm.util.AdError error) {
            AdLog.error("ad", "adinterstitial.onADError无原生自渲染", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            if (isReport)
                AdReport.reportError(activity, 1, 12, adPosId, error.getErrorMsg());
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                public void run() {
                    if (listener != null)
                        listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            });
        }

        @Override
        public void onADStatusChanged() {
        }
    };

    /**
     * Attached to the overlaid close button; the adData it keeps is not read when the button is
     * clicked.
     */
    class CloseClickListener implements View.OnClickListener {
        private NativeUnifiedADData adData;
        private boolean closed;

        private CloseClickListener(NativeUnifiedADData adData) {
            this.adData = adData;
        }

        /**
         * The listener hears onClose before teardown. If the first destroyAd throws, it is logged
         * and destroyAd is tried once more, because it may have failed partway through clearing.
         */
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onClose();
            try {
                destroyAd();
            } catch (Exception e1) {
                AdLog.error("ad", "adnativecustom.closedClick", e1);
                try {
                    destroyAd();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    class NativeClickListener implements View.OnClickListener {
        private NativeADDataRef dataRef;

        private NativeClickListener(NativeADDataRef adDataRef) {
            dataRef = adDataRef;
        }

        @Override
        public void onClick(View v) {
            if (dataRef != null) {
                dataRef.onClicked(v);
            }
        }
    }

    /**
     * Builds a new Dialog on every call after dismissing a visible one, so calling show repeatedly
     * does not stack dialogs.
     */
    private void showDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new Dialog(activity);
        // Back and outside taps cannot dismiss the dialog, so the overlaid close button (or
        // closeAd) is the only way out, and it also notifies the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView is called after show(). container must not already have a parent view, or
        // adding it fails, so it is taken out of an earlier dialog first.
        dialog.show();
        if (container.getParent() != null)
            ((ViewGroup) container.getParent()).removeView(container);
        dialog.setContentView(container);
        // setDimAmount is used from API 14 on; older devices set the dim amount and the dim flag
        // through the window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount(0.5f);
        } else {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // A transparent window background leaves only the ad card over the dimmed activity.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (isReport) AdReport.reportShow(activity, 1, 12, adPosId);
    }

    /**
     * Dismisses the dialog before dropping it, and empties the container so the ad views are
     * detached. Every step is guarded by a null check, so repeated calls are harmless.
     */
    private void destroyAd() {
        // Sets nativeAd to null, so a pending delayed loadData is skipped.
        adData = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        nativeAd = null;
    }

    /**
     * Calls onError on the listener, logs the failure and throws unchecked. initAd's callers and
     * renderAd catch the exception, so the load or render simply stops.
     */
    private void checkActivity() {
        if (!ActivityUtil.isRunning(activity)) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adinterstitial.precondition", e);
            throw sneakyThrow(e);
        }
    }

    /**
     * A non-empty appId on the slot wins; otherwise ADShow looks one up with type 12 for the
     * current target.
     */
    private String resolveAppId() {
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 12, target, 1) : slot.getAppId();
    }

    @Override
    public void closeAd() {
        try {
            destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "closeAd", e);
        }
    }

    /**
     * Teardown errors are only printed, so a broken previous ad does not block a fresh load;
     * initAd repeats the teardown and check itself.
     */
    @Override
    public void loadAd() {
        try {
            destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkActivity();
            initAd();
        } catch (Exception e) {
            AdLog.error("ad", "AInterstitial.loadAd", e);
        }
    }

    /**
     * The container exists from initAd on, so this shows whatever has been rendered into it so
     * far, and does nothing after destroyAd.
     */
    @Override
    public void show() {
        if (container != null)
            showDialog();
    }

    @Override
    public void showAsPopupWindow() {
        if (container != null)
            showDialog();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
