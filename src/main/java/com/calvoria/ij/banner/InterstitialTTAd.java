/*
 * Loads one interstitial express-template ad from the ByteDance ad SDK and shows it in a dimmed
 * dialog with a close button. The constructor checks the stored app id, creates the SDK loader and
 * schedules loadAd 100 ms later; AdLoadListener hands the returned ads to renderAd, which keeps
 * the first and renders it. AdInteractionListener.onRenderSuccess then wraps the rendered view
 * with a close button inside the inherited container and, when autoShow is set, calls show, which
 * posts showDialog to the UI thread. release is the shared teardown of container, dialog and ad;
 * it runs before every load and on close. The listener receives onError, onSuccess and onClose,
 * and AdReport events are sent only when isReport is set.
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.qq.e.ads.nativ.ADSize;

import java.util.List;

import lombok.SneakyThrows;

public class InterstitialTTAd extends AInterstitial {
    /**
     * Filled from the slot's position code in the constructor and sent with every request and
     * report.
     */
    private String codeId = "";
    /**
     * Passed to AdSlot.Builder.setAdCount; renderAd uses only the first ad whatever the count.
     */
    private int adCount = 1;
    /**
     * Rebuilt on each showDialog and cleared by release.
     */
    private Dialog dialog;
    /**
     * Created once in the constructor; stays null when setup stops on a missing app id, so loadAd
     * then requests nothing.
     */
    private TTAdNative adNative;
    /**
     * The ad currently held; it is destroyed before a replacement is taken and in release.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Makes the download-in-progress toast appear once per active run instead of on every progress
     * callback.
     */
    private boolean downloading = false;

    /**
     * Stores the arguments in inherited fields, then either stops with an error or schedules the
     * first load; nothing thrown here reaches the caller.
     */
    public InterstitialTTAd(Activity activity, boolean autoShow, String target, ADListener listener, AdConfig slot) {
        try {
            release();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitialTT.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        // Only a missing stored id stops setup; the listener, if any, is told.
        if (this.activity != null && ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("APPID1", ""))) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "网盟AppId空"));
            }
            return;
        }
        isReport = ADShow.isRt(activity);
        // Created after the app id check, so a stopped setup leaves adNative null.
        adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        codeId = slot.getPositionCode();
        try {
            scheduleLoad();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitialTT.load", e);
        }
    }


    /**
     * SDK load callback; errors are passed back to the listener and a non-empty list goes to
     * renderAd.
     */
    class AdLoadListener implements TTAdNative.NativeExpressAdListener {
        @Override
        public void onError(int code, String message) {
            AdLog.error("ad", "adinterstitialTT.onNoAD无原生模板", new Exception(code + message));
            if (isReport)
                AdReport.reportError(activity, 2, 11, codeId, message);
            // The SDK callback thread is not assumed to be the main thread, so the listener call
            // is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //切换到主线程执行 UI 操作
                    if (listener != null)
                        listener.onError(new ADError(code, message));
                }
            });

        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            if (ads == null || ads.isEmpty()) {
                // Routes an empty result through the same error path, so the listener gets code
                // -1.
                onError(-1, "无原生模板");
                return;
            }
            renderAd(ads);
        }


    }

    /**
     * Builds a 30 dp square close glyph on a translucent dark oval, pins it top-right with 2 dp
     * margins inside convertView, and returns it already added.
     */
    private TextView createCloseButton(ViewGroup convertView) {
        TextView mClose = new TextView(activity);
        mClose.setTextColor(Color.WHITE);
        mClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        mClose.setText("╳");
        mClose.setGravity(Gravity.CENTER);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.parseColor("#4D000000"));
        d.setCornerRadius(DensityUtil.dp2px(activity, 15.0F));
        // setBackground exists only from API 16; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mClose.setBackground(d);
        } else {
            mClose.setBackgroundDrawable(d);
        }

        int width = DensityUtil.dp2px(activity, 30.0F);
        int height = width;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = DensityUtil.dp2px(activity, 2.0F);
        lp.rightMargin = DensityUtil.dp2px(activity, 2.0F);
        convertView.addView(mClose, lp);
        return mClose;
    }

    /**
     * The group passed in is stored but never read; a click closes the whole ad through release.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup group;

        private CloseClickListener(ViewGroup group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // The listener hears onClose before teardown, so it runs while the dialog is still up.
            if (listener != null)
                listener.onClose();
            try {
                release();
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustomTT.closedClick", e);
                // A second release runs after the first one throws and picks up whatever teardown
                // did not happen; a failure there is only printed.
                try {
                    release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows toasts for download progress; every state except active clears downloading, so the
     * next active run shows its toast again.
     */
    class AppDownloadListener implements TTAppDownloadListener {
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloading) {
                downloading = true;
                ActivityUtil.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
             ActivityUtil.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载完成");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {


        }
    }

    /**
     * Render and click callbacks for the rendered ad; the showing itself is reported from
     * showDialog, so onAdShow and onAdDismiss do nothing.
     */
    class AdInteractionListener implements TTNativeExpressAd.AdInteractionListener {
        @Override
        public void onAdDismiss() {

        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
             AdLog.error("ad", "adinterstitialTT.onRenderFail模板渲染失败", new Exception("-1;模板渲染失败"));
             if (isReport) AdReport.reportError(activity, 2, 11, codeId, msg);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //切换到主线程执行 UI 操作
                    if (listener != null)
                        listener.onError(new ADError(-1, "渲染失败"));

                }
            });
        }

        @Override
        public void onAdClicked(View view, int type) {
             // Clicks are only reported; the listener is not told.
             if (isReport) AdReport.reportClick(activity, 2, 11, codeId);
        }

        @Override
        public void onAdShow(View view, int type) {

        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // release() sets the container to null; a close between load and render success
            // leaves nothing to render into.
            if (container == null)
                return;
            // Clears views from an earlier render so the container holds one ad at a time.
            if (container != null && container.getChildCount() > 0)
                container.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // The rendered view is centred in its own wrapper so the close button can overlay its
            // top-right corner.
            FrameLayout convertView = new FrameLayout(activity);
            convertView.addView(view, params);

            TextView mClose = createCloseButton(convertView);
            mClose.setOnClickListener(new InterstitialTTAd.CloseClickListener(convertView));
            ViewGroup.LayoutParams mViewParams = buildLayoutParams();
            container.addView(convertView, mViewParams);
            // show posts to the UI thread, so onSuccess may run before the dialog is visible.
            if (autoShow)
                show();
            if (listener != null)
                listener.onSuccess();
        }
    }

    /**
     * Synchronized so overlapping load results swap expressAd one at a time; any failure,
     * including an inactive activity, is only logged.
     */
    private synchronized void renderAd(List<TTNativeExpressAd> ads) {
        try {
            // Throws when the activity is not running, after the listener has got onError, which
            // skips the rest of the method.
            checkActivity();
            if (isReport)
                AdReport.reportLoaded(activity, 2, 11, codeId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // release sets the container to null, so a new one is created for each load.
            if (container == null) {
                container = new FrameLayout(activity);
            }
            if (container != null && container.getChildCount() > 0)
                container.removeAllViews();
            if (expressAd != null) {
                try {
                    expressAd.destroy();
                } catch (Exception exception) {
                }
            }
            expressAd = null;
            // Only the first ad is used; adCount is 1, so the list normally holds one. An empty
            // list is told to the listener before this runs.
            expressAd = ads.get(0);
            expressAd.setExpressInteractionListener(new InterstitialTTAd.AdInteractionListener());
            // Rendering finishes later in AdInteractionListener, and onRenderSuccess or
            // onRenderFail carries it on from there.
            expressAd.render();
            // Only ads whose interaction is a download get progress toasts.
            if (expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                expressAd.setDownloadListener( new InterstitialTTAd.AppDownloadListener());
            }
        } catch (Exception e) {
            AdLog.error("ad", "addAd", e);
        }
    }


    /**
     * Asks for a square ad sized from the short screen side less 100 px; for example, portrait at
     * 1080 px wide gives 980 × 980 px, and a null activity or undefined orientation falls back to
     * 600 × 600.
     */
    private AdSlot buildAdSlot() {
        int expectWidth = 600;
        int expectHeight = 600;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                expectWidth = dm.heightPixels - 100;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                expectWidth = dm.widthPixels - 100;
            }
            // The height copies the width, so the requested area is always square.
            expectHeight = expectWidth;
        }
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expectWidth, expectHeight).setAdCount(adCount);
        // The express view size is given in dp, converted from the same pixel values.
        float expressViewWidth = DensityUtil.px2dp(activity, expectWidth);
        float expressViewHeight = DensityUtil.px2dp(activity, expectHeight);
        builder.setExpressViewAcceptedSize(expressViewWidth, expressViewHeight);
        builder.setCodeId(codeId);
        return builder.build();
    }

    /**
     * Gives the short screen side in dp, rounded, less 30; for example, 1080 px at density 2.75
     * gives (int)(392.7 + 0.5) = 393, then 363 dp; with no activity it is 340 − 30 = 310.
     */
    private ADSize getAdSize() {
        int adWidth = 340;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adWidth = (int) (dm.heightPixels / dm.density + 0.5f);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                adWidth = (int) (dm.widthPixels / dm.density + 0.5f);
            }
        }
        return new ADSize(adWidth - 30, ADSize.AUTO_HEIGHT);
    }

    /**
     * Turns getAdSize's dp width into layout params for the ad wrapper; a positive width such as
     * 363 dp becomes pixels via dp2px, and the height always wraps.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        int width = getAdSize().getWidth();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == ADSize.FULL_WIDTH) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == ADSize.AUTO_HEIGHT) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            layoutParams.width = DensityUtil.dp2px(activity, width);
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    private void showDialog() {
        // Nothing to show before a load or after release().
        if (container == null)
            return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        // With both cancel paths off, neither back nor an outside touch closes the ad; only the
        // close button or closeAd does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A window feature has to be requested before content is added, so this comes before show
        // and setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // The content view is set after show(), with the window already created; the container
        // must not have another parent, so it leaves an earlier dialog's window first.
        if (container.getParent() != null)
            ((ViewGroup) container.getParent()).removeView(container);
        dialog.setContentView(container);
        // setDimAmount needs API 14; older devices set the dim through window attributes plus
        // FLAG_DIM_BEHIND.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount(0.5f);
        } else {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The transparent window background leaves only the ad and its close button on top of the
        // dim.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (isReport)
            AdReport.reportShow(activity, 2, 11, codeId);
    }

    /**
     * Tears down in order: container views, dialog, then the SDK ad. Afterwards showDialog and
     * onRenderSuccess do nothing until renderAd builds a new container.
     */
    private void release() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // destroy can throw, so every caller wraps release in try/catch.
        if (expressAd != null) expressAd.destroy();
        expressAd = null;
    }

    /**
     * Lombok's SneakyThrows lets this throw a checked Exception without declaring it; every caller
     * catches it and logs.
     */
    @SneakyThrows
    private void checkActivity() {
        if (!ActivityUtil.isRunning(activity)) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adinterstitialTT.precondition", e);
            throw e;
        }
    }

    @Override
    public void closeAd() {
        try {
            release();
        } catch (Exception e) {
            AdLog.error("ad", "closeAd", e);
        }
    }

    /**
     * Drops any previous ad and dialog before requesting, so a reload never shows stale content.
     */
    @Override
    public void loadAd() {
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // On an inactive activity the listener gets onError and the error is logged twice,
            // here and in checkActivity.
            checkActivity();
            if (adNative != null) {
                if (isReport) AdReport.reportRequest(activity, 2, 11, codeId);
                adNative.loadInteractionExpressAd(this.buildAdSlot(), new InterstitialTTAd.AdLoadListener());
            }
        } catch (Exception e) {
            AdLog.error("ad", "AInterstitialTT.loadAd", e);
        }
    }

    @Override
    public void show() {
        showAsPopupWindow();
    }

    /**
     * Does nothing when the activity is not running; otherwise showDialog runs on the UI thread,
     * immediately if already there.
     */
    @Override
    public void showAsPopupWindow() {
        if (ActivityUtil.isRunning(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }


    /**
     * Holds the first load back 100 ms instead of loading inside the constructor.
     */
    private void scheduleLoad() {
        release();
        // If the activity is not active this throws, after the listener has already got onError;
        // the constructor catches it.
        checkActivity();
        // new Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one, such as the main thread; otherwise it throws and the constructor
        // logs it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 100);
    }


}
