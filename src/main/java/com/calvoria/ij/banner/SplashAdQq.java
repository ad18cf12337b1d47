/*
 * Fetches and shows a splash ad through the SplashAD SDK in a caller-supplied container, passing
 * its events to an ADSplashListener and, when reporting is on, to AdReport. The constructor checks
 * the activity and container, then sets the reporting flag and the position code before the load,
 * so every callback sees them. The SDK loads and renders the ad in one step through fetchAndShowIn
 * with the caller's timeout. On presentation the code reports a load, signals success and reveals
 * the skip view; exposure reports a show; a failure is logged, reported and forwarded.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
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
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashAdQq
  extends ASplash
{
  private SplashAD splashAd;
  private int timeoutMs = 0;
  private String adId = "";
  
  private SplashAdQq() {}
  
  public SplashAdQq(Activity activity, ViewGroup adContainer, View skipContainer, int timeout, boolean isStretch, String target, ADSplashListener listener, AdConfig slot)
  {
    this.slot = slot;
    this.activity = activity;
    this.adContainer = adContainer;
    this.skipContainer = skipContainer;
    // The timeout goes to the SDK unchanged, zero included.
    this.timeoutMs = timeout;
    this.target = target;
    this.listener = listener;
    this.isStretch = isStretch;
    // A failed check throws out of the constructor before any id is read or request made.
    checkPreconditions();
    prepareSplash();
  }
  
  private void prepareSplash()
  {
    // isReport is set before loadSplash, so callbacks fired during the load see the right value.
    this.isReport = ADShow.isRt(this.activity);
    this.adId = this.slot.getPositionCode();
    loadSplash();
  }
  
  private void loadSplash()
  {
    if ((this.adContainer != null) && (this.activity != null)) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          SplashAdQq.this.adContainer.removeAllViews();
        }
      });
    }
    String adId = this.adId;
    if ((ActivityUtil.isEmpty(adId)) && (this.listener != null)) {
      this.listener.onError(new ADError(-1, "开屏ID空"));
    } else {
      // This branch runs with an empty id only when there is no listener, since an empty id with a
      // listener takes the branch above.
      this.splashAd = new SplashAD(this.activity, this.skipContainer, resolveAppId(), adId, new QqSplashListener(), this.timeoutMs);
      // fetchAndShowIn both requests the ad and renders it in the container; there is no separate
      // show step.
      this.splashAd.fetchAndShowIn(this.adContainer);
    }
  }
  
  private void checkPreconditions()
  {
    try
    {
      if (!ActivityUtil.isRunning(this.activity))
      {
        if (this.listener != null) {
          this.listener.onError(new ADError(-1, "Activity is not running"));
        }
        Exception e = new Exception("Activity is not running");
        AdLog.error("ad", "adsplash.precondition", e);
        throw e;
      }
      if (this.adContainer == null)
      {
        if (this.listener != null) {
          this.listener.onError(new ADError(-1, "广告容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        AdLog.error("ad", "adsplash.precondition", e);
        throw e;
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * The slot's own app id wins; only when it is empty does ADShow supply one for this target.
   */
  private String resolveAppId()
  {
    return ActivityUtil.isEmpty(this.slot.getAppId()) ? ADShow.getInstance().getAppId(this.activity, 2, target, 1) : this.slot.getAppId();
  }
  
  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  /**
   * The forwarding callbacks also require splashAd to be non-null, so events reach the listener
   * only after loadSplash has assigned the SDK object.
   */
  class QqSplashListener
    implements SplashADListener
  {
    QqSplashListener() {}
    
    public void onADClicked()
    {
      if ((SplashAdQq.this.listener != null) && (SplashAdQq.this.splashAd != null)) {
        SplashAdQq.this.listener.onClicked();
      }
      if (SplashAdQq.this.isReport) {
        AdReport.reportClick(SplashAdQq.this.activity, 1, 2, SplashAdQq.this.adId);
      }
    }
    
    public void onADDismissed()
    {
      if ((SplashAdQq.this.listener != null) && (SplashAdQq.this.splashAd != null)) {
        SplashAdQq.this.listener.onDismissed();
      }
    }
    
    public void onADExposure()
    {
      if (SplashAdQq.this.isReport) {
        AdReport.reportShow(SplashAdQq.this.activity, 1, 2, SplashAdQq.this.adId);
      }
    }
    
    /**
     * The load time and expiry are ignored; success is signalled from onADPresent instead.
     */
    public void onADLoaded(long expireTimestamp) {}
    
    /**
     * Presentation counts both as the loaded report and as success, and the skip view becomes
     * visible only now that the ad is on screen.
     */
    public void onADPresent()
    {
      if (SplashAdQq.this.isReport) {
        AdReport.reportLoaded(SplashAdQq.this.activity, 1, 2, SplashAdQq.this.adId);
      }
      if ((SplashAdQq.this.listener != null) && (SplashAdQq.this.splashAd != null)) {
        SplashAdQq.this.listener.onSuccess();
      }
      if (SplashAdQq.this.skipContainer != null) {
        SplashAdQq.this.skipContainer.setVisibility(View.VISIBLE);
      }
    }
    
    /**
     * Passes on the remaining milliseconds exactly as the SDK gives them.
     */
    public void onADTick(long millisUntilFinished)
    {
      if ((SplashAdQq.this.listener != null) && (SplashAdQq.this.splashAd != null)) {
        SplashAdQq.this.listener.onTick(millisUntilFinished);
      }
    }
    
    /**
     * The error is logged first, then reported if enabled, then forwarded with the SDK's code and
     * message.
     */
    public void onNoAD(AdError error)
    {
      AdLog.error("ad", "adsplash.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
      if (SplashAdQq.this.isReport) {
        AdReport.reportError(SplashAdQq.this.activity, 1, 2, SplashAdQq.this.adId, error.getErrorMsg());
      }
      if (SplashAdQq.this.listener != null) {
        SplashAdQq.this.listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
      }
    }
  }
}
