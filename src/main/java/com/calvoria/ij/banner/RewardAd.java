/*
 * Loads and shows one rewarded video through the TTAdSdk native ad loader and relays the outcome
 * to an ADRewardListener. The constructor checks the activity, app id and position code, creates
 * the loader, and starts a load at once only when autoShow is set; otherwise the caller drives it
 * with loadAd or showAd. A load clears the loaded flag, and RewardVideoListener fills rewardAd,
 * loadTime and loaded when the SDK answers, attaching the interaction and download callbacks. The
 * loaded flag, the 30-minute expiry and the download flag are state every path reads, and each of
 * the three show paths clears loaded so one ad plays at most once. Reporting calls go out only
 * when isReport was set at construction.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;

import java.util.Date;

public class RewardAd
  extends AReward
{
  private TTAdNative adNative;
  /**
   * Set when the SDK reports the video cached and cleared on each new load.
   */
  private boolean cached;
  private String adId = "";
  /**
   * True from a successful load until the ad is shown or a new load starts; every show path
   * requires it.
   */
  private boolean loaded;
  /**
   * Wall-clock millis of the last successful load, the base of the expiry in getExpireTimestamp.
   */
  private long loadTime;
  private TTRewardVideoAd rewardAd;
  /**
   * Number of ads asked for per request, passed to the slot builder.
   */
  private int adCount = 1;
  /**
   * True while an app download started from the ad is active; it drives the toast in
   * onAdVideoBarClick and stops onDownloadActive from repeating its own toast.
   */
  private boolean downloading = false;
  
  private RewardAd() {}
  
  public RewardAd(Activity activity, boolean autoShow, String target, ADRewardListener listener,
                  AdConfig slot)
  {
    this.slot = slot;
    this.activity = activity;
    this.listener = listener;
    this.autoShow = autoShow;
    this.target = target;
    this.adId =  slot.getPositionCode();
    // Runs before the loader is created; a failed check throws out of the constructor, so that
    // object gets no loader and no load.
    checkPreconditions();
    adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
    isReport = ADShow.isRt(activity);
    // Without autoShow nothing is requested here, and loadAd or loadAd(true) must be called later.
    if (this.autoShow) {
      load();
    }
  }
  
  private void load()
  {
    // Both flags are cleared before the request so an earlier ad cannot be shown while the new one
    // is pending; the request report goes out before the SDK call.
    this.loaded = false;
    this.cached = false;
    reportRequest();
    this.adNative.loadRewardVideoAd(buildSlot(), new RewardVideoListener());
  }
  
  private void reportError(String message)
  {
    if (this.isReport) {
      AdReport.reportError(this.activity, 2, 8, this.adId, message);
    }
  }
  
  private void reportRequest()
  {
    if (this.isReport) {
      AdReport.reportRequest(this.activity, 2, 8, this.adId);
    }
  }
  
  private void reportShow()
  {
    if (this.isReport) {
      AdReport.reportShow(this.activity, 2, 8, this.adId);
    }
  }
  
  /**
   * Both orientation branches end with setImageAcceptedSize receiving the display's (width,
   * height). A portrait 1080x2340 screen gives imgW=2340 and imgH=1080, so the call gets (1080,
   * 2340); a landscape 2340x1080 screen gives (2340, 1080). Any other orientation value sets no
   * orientation, and the defaults give (1080, 1920). With a null activity neither the code id nor
   * the size is set.
   */
  private AdSlot buildSlot()
  {
    int imgW = 1920;
    int imgH = 1080;
    AdSlot.Builder b = new AdSlot.Builder().setSupportDeepLink(true).setAdCount(this.adCount).setRewardName("金币").setRewardAmount(3).setUserID("");
    if (this.activity != null)
    {
      DisplayMetrics dm = new DisplayMetrics();
      this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      int orientation = this.activity.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        imgH = dm.widthPixels;
        imgW = dm.heightPixels;
        b.setOrientation(TTAdConstant.HORIZONTAL);
      }
      else if (orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        imgW = dm.heightPixels;
        imgH = dm.widthPixels;
        b.setOrientation(TTAdConstant.VERTICAL);
      }
      b.setCodeId(this.adId).setImageAcceptedSize(imgH, imgW);
    }
    return b.build();
  }
  
  /**
   * Each failed check tells the listener before throwing; sneakyThrow lets the checked Exception
   * leave without a throws clause, so the constructor aborts with it.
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
        AdLog.error("ad", "adrewardTT.precondition", e);
        throw e;
      }
      String appId = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("APPID1", "");
      // An empty app id throws only when a listener is present; with no listener this check
      // passes.
      if ((ActivityUtil.isEmpty(appId)) &&
        (this.listener != null))
      {
        this.listener.onError(new ADError(-1, "网盟AppId空"));
        throw new Exception("网盟AppId空");
      }
      // An empty position code is only reported and not thrown, so construction goes on.
      if ((this.adId == null) || (this.adId.length() == 0))
      {
        AdLog.debug("ad", "激励广告ID空");
        if (this.listener != null) {
          this.listener.onError(new ADError(-1, "激励广告ID空"));
        }
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * An ad counts as valid for 1,800,000 ms (30 minutes) after loadTime; null means no usable ad, a
   * case callers rule out before they read getTime.
   */
  public Date getExpireTimestamp()
  {
    return (this.rewardAd == null) || (!this.loaded) ? null : new Date(this.loadTime + 1800000L);
  }
  
  /**
   * Checks run in order: an unusable activity reports an error, a missing ad starts a request, a
   * fresh ad is shown only under autoShow (without it the ad is kept for showAd), and an expired
   * ad starts a reload.
   */
  public void loadAd()
  {
    if ((this.adNative == null) || (!ActivityUtil.isRunning(this.activity)))
    {
      if (this.listener != null) {
        this.listener.onError(new ADError(-1, "Activity is not running"));
      }
      reportError("Activity is not running");
    }
    else if ((!this.loaded) || (this.rewardAd == null))
    {
      load();
    }
    else if (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000L)
    {
      if (this.autoShow)
      {
        this.rewardAd.showRewardVideoAd(this.activity);
        this.loaded = false;
        reportShow();
      }
    }
    else
    {
      load();
    }
  }
  
  /**
   * The flag is set before loading, so it also decides whether onRewardVideoAdLoad shows the ad as
   * soon as it arrives.
   */
  public void loadAd(boolean autoShow)
  {
    this.autoShow = autoShow;
    loadAd();
  }
  
  /**
   * Returns true only when a loaded, unexpired ad was shown; it never starts a load, so after
   * false the caller must call loadAd.
   */
  public boolean showAd()
  {
    if (!ActivityUtil.isRunning(this.activity))
    {
      AdLog.error("ad", "adrewardTT.show", new Exception("Activity is not running"));
      return false;
    }
    // The null and loaded tests come first, so getExpireTimestamp is non-null when getTime is
    // read.
    if ((this.rewardAd != null) && (this.loaded) && 
      (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000L))
    {
      this.rewardAd.showRewardVideoAd(this.activity);
      this.loaded = false;
      reportShow();
      return true;
    }
    return false;
  }
  
  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  class RewardVideoListener
    implements TTAdNative.RewardVideoAdListener
  {
    RewardVideoListener() {}
    
    /**
     * A failed load is logged, reported and forwarded; loaded stays false from load, so the next
     * loadAd requests again.
     */
    public void onError(int code, String message)
    {
      AdLog.error("ad", "adrewardTT.onADError", new Exception(code + "," + message));
      RewardAd.this.reportError(message);
      if ((RewardAd.this.activity != null) && (RewardAd.this.listener != null)) {
        RewardAd.this.listener.onError(new ADError(code, message));
      }
    }
    
    public void onRewardVideoAdLoad(TTRewardVideoAd ad)
    {
      // The arrival time starts the 30-minute validity window.
      RewardAd.this.loadTime = System.currentTimeMillis();
      RewardAd.this.rewardAd = ad;
      if (RewardAd.this.isReport) {
        AdReport.reportLoaded(RewardAd.this.activity, 2, 8, RewardAd.this.adId);
      }
      // The callbacks are attached before any show below, so even an immediate auto-show reports
      // close, click and reward events.
      RewardAd.this.rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener()
      {
        public void onAdShow()
        {
          AdLog.info("ad", "激励广告显示");
        }
        
        public void onAdClose()
        {
          if ((RewardAd.this.activity != null) && (RewardAd.this.listener != null)) {
            RewardAd.this.listener.onClose();
          }
        }
        
        public void onAdVideoBarClick()
        {
          // The toast appears only for download-type ads while a download is already active, as
          // tracked by DownloadListener.
          if ((RewardAd.this.rewardAd != null) && (RewardAd.this.rewardAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) && 
            (RewardAd.this.downloading)) {
            ActivityUtil.showToast(RewardAd.this.activity, "正在努力下载，请稍候");
          }
          if (RewardAd.this.isReport) {
            AdReport.reportClick(RewardAd.this.activity, 2, 8, RewardAd.this.adId);
          }
        }
        
        public void onVideoError()
        {
          AdLog.error("ad", "adrewardTT.onADError", new Exception("播放失败"));
          if ((RewardAd.this.activity != null) && (RewardAd.this.listener != null)) {
            RewardAd.this.listener.onError(new ADError(-1, "播放失败"));
          }
          RewardAd.this.reportError("播放失败");
        }
        
        // The reward is forwarded only when the verify flag is set, whatever the amount says.
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName)
        {
          AdLog.debug("ad", "激励广告激励发放");
          if (rewardVerify && (RewardAd.this.activity != null) && (RewardAd.this.listener != null)) {
            RewardAd.this.listener.onReward();
          }
        }
        
        public void onVideoComplete()
        {
          AdLog.info("ad", "激励广告播放完成");
        }
        
        public void onSkippedVideo()
        {
          AdLog.info("ad", "激励广告跳过");
        }
      });
      RewardAd.this.rewardAd.setDownloadListener(new RewardAd.DownloadListener());
      // loaded is set before the autoShow branch, which clears it again right after showing so the
      // same ad cannot be shown twice.
      RewardAd.this.loaded = true;
      if ((RewardAd.this.autoShow) && (RewardAd.this.rewardAd != null) && (RewardAd.this.activity != null))
      {
        RewardAd.this.rewardAd.showRewardVideoAd(RewardAd.this.activity);
        RewardAd.this.loaded = false;
        RewardAd.this.reportShow();
      }
      // onSuccess is sent whether or not the ad was shown automatically.
      if (RewardAd.this.listener != null) {
        RewardAd.this.listener.onSuccess();
      }
    }
    
    public void onRewardVideoCached()
    {
      RewardAd.this.cached = true;
    }
  }
  
  /**
   * Tracks app downloads started from the ad in the outer downloading flag and shows a toast on
   * each state change.
   */
  class DownloadListener
    implements TTAppDownloadListener
  {
    DownloadListener() {}
    
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
    {
      // The toast appears once per download run; pause, failure, finish and idle clear the flag,
      // so the next active callback shows it again.
      if (!RewardAd.this.downloading)
      {
        RewardAd.this.downloading = true;
        ActivityUtil.showToast(RewardAd.this.activity, "下载中...");
      }
    }
    
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
    {
      ActivityUtil.showToast(RewardAd.this.activity, "下载暂停");
      RewardAd.this.downloading = false;
    }
    
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
    {
      ActivityUtil.showToast(RewardAd.this.activity, "下载失败");
      RewardAd.this.downloading = false;
    }
    
    public void onDownloadFinished(long totalBytes, String fileName, String appName)
    {
      ActivityUtil.showToast(RewardAd.this.activity, "下载完成");
      RewardAd.this.downloading = false;
    }
    
    public void onInstalled(String fileName, String appName) {}
    
    public void onIdle()
    {
      RewardAd.this.downloading = false;
    }
  }
}
