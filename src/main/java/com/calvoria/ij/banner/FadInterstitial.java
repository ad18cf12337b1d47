/*
 * Loads one native ad through FADNative and shows it as a custom image-and-text view in a dimmed
 * dialog that the back key and outside touches cannot close. The constructor stores its arguments
 * and calls requestAd, which clears earlier state, checks the activity, creates the native ad with
 * FadNativeListener and, 100 ms later, calls loadAd. On load, renderAds builds the view in a new
 * container, adds a round close mark and click forwarding, reports exposure and, with autoShow,
 * shows it through runOnUiThread. The close mark and closeAd run destroyAd, which clears view,
 * container and dialog but keeps nativeAd, so loadAd can request again without a new ad object.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNative;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;
import com.qq.e.ads.nativ.ADSize;

import java.util.List;

@SuppressWarnings("unused")
public class FadInterstitial extends AInterstitial {
    /**
     * Position code from the slot config, given to FADNative.
     */
    private String slotId = "";
    private int adType = 1;

    /**
     * Created once per requestAd; destroyAd leaves it set so loadAd can reuse it.
     */
    private FADNative nativeAd;
    /**
     * First entry of the last loaded list; cleared by destroyAd.
     */
    private FADNativeDataRef dataRef;
    private Dialog dialog;
    /**
     * Set by requestAd; renderAds builds a missing container only while it is true.
     */
    private boolean loading;

    /**
     * @param activity 上下文环境
     * @param target   广告位置
     * @param listener 回调
     */

    public FadInterstitial(final Activity activity, boolean autoShow, String target, ADListener listener, AdConfig slot) {
        try {
            // Runs before the fields are set, so it can only clear what is already there; errors
            // are logged and construction continues.
            this.destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitialFAD.destory", e);
        }

        this.slot = slot;

        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        this.isReport = ADShow.isRt(activity);
        this.slotId = slot.getPositionCode();

        // Loading starts in the constructor, so listener callbacks can come before the caller has
        // kept a reference to this object. A stopped activity has already been told to the
        // listener.
        try {
            this.requestAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitialFAD.load", e);
        }

    }

    /**
     * Adds a 30 dp round white close mark on a semi-transparent black circle at the top right, 2
     * dp in from both edges, and returns it so the caller can attach the click handler.
     */
    private TextView addCloseButton(ViewGroup nativeContainer) {
        TextView textView = new TextView(this.activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        textView.setText("╳");
        textView.setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#4D000000"));
        drawable.setCornerRadius(DensityUtil.dp2px(this.activity, 15.0f));

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(drawable);
        else
            textView.setBackgroundDrawable(drawable);


        int size = DensityUtil.dp2px(this.activity, 30);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                size, size);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = DensityUtil.dp2px(this.activity, 2);
        lp.rightMargin = DensityUtil.dp2px(this.activity, 2);
        nativeContainer.addView(textView, lp);

        return textView;

    }

    /**
     * Teardown, activity check and ad creation happen now; the load waits 100 ms on the calling
     * thread's looper, which must exist for new Handler().
     */
    private void requestAd() {
        destroyAd();

        ensureActivityRunning();

        loading = true;
        // Results go to renderAds; errors go straight to listener.onError.
        nativeAd = new FADNative(this.activity, this.resolveAppId(), this.slotId, new FadNativeListener());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadAd runs destroyAd once more and then nativeAd.loadAd(1).
                loadAd();
            }
        }, 100);
    }

    /**
     * Errors reach the listener with the library's code and message, on whatever thread the
     * library calls back on.
     */
    class FadNativeListener implements FADNativeListener {
        @Override
        public void onNoAD(FADError fadError) {

            AdLog.error("ad", "adinterstitialFAD.onNoAD", new Exception("" + fadError.getErrorCode() + ";" + fadError.getErrorMsg()));

            if (listener != null) {
                listener.onError(new ADError(fadError.getErrorCode(), fadError.getErrorMsg()));
            }
        }


        @Override
        public void onADLoaded(List<FADNativeDataRef> list) {
            renderAds(list);
        }

        @Override
        public void onADError(FADNativeDataRef fadNativeDataRef, FADError fadError) {

            AdLog.error("ad", "adinterstitialFAD.onADError", new Exception("" + fadError.getErrorCode() + ";" + fadError.getErrorMsg()));
            if (listener != null) {
                listener.onError(new ADError(fadError.getErrorCode(), fadError.getErrorMsg()));
            }

        }
    }

    /**
     * synchronized so two result lists cannot build views into container at the same time.
     */
    private synchronized void renderAds(List<FADNativeDataRef> adList) {
        try {
            // A stopped activity throws here after telling the listener; the final catch only logs
            // it.
            ensureActivityRunning();

            // destroyAd in loadAd has just nulled container, so it is rebuilt here; without
            // loading set it stays null and the else branch reports an error.
            if (null == container && loading == true) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                container = new FrameLayout(this.activity);
            }

            if (null != container && container.getChildCount() > 0) {
                container.removeAllViews();
            }

            dataRef = null;
            // Only the first ad is used; a null or empty list throws here, and the final catch
            // logs it without calling the listener.
            dataRef = adList.get(0);
            if (null != container) {
                if (dataRef != null) {
                    final FADNativeDataRef adResult = dataRef;
                    AdNative2Image2Text nativeView = new AdNative2Image2Text(this.activity);
                    nativeView.setTitle(adResult.getTitle());
                    nativeView.setText(adResult.getDesc());
                    nativeView.setBigImage(adResult.getImgUrl());
                    // The layout's own media view and close button are hidden; the picture goes to
                    // imageView and addCloseButton supplies the close control.
                    nativeView.mediaView.setVisibility(View.GONE);
                    nativeView.imageView.setVisibility(View.VISIBLE);
                    nativeView.closeButton.setVisibility(View.GONE);

                    if (null != container && container.getChildCount() > 0) {
                        container.removeAllViews();
                    }

                    TextView textView = this.addCloseButton(nativeView);
                    textView.setOnClickListener(new CloseClickListener(nativeView, adResult));

                    // Width comes from getAdLayoutParams, so the view follows the screen-based
                    // width.
                    ViewGroup.LayoutParams lp = this.getAdLayoutParams();
                    container.addView(nativeView, lp);


                    nativeView.setBackgroundResource(android.R.color.white);
                    // Exposure is reported as soon as the view is built, before the dialog is
                    // shown.
                    adResult.onExposured(nativeView);

                    nativeView.setOnClickListener(new DataRefClickListener(adResult));
                    // show goes through runOnUiThread, which runs at once on the UI thread and is
                    // posted otherwise.
                    if (autoShow == true) {
                        show();
                    }
                }
                // onSuccess also fires when dataRef was null and nothing was added.
                if (null != listener && null != nativeAd) {
                    listener.onSuccess();
                }
            } else {
                // Reached only without a container; the listener gets code -1 and the state is
                // torn down.
                if (null != listener && null != nativeAd) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try {
                    this.destroyAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AdLog.error("ad", "addAd", e);
        }
    }

    /**
     * Same width rule as for the template ad: screen width in dp, landscape taking heightPixels,
     * minus 30; 1080 px at density 3.0 gives 330, and the fallback is 310.
     */
    private ADSize getAdSize() {
        DisplayMetrics display = new DisplayMetrics();
        int width = 340;
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(display);
            Configuration cf = activity.getResources().getConfiguration();
            int orientation = cf.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) (display.heightPixels / display.density + 0.5f);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = (int) (display.widthPixels / display.density + 0.5f);
            }
        }
        width = width - 30;
        return new ADSize(width, ADSize.AUTO_HEIGHT);
    }

    /**
     * Turns the ADSize width into layout params: the two special constants map to MATCH_PARENT or
     * WRAP_CONTENT, a positive dp value to pixels through DensityUtil, anything else keeps
     * MATCH_PARENT; height always wraps content.
     */
    private ViewGroup.LayoutParams getAdLayoutParams() {
        ADSize size = this.getAdSize();
        int width = size.getWidth();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == ADSize.FULL_WIDTH) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == ADSize.AUTO_HEIGHT) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            lp.width = DensityUtil.dp2px(this.activity, width);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return lp;
    }

    private void showDialog() {
        // Nothing to show before a load or after destroyAd.
        if (null == container)
            return;

        if (null != dialog && dialog.isShowing())
            dialog.dismiss();

        // A fresh dialog each time; only the close mark or closeAd removes it.
        dialog = new Dialog(this.activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.show();
        // container must not be attached to another parent, so it leaves an earlier dialog's
        // window first.
        if (null != container.getParent())
            ((ViewGroup) container.getParent()).removeView(container);
        dialog.setContentView(container);

        // Both branches dim the activity behind to half; older versions need the dim flag set by
        // hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount(0.5f);
        } else {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // A transparent window background leaves only the white ad view showing.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    }

    /**
     * Clears the shown ad but keeps nativeAd and the loading flag, so a later loadAd needs no new
     * ad object; each step is null-checked, so repeated calls do nothing more.
     */
    private void destroyAd() {
        dataRef = null;

        if (null != container) {
            container.removeAllViews();
            container = null;
        }

        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    @Override
    public void closeAd() {
        try {
            // Teardown errors are logged, not thrown.
            this.destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "closeAd", e);
        }
    }

    @Override
    public void loadAd() {
        try {
            // The old view, container and dialog go first; renderAds builds the new container when
            // results arrive.
            this.destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ensureActivityRunning();

            // nativeAd is null only before requestAd has made it; then nothing is loaded and no
            // callback follows.
            if (null != nativeAd) {
                this.nativeAd.loadAd(1);
            }
        } catch (Exception e) {
            AdLog.error("ad", "AInterstitialTT.loadAd", e);
        }
    }

    @Override
    public void show() {
        // show and showAsPopupWindow behave the same.
        this.showAsPopupWindow();
    }

    @Override
    public void showAsPopupWindow() {
        // When the activity is not running, nothing happens and the listener is not told.
        if (ActivityUtil.isRunning(this.activity)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }

    /**
     * Returns when the activity runs; otherwise tells the listener, logs, and throws the Exception
     * through sneakyThrow, which every caller here catches.
     */
    private void ensureActivityRunning() {
        try {
            if (!ActivityUtil.isRunning(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }

                Exception e = new Exception("Activity is not running");
                AdLog.error("ad", "adinterstitialTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    private String resolveAppId() {
        String appId = slot.getAppId();
        if (ActivityUtil.isEmpty(appId)) {
            // Fallback only when the slot's app id is empty; the fixed arguments differ from the
            // template ad's.
            appId = ADShow.getInstance().getAppId(this.activity, 12, this.target, 4);
        }

        return appId;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T becomes RuntimeException at the call site, so the checked Exception leaves unwrapped.
        throw (T) thrown;
    }

    /**
     * Handles the round close mark: tells the listener, then tears down; if teardown throws, it is
     * logged and tried once more, and a second failure is only printed.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup group;
        private FADNativeDataRef dataRef;
        private boolean closing;

        private CloseClickListener(ViewGroup group, FADNativeDataRef dataRef) {
            this.group = group;
            this.dataRef = dataRef;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onClose();
            }

            try {
                destroyAd();
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustomFAD.closedClick", e);
                try {
                    destroyAd();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a tap anywhere on the ad view to the data ref's onClicked; with a null ref the tap
     * is ignored.
     */
    class DataRefClickListener implements View.OnClickListener {
        private FADNativeDataRef dataRef;

        private DataRefClickListener(FADNativeDataRef dataRef) {
            this.dataRef = dataRef;
        }

        @Override
        public void onClick(View view) {

            if (null != dataRef) {
                dataRef.onClicked(view);
            }

        }
    }
}
