/*
 * Loads a native, self-rendered splash ad through the NativeUnifiedAD SDK and draws it into a
 * container the caller supplies. The constructor stores its arguments and validates them in
 * checkPreconditions. Then initAd reads the position code and loadAd starts the request. The SDK's
 * onADLoaded keeps the first non-video item in nativeData and posts showAd to the main thread,
 * which builds an AdNativeSplash view, binds the ad data to it and attaches eventListener. Errors
 * at any stage reach the ADSplashListener through onError. When isReport is set, request, load,
 * error, click and exposure events also go to AdReport.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.v.view.AdNativeSplash;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口加载和广点通自渲染相关初始化，以及展示.
 */
public class SplashAd2 extends ASplash {
  private NativeUnifiedAD nativeAd;//广点通接口
  private NativeUnifiedADData nativeData = null;//广点通返回的广告数据
  private int adStyle = 0;//广告的风格.
  /**
   * Stays empty until initAd copies the slot's position code; every SDK call and every AdReport
   * call uses it afterwards.
   */
  private String posId = "";


  private SplashAd2() {
  }


  /**
   * 应用入口加载和广点通自渲染相关初始化，以及展示.
   * @param activity 应用的activity
   * @param container 广告容器
   * @param skipContainer 跳过按钮的容器
   * @param adStyle 广告风格
   * @param isStretch 图片是否拉伸
   * @param appKey 获取appid时使用的目标
   * @param listener 广告的监听事件
   */
  public SplashAd2(Activity activity, ViewGroup container, View skipContainer, int adStyle,
                      boolean isStretch, String appKey, ADSplashListener listener, AdConfig slot) {
    // Every field must be assigned before checkPreconditions runs, because it reads activity,
    // adContainer and listener.
    this.slot = slot;
    this.activity = activity;
    this.adContainer = container;
    this.skipContainer = skipContainer;
    this.adStyle = adStyle;
    this.target = appKey;
    this.listener = listener;
    this.isStretch = isStretch;
    // If the activity isn't running or the container is null, this throws out of the constructor
    // as an undeclared checked exception, after listener.onError has already been called.
    checkPreconditions();
    initAd();
  }

  private void initAd() {
    isReport = ADShow.isRt(activity);
    posId = slot.getPositionCode();
    loadAd();
  }

  private void loadAd() {
    checkPreconditions();
    // The callbacks below don't call the listener or showAd inline; they post each call to the
    // main looper, since showAd adds views and Android views must be changed on the UI thread.
    nativeAd = new NativeUnifiedAD(activity, resolveAppId(), posId, new NativeADUnifiedListener() {
      @Override
      public void onADLoaded(List<NativeUnifiedADData> list) {
        if (list != null && list.size() != 0) {
          // Takes the first item that isn't NATIVE_VIDEO. For example, with [video, image, image]
          // nativeData becomes the item at index 1; if every item is video, nativeData stays null
          // and the error branch below runs.
          for (int i = 0; i < list.size(); i++) {
            NativeUnifiedADData adData = list.get(i);
            // 2 为视频类型，跳过
            if (adData.getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
              nativeData = list.get(i);
              break;
            }
          }
          if (nativeData == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                if (listener != null) {
                  listener.onError(new ADError(-1, "没有原生自渲染"));
                }
              }
            });
            return;
          } else if (isReport) {
            AdReport.reportLoaded(activity, 1, 9, posId);
          }
        } else {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                listener.onError(new ADError(-1, "没有原生自渲染"));
              }
            }
          });
          return;
        }
        // This is reached only with nativeData set, which showAd depends on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            showAd();
          }
        });
      }

      @Override
      public void onNoAD(final AdError adError) {
        AdLog.error("ad", "onNoAD没有原生自渲染", new Exception(adError.getErrorCode() + ";" + adError.getErrorMsg()));
        if (isReport) {
          AdReport.reportError(activity, 1, 9, posId, adError.getErrorMsg());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
          }
        });
      }
    });
    if (nativeAd == null) {
      if (listener != null) {
        listener.onError(new ADError(-1, "没有原生自渲染"));
      }
    } else {
      if (isReport) {
        AdReport.reportRequest(activity, 1, 9, posId);
      }
      // Requests a batch of three; onADLoaded then picks from whatever list the SDK returns.
      nativeAd.loadData(3);
    }
  }

  /**
   * Must run on the main thread with nativeData non-null. adContainer is non-null here because
   * checkPreconditions rejected a null container in the constructor.
   */
  private void showAd() {
    if (adContainer != null) {
      // Clears whatever the container held, so the ad fills it alone.
      adContainer.removeAllViews();
    }
    // The splash view is wrapped in a NativeAdContainer because bindAdToView below takes this
    // container as the ad's host.
    NativeAdContainer container = new NativeAdContainer(activity);
    AdNativeSplash splash = new AdNativeSplash(activity);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    adContainer.addView(container, params);
    splash.setImageScaleType(isStretch);
    splash.setSkipView(skipContainer);
    splash.setListener(listener);


    // Prefers the single image URL and falls back to the first entry of the image list; with
    // neither, the splash view is shown without an image.
    if (!ActivityUtil.isEmpty(nativeData.getImgUrl())) {
      splash.setImage(nativeData.getImgUrl());
    } else if (nativeData.getImgList() != null && nativeData.getImgList().size() > 0) {
      splash.setImage(nativeData.getImgList().get(0));
    }

    // This list goes to bindAdToView as the ad's clickable views, which here is the whole splash
    // view.
    List<View> views = new ArrayList<View>();
    views.add(splash);
    container.addView(splash, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    nativeData.bindAdToView(activity, container, null, views);
    // The event listener is attached after binding, and from then on it forwards clicks, errors
    // and exposure.
    nativeData.setNativeAdEventListener(eventListener);
    // onSuccess is called only when both the listener and the activity are present.
    if (listener != null && activity != null) {
      listener.onSuccess();
    }
  }

  /**
   * Created by a field initializer, so it already exists when showAd attaches it; it forwards SDK
   * events to the listener and, when isReport is set, to AdReport.
   */
  private NativeADEventListener eventListener = new NativeADEventListener() {

    @Override
    public void onADClicked() {
      if (listener!=null){
        listener.onClicked();
      }
      if (isReport) {
        AdReport.reportClick(activity, 1, 9, posId);
      }
    }

    @Override
    public void onADError(final AdError adError) {
      // Follows the same steps as onNoAD: log, optional report, then the error is posted to the
      // listener on the main thread.
      AdLog.error("ad", "adsplash.onADError", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      if (isReport) {
        AdReport.reportError(activity, 1, 9, posId, adError.getErrorMsg());
      }
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
          }
        }
      });
    }

    @Override
    public void onADExposed() {
      if (isReport) {
        AdReport.reportShow(activity, 1, 9, posId);
      }
    }

    @Override
    public void onADStatusChanged() {

    }
  };


  /**
   * The activity check runs first, so a stopped activity is the error reported even when the
   * container is also null. Each failure notifies the listener and logs before the checked
   * Exception is thrown through sneakyThrow.
   */
  private void checkPreconditions() {
    if (!ActivityUtil.isRunning(activity)) {
      Exception e = new Exception("Activity is not running");
      if (listener != null) {
        listener.onError(new ADError(-1, e.getMessage()));
      }
      AdLog.error("ad", "adsplash.precondition", e);
      throw sneakyThrow(e);
    }

    if (adContainer == null) {
      Exception e = new Exception("广告容器不能为null");
      if (listener != null) {
        listener.onError(new ADError(-1, e.getMessage()));
      }
      AdLog.error("ad", "adsplash.precondition", e);
      throw sneakyThrow(e);
    }
  }

  /**
   * 获取广告的appid
   */
  private String resolveAppId() {
    // Uses the slot's own app id unless it is empty; otherwise it looks one up through ADShow with
    // target, the appKey passed to the constructor.
    return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 9, target, 1) : slot.getAppId();
  }

  // 抛出受检异常而无需声明
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original checked exception is thrown unchanged.
    // The RuntimeException return type only lets callers write throw sneakyThrow(e) so that the
    // compiler sees the path end.
    throw (T) thrown;
  }
}
