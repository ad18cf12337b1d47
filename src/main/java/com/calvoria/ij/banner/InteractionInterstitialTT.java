/*
 * Wraps one interaction interstitial ad from the openadsdk library and reports its lifecycle
 * through AdReport when isReport is set. The constructor stores the caller's activity, listener
 * and slot, creates a TTAdNative and schedules loadAd 100 ms later. loadAd checks that the
 * activity is running and requests one ad sized by buildAdSlot. InteractionLoadListener keeps the
 * loaded ad in interactionAd, wires click, dismiss and download callbacks that share the
 * downloading flag, signals onSuccess, and shows the ad when autoShow is set. show and
 * showAsPopupWindow display the stored ad on the UI thread.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;

import lombok.SneakyThrows;

public class InteractionInterstitialTT extends AInterstitial {
	/**
	 * Filled from the slot's position code; sent to the SDK as the code id and passed to every
	 * AdReport call.
	 */
	private String codeId = "";
	/**
	 * Number of ads requested in the AdSlot; only one ad is kept as interactionAd.
	 */
	private int adCount = 1;
	private TTAdNative ttAdNative;
	private TTInteractionAd interactionAd;
	/**
	 * Becomes true on the first active-download callback and false after a failed, finished,
	 * paused or idle callback; the click handler reads it to decide whether to show the wait
	 * toast.
	 */
	private boolean downloading = false;

	public InteractionInterstitialTT(Activity activity, boolean autoShow, String target, ADListener listener, AdConfig slot) {
		
		try {
			this.releaseView();
		} catch (Exception e) {
			AdLog.error("ad","initInterstitialTT.destory", e);
		}
		
		this.slot = slot;
		this.activity = activity;
		this.autoShow = autoShow;
		this.listener = listener;
		this.target = target;
		// Setup stops only when the activity is non-null and the APPID1 preference is empty; the
		// listener then gets error -1, and ttAdNative stays null, so later loadAd calls request
		// nothing.
		if(activity!=null&&ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1",""))) {
			
			if (this.listener != null) this.listener.onError(new ADError(-1, "网盟AppId空"));
		}else {
			// Decides once, here, whether the AdReport calls throughout the class run.
			isReport = ADShow.isRt(activity);
			
			this.ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
			
			this.codeId = slot.getPositionCode();
			try {
				// loadAdDelayed can throw through checkActivity; the catch logs it so the
				// constructor itself does not throw.
				this.loadAdDelayed();
			} catch (Exception e) {
				AdLog.error("ad","initInterstitialTT.load", e);
			}
		}
	}
	
	private void loadAdDelayed() {
		this.releaseView();
		checkActivity();
		// The no-argument Handler binds to the current thread's Looper, so the constructor must
		// run on a thread that has one, such as the main thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run () {
				InteractionInterstitialTT.this.loadAd();
			}
		}, 100);
	}
	
	/**
	 * Builds a square image size from the screen. Landscape uses heightPixels - 100 and portrait
	 * uses widthPixels - 100; for example, portrait 1080x1920 gives 980x980. With no activity or
	 * an undefined orientation, the size stays 600x600.
	 */
	private AdSlot buildAdSlot() {
		DisplayMetrics dm = new DisplayMetrics();
		int width = 600;
		int height = 600;
		if (this.activity != null) {
			this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int orientation = this.activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) width = dm.heightPixels - 100;
			else if (orientation == Configuration.ORIENTATION_PORTRAIT) width = dm.widthPixels - 100;
			height = width;
		}

		AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(width, height).setAdCount(this.adCount);
		builder.setCodeId(this.codeId);
		return builder.build();
	}
	
	/**
	 * The null check makes repeated calls harmless; each call detaches all children and drops the
	 * reference.
	 */
	private void releaseView() {
		if (this.container != null) {
			this.container.removeAllViews();
			this.container = null;
		}
	}
	
	/**
	 * 检测activity
	 */
	@SneakyThrows
	private void checkActivity() {
		// @SneakyThrows lets this checked Exception escape undeclared. The listener is told before
		// the throw, and callers catch it: the constructor does so around loadAdDelayed, and
		// loadAd does so itself.
		if (!ActivityUtil.isRunning(this.activity)) {
			if (this.listener != null) this.listener.onError(new ADError(-1, "Activity is not running"));
			Exception exception = new Exception("Activity is not running");
			AdLog.error("ad","adinterstitialTT.precondition", exception);
			throw exception;
		}
	}
	
	/**
	 * 释放
	 */
	@Override
	public void closeAd() {
		try {
			this.releaseView();
		} catch (Exception e) {
			AdLog.error("ad","closeAd", e);
		}
	}
	
	/**
	 * 加载广告插页
	 */
	@Override
	public void loadAd() {
		/* 先释放资源 */
		try {
			this.releaseView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			checkActivity();
			if (this.ttAdNative != null) {
				if (isReport) AdReport.reportRequest(activity, 2, 7, this.codeId);
				// The listener receives the result asynchronously; nothing is shown here.
				ttAdNative.loadInteractionAd(buildAdSlot(), new InteractionLoadListener());
			}
		} catch (Exception e) {
			AdLog.error("ad","AInterstitialTT.loadAd", e);
		}
	}
	
	@Override
	public void show() {
		showAsPopupWindow();
	}
	
	/**
	 * 显示为弹窗
	 */
	@Override
	public void showAsPopupWindow() {
		// If the activity is not running, or no ad has loaded yet, show does nothing and gives no
		// callback.
		if (ActivityUtil.isRunning(this.activity)) this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				if (InteractionInterstitialTT.this.interactionAd != null) {
					InteractionInterstitialTT.this.interactionAd.showInteractionAd(InteractionInterstitialTT.this.activity);
					if(InteractionInterstitialTT.this.isReport) AdReport.reportShow(activity, 2, 7, codeId);
				}
			}
		});
	}
	
	class InteractionLoadListener implements TTAdNative.InteractionAdListener {
		@Override
		public void onError(int code, String message) {
			AdLog.error("ad","adinterstitialTT.onNoAD", new Exception(code+","+message));
			if (isReport) AdReport.reportError(activity, 2, 7, codeId, message);
			if (listener != null) listener.onError(new ADError(code, message));
		}
		
		@Override
		public void onInteractionAdLoad(TTInteractionAd ad) {
			// Replaces any previously loaded ad; show always uses the latest one.
			interactionAd = ad;
			if (isReport) AdReport.reportLoaded(activity, 2, 7, codeId);
			ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
				
				@Override
				public void onAdClicked() {
					if (interactionAd != null) {
						// The wait toast appears only when a download is already in progress.
						if (interactionAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
							if(downloading) ActivityUtil.showToast(activity, "正在努力下载，请稍候");
						}
						if (isReport) AdReport.reportClick(activity, 2, 7, codeId);
					}
				}

				@Override
				public void onAdShow() {
				}
				
				@Override
				public void onAdDismiss() {
					// The listener is told of the close before local views are released.
					if (listener != null) listener.onClose();
					try {
						releaseView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Download callbacks are attached only to download-type ads.
			if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) ad.setDownloadListener(new TTAppDownloadListener() {
				
				@Override
				public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
					// The first active callback shows the start toast; later active callbacks
					// during the same download show the wait toast.
					if (!downloading) {
						downloading = true;
						ActivityUtil.showToast(activity, "下载中...");
					}else ActivityUtil.showToast(activity, "正在努力下载，请稍候");
				}

				@Override
				public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
					ActivityUtil.showToast(activity, "下载失败");
					downloading = false;
				}

				@Override
				public void onDownloadFinished(long totalBytes, String fileName, String appName) {
					ActivityUtil.showToast(activity, "下载完成");
					downloading = false;
				}

				@Override
				public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
					ActivityUtil.showToast(activity, "下载暂停");
					downloading = false;
				}

				@Override
				public void onIdle() {
					downloading = false;
				}

				@Override
				public void onInstalled(String fileName, String appName) {
					
				}
			});
			
			// onSuccess fires before the automatic show.
			if (listener != null) listener.onSuccess();
			if (autoShow) show();
		}
	}
	
	/**
	 * Applies the same flag changes as the inline download listener, but stays silent on repeated
	 * active callbacks.
	 */
	class DownloadTracker implements TTAppDownloadListener {
		
		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			if (!downloading) {
				downloading = true;
				ActivityUtil.showToast(activity, "下载中...");
			}
		}

		@Override
		public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			ActivityUtil.showToast(activity, "下载失败");
			downloading = false;
		}

		@Override
		public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			ActivityUtil.showToast(activity, "下载完成");
			downloading = false;
		}

		@Override
		public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			ActivityUtil.showToast(activity, "下载暂停");
			downloading = false;
		}

		@Override
		public void onInstalled(String fileName, String appName) {
			
		}
		
		@Override
		public void onIdle() {
			downloading = false;
		}
	}
	
}
