/*
 * Shows a splash ad through the FADSplash SDK inside a caller-supplied container and maps its
 * callbacks onto an ADSplashListener. The constructor checks the activity and container, reads the
 * position code from the slot and starts a load at once, so the object is live as soon as it is
 * built. When the SDK reports the ad loaded, its view replaces the container's contents; showing
 * maps to onSuccess, timeout and skip both map to onDismissed, and errors are forwarded and
 * logged.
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
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADSplash;
import com.ij.f.d.ad.FADSplashLisener;

public class SplashAdFad
  extends ASplash
{
  private FADSplash splashAd;
  private int skipSeconds = 3;
  private int timeoutMs = 0;
  private String adId = "";
  private boolean loading;
  
  private SplashAdFad() {}
  
  public SplashAdFad(Activity activity, ViewGroup adContainer, View skipContainer, int timeout, boolean isStretch, String target, ADSplashListener listener, AdConfig slot)
  {
    this.slot = slot;
    this.activity = activity;
    this.adContainer = adContainer;
    this.skipContainer = skipContainer;
    this.timeoutMs = timeout;
    this.target = target;
    this.listener = listener;
    this.isStretch = isStretch;
    // A timeout of 0 means the default of 3000 ms.
    if (this.timeoutMs == 0) {
      this.timeoutMs = 3000;
    }
    // The checks run first, and a failure throws out of the constructor before any load starts.
    checkPreconditions();
    prepareSlot();
  }
  
  private void prepareSlot()
  {
    this.adId = this.slot.getPositionCode();
    loadSplash();
  }
  
  private void loadSplash()
  {
    // Clearing is posted to the UI thread rather than done in place; onADLoaded clears again
    // before adding the ad view, so at that point the container holds only the ad.
    if ((this.adContainer != null) && (this.activity != null)) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          SplashAdFad.this.adContainer.removeAllViews();
        }
      });
    }
    this.loading = false;
    // An empty id goes to the listener instead of the SDK; with no listener the else branch still
    // builds the ad with that id.
    if ((ActivityUtil.isEmpty(this.adId)) && (this.listener != null)) {
      this.listener.onError(new ADError(-1, "广告条ID空"));
    } else {
      // The app id comes from ADShow for this target, and loading starts right away.
      this.splashAd = new FADSplash(this.activity, this.skipContainer, ADShow.getInstance().getAppId(this.activity, 2, target, 4), this.adId, new FadSplashListener());
      this.splashAd.loadAd();
    }
  }
  
  /**
   * Each check tells the listener, logs and then throws through sneakyThrow, which lets the
   * checked Exception escape undeclared.
   */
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
        AdLog.error("ad", "adsplashTT.precondition", e);
        throw e;
      }
      if (this.adContainer == null)
      {
        if (this.listener != null) {
          this.listener.onError(new ADError(-1, "广告容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        AdLog.error("ad", "adsplashTT.precondition", e);
        throw e;
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  class FadSplashListener
    implements FADSplashLisener
  {
    FadSplashListener() {}
    
    public void onADLoaded()
    {
      // This is the only place the ad's view enters the layout, replacing whatever the container
      // held.
      View view = SplashAdFad.this.splashAd.getView();
      SplashAdFad.this.adContainer.removeAllViews();
      SplashAdFad.this.adContainer.addView(view);
    }
    
    /**
     * The countdown running out and a user skip (onAdSkip) end the splash the same way for the
     * caller.
     */
    public void onAdTimeOver()
    {
      if (SplashAdFad.this.listener != null) {
        SplashAdFad.this.listener.onDismissed();
      }
    }
    
    public void onAdClicked()
    {
      if (SplashAdFad.this.listener != null) {
        SplashAdFad.this.listener.onClicked();
      }
    }
    
    public void onAdSkip()
    {
      if (SplashAdFad.this.listener != null) {
        SplashAdFad.this.listener.onDismissed();
      }
    }
    
    public void onADError(FADError adError)
    {
      if (SplashAdFad.this.listener != null) {
        SplashAdFad.this.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
      }
      AdLog.error("ad", "adsplashTT.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
    }
    
    public void onAdShow()
    {
      if (SplashAdFad.this.listener != null) {
        SplashAdFad.this.listener.onSuccess();
      }
    }
  }
}
