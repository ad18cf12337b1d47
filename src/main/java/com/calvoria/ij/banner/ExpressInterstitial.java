/*
 * Loads one template ad through NativeExpressAD for a configured slot and shows it as a dimmed
 * dialog that the back key and outside touches cannot close. The constructor stores its arguments
 * and calls requestAd, which clears earlier state, checks the activity, builds a new container and
 * ad object, and schedules loadAD 100 ms later on the calling thread's looper. onADLoaded puts the
 * first returned view into the shared container and, with autoShow, calls show, which builds the
 * dialog and only then renders the view. No-ad and render errors reach the listener posted to the
 * main thread, and destroyAd tears everything down on close, reload and before each request.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

@SuppressWarnings("unused")
public class ExpressInterstitial extends AInterstitial {
    /**
     * Created anew by each requestAd and set to null by destroyAd; the delayed load checks it, so
     * a request torn down in the meantime never loads.
     */
    private NativeExpressAD expressAd;
    /**
     * First view from the last successful load; it is rendered only when showDialog runs, not when
     * it arrives.
     */
    private NativeExpressADView expressView;
    /**
     * Rebuilt on every showDialog; an earlier one still showing is dismissed first.
     */
    private Dialog dialog;
    /**
     * Position code from the slot config, passed to the ad object and to every report call.
     */
    private String slotId = "";

    public ExpressInterstitial(final Activity activity, boolean autoShow, String target, ADListener listener, AdConfig slot) {

        try {
            // Runs before any field is assigned, so it meets only field defaults and whatever
            // container already holds; a failure is logged and construction goes on.
            this.destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitial.destory", e);
        }

        this.slot = slot;


        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        // isReport gates every AdReport call in this class.
        this.isReport = ADShow.isRt(activity);
        this.slotId = slot.getPositionCode();

        // Loading starts in the constructor; callbacks can arrive before the caller keeps a
        // reference. A stopped activity has already been told to the listener.
        try {
            this.requestAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitial.load", e);
        }

    }

    /**
     * Every request starts from a clean state: the earlier view, container and dialog are torn
     * down before a new ad object is made.
     */
    private void requestAd() {
        destroyAd();

        // Throws, after telling the listener, when the activity is not running, so no ad object is
        // created; both callers catch it.
        ensureActivityRunning();

        // destroyAd has just cleared container, so a new empty FrameLayout is made here each time
        // and onADLoaded fills it.
        if (null == container) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            container = new FrameLayout(this.activity);
        }

        this.expressAd = new NativeExpressAD(this.activity, this.getAdSize(), this.resolveAppId(), slotId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // A null or empty list counts as a failure: the listener gets onError with code
                // -1, posted to the main thread.
                if(null==ads || ads.size()==0){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            String errorMsg = "无原生模板";
                            AdLog.error("ad", "adinterstitial.onNoAD"+errorMsg, new Exception(errorMsg));

                            if (null != listener) {
                                listener.onError(new ADError(-1, errorMsg));
                            }
                        }
                    });
                }else {
                    if (isReport) {
                        AdReport.reportLoaded(activity, 1, 11, slotId);
                    }

                    // Only the first view is used, matching the single ad that loadAD(1) asks for.
                    expressView = ads.get(0);


                    // container is null when destroyAd ran after the request; the view is then
                    // dropped and autoShow skipped, but onSuccess below is still called.
                    if (null != container) {
                        if (container.getChildCount() > 0) {
                            container.removeAllViews();
                        }

                        container.addView(expressView);

                        // show needs the view already in container, which is why it comes after
                        // addView.
                        if (autoShow == true) {
                            show();
                        }
                    }

                    if (null != listener) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // Rendering starts from showDialog, so this failure arrives after the dialog is
                // up; the listener gets onError with code -1 on the main thread.
                String errorMsg = "原生模板渲染失败";
                AdLog.error("ad", "adinterstitial.onRenderFail"+errorMsg, new Exception(errorMsg));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onError(new ADError(-1, errorMsg));
                        }
                    }
                });
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {

            }

            @Override
            public void onADExposure(NativeExpressADView adView) {

            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                if (isReport) {
                    AdReport.reportClick(activity, 1, 11, slotId);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // onClose is skipped when activity is null; the teardown below runs either way and
                // dismisses the dialog.
                if (null != listener && activity != null) {
                    listener.onClose();
                }

                try {
                    destroyAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                // The library's code and message are logged, reported when isReport is set, and
                // handed unchanged to the listener on the main thread.
                AdLog.error("ad", "adinterstitial.onNoAD无原生模板", new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));

                if (isReport) {
                    AdReport.reportError(activity, 1, 11, slotId, adError.getErrorMsg());

                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                        }
                    }
                });

            }
        });


        // Video ads autoplay, with sound, only on Wi-Fi.
        this.expressAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(false)
                .build());

        this.expressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);

        if (isReport) {
            AdReport.reportRequest(activity, 1, 11, slotId);
        }

        // new Handler() binds to the calling thread's looper, so requestAd must run on a thread
        // that has one; the 100 ms delay lets the constructor return first, and the null check
        // skips the load if destroyAd ran meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != expressAd) {
                    expressAd.loadAD(1);
                }
            }
        }, 100);
    }


    /**
     * Width in dp is the screen width minus 30, height left to the library. Portrait with
     * widthPixels 1080 and density 3.0 gives (int)(360 + 0.5) = 360, so 330; landscape uses
     * heightPixels instead; with no activity or another orientation it is 340 - 30 = 310.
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

        width = width-30;
        return new ADSize(width, ADSize.AUTO_HEIGHT);
    }

    /**
     * Shows container in a fresh dialog and only then renders the ad view, so render callbacks
     * follow the show; it relies on container being non-null, which show and showAsPopupWindow
     * check.
     */
    private void showDialog() {
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();

        dialog = new Dialog(this.activity);
        // Only the ad's own close callback or closeAd can remove this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.show();
        // A second show finds the container still in the earlier dialog's window.
        if (null != container.getParent())
            ((ViewGroup) container.getParent()).removeView(container);
        dialog.setContentView(container);

        if (null != expressView) {
            expressView.render();
        }

        // Both branches dim what lies behind the dialog to half; the older path must also set the
        // dim flag by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount(0.5f);
        } else {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // A transparent window background leaves only the ad view visible over the dim.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        if (isReport) {
            AdReport.reportShow(activity, 1, 11, slotId);
        }
    }

    /**
     * Order: destroy the view, empty and drop the container, dismiss the dialog, drop the ad
     * object. Each step checks for null, so it also runs on a fresh or already cleared object.
     */
    private void destroyAd() {

        if (null != expressView)
            expressView.destroy();

        if (null != container) {

            container.removeAllViews();
            container = null;
        }

        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
        dialog = null;

        expressAd = null;
    }

    @Override
    public void closeAd() {
        try {
            // Teardown errors are logged, never passed to the caller.
            this.destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "closeAd", e);
        }
    }

    @Override
    public void loadAd() {
        // requestAd repeats this teardown; if the activity is stopped, the check below throws
        // first, so the listener hears of it once and requestAd is not reached.
        try {
            this.destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ensureActivityRunning();
            this.requestAd();
        } catch (Exception e) {
            AdLog.error("ad", "AInterstitial.loadAd", e);
        }

    }

    @Override
    public void show() {
        // show does nothing before the ad view is in the container; with autoShow it is called
        // from onADLoaded.
        if (null != container && container.getChildCount() > 0) {
            this.showDialog();
        }
    }

    @Override
    public void showAsPopupWindow() {
        // Same rule as show: the dialog opens only when a loaded view is in container, and neither
        // method switches to the UI thread.
        if (null != container && container.getChildCount() > 0) {
            this.showDialog();
        }
    }


    /**
     * Returns when the activity is running; otherwise tells the listener, logs, and throws a plain
     * Exception through sneakyThrow, so callers need a catch for Exception.
     */
    private void ensureActivityRunning() {
        try {
            if (ActivityUtil.isRunning(this.activity)) {
                return;
            }
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adinterstitial.precondition", e);
            throw e;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The slot's own app id wins; only an empty one falls back to ADShow with this class's fixed
     * arguments.
     */
    private String resolveAppId() {
        String appId = slot.getAppId();
        if (ActivityUtil.isEmpty(appId)) {
            appId = ADShow.getInstance().getAppId(this.activity, 11, this.target, 1);
        }

        return appId;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original throwable leaves unwrapped.
        throw (T) thrown;
    }

    /**
     * Forwards a click on its view to the data ref it was built with; with a null ref the click
     * does nothing.
     */
    class NativeAdClickListener implements View.OnClickListener {
        private NativeADDataRef dataRef;

        private NativeAdClickListener(NativeADDataRef dataRef) {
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
