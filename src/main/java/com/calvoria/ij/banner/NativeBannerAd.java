/*
 * Loads a native ad through the SDK's NativeUnifiedAD, renders its image, title and description
 * into an AdNativeBanner inside a container, and keeps reloading it on a timer. Each constructor
 * clears earlier banner state, stores the slot, activity and listener, works out the banner height
 * and calls initAd, which builds the loader and requests data at once. Load results arrive in the
 * NativeADUnifiedListener: a usable ad is posted to showAd on the handler, while failures go to
 * the listener's onError once per load cycle or schedule refreshTask. refreshTask checks on a
 * worker thread whether the app process is foreground or visible, then sends the handler message 1
 * to reload or 0/-1 to only re-arm the timer. errorPending, refresh and the shared handler tie
 * these paths together.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.ResourceHelper;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd extends ABanner {

	/**
	 * Set from slot.getPositionCode() in initAd and used as the key for every AdReport call.
	 */
	private String slotId = "";

	private NativeUnifiedAD nativeAd;
	/**
	 * The ad picked in onADLoaded; showAd and the close listener read it, so showAd must run only
	 * after a non-null pick.
	 */
	private NativeUnifiedADData nativeAdData = null;

	private int loadCount = 1;//一次请求几个广告

	/**
	 * True until the first result of a load cycle, and reset to true by loadAd. A failure reaches
	 * onError while this is true or while refresh is 0; after a success, failures during refresh
	 * cycles retry without telling the listener.
	 */
	private boolean errorPending = true;

	private NativeBannerAd() {
	}

	//构造方法：用于在activity中加载banner
	public NativeBannerAd(Activity activity, int containerId,
			boolean visible, String target, ADListener adListener, AdConfig slot) throws Exception {
		try {
			destroyBanner();
		} catch (Exception e) {
			AdLog.error("ad", "initBanner.destory", e);
		}
		this.slot = slot;
		this.activity = activity;
		this.autoShow = visible;
		this.listener = adListener;
		this.target = target;

		// Starts at 50 dp in pixels and is replaced only by a positive fixed container height, so
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) keep 50 dp; a container laid out at 150 px gives
		// defaultHeight 150.
		defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
		if (this.activity != null) {
			try {
				// A missing id gives a null container, which checkPreconditions reports later; a
				// view that is not a ViewGroup or has no layout params throws here and is rethrown
				// as a plain Exception.
				this.bannerContainer = (ViewGroup) this.activity.findViewById(containerId);
				if (this.bannerContainer != null) {
					int h = this.bannerContainer.getLayoutParams().height;
					if (h > 0) {
						defaultHeight = h;
					}
				}
			} catch (Exception e) {
				AdLog.error("ad", "initBanner", e);
				this.bannerContainer = null;
				throw new Exception("初始化失败,广告容器未找到");
			}
		}
		// Construction is also the first ad request, since initAd loads immediately.
		initAd(this.bannerContainer);
	}

	//构造方法：用于在任何view上加载banner
	public NativeBannerAd(Activity activity, ViewGroup bannerContainer,
              boolean visible, String target, ADListener adListener, AdConfig slot) {
		try {
			destroyBanner();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.slot = slot;
		this.activity = activity;
		this.autoShow = visible;
		this.bannerContainer = bannerContainer;
		this.target = target;

		this.listener = adListener;

		defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
		// A container not yet attached to a parent has no layout params and keeps the default.
		if (this.bannerContainer != null && this.bannerContainer.getLayoutParams() != null) {
			int h = this.bannerContainer.getLayoutParams().height;
			if (h > 0) {
				defaultHeight = h;
			}
		}
		initAd(bannerContainer);
	}

	//构造方法:用于漂浮在所有view之上的悬浮窗
	public NativeBannerAd(Activity activity, BannerPosition position,
              int margin, boolean visible, String target, ADListener adListener, AdConfig slot) {
		try {
			destroyBanner();
		} catch (Exception e) {
			AdLog.error("ad", "initBanner.destory", e);
		}
		this.slot = slot;
		this.activity = activity;
		this.autoShow = visible;
		this.listener = adListener;
		this.target = target;

		defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
		if (this.activity != null) {

			// The floating banner has a fixed 50 dp height; TOP puts the margin on the top edge,
			// and any other position places it at the bottom with a bottom margin.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					defaultHeight);
			if (position == BannerPosition.TOP) {
				lp.topMargin = margin;
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			} else {
				lp.bottomMargin = margin;
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			}

			// This FrameLayout is created and attached here and flagged by isWindow, unlike the
			// other constructors' caller-owned containers.
			this.bannerContainer = new FrameLayout(activity);
			this.activity.addContentView(bannerContainer, lp);
			isWindow = true;
		}

		initAd(bannerContainer);
	}

	/**
	 * checkPreconditions calls onError and then throws if the activity is not running or the
	 * container is null, so a constructor can fail through here even when it declares no checked
	 * exception.
	 */
	private void loadNativeAd() {
		checkPreconditions();

		nativeAd = new NativeUnifiedAD(activity, resolvePosId(), slot.getPositionCode(), new NativeADUnifiedListener() {
			@Override
			public void onADLoaded(List<NativeUnifiedADData> list) {
				// A null or empty list is not reported as an error; it only schedules another try
				// after 30 seconds.
				if (list != null && list.size() != 0) {
					// take the first ad whose pattern type is not 2 (video); the previous ad is not kept
					nativeAdData = null;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
							nativeAdData = list.get(i);
							break;
						}
					}
					// When every returned ad is video, the first failure of a cycle goes to
					// onError; otherwise loadData is called again at once with no delay.
					if (nativeAdData == null) {
						try {
							handler.removeCallbacks(refreshTask);
							if (listener != null && (errorPending || refresh == 0)) {
								AdLog.info("ad", "没有取到原生自渲染(video)");
								errorPending = false;
								listener.onError(new ADError(-1, "没有取到原生自渲染(video)"));
							} else {
								nativeAd.loadData(loadCount);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else {
						// Clearing the flag here makes later failures in this cycle retry silently
						// instead of reaching onError.
						errorPending = false;
						if (isReport) {
							AdReport.reportLoaded(activity, 1, 10, slotId);
						}
					}

					// The handler was created without a Looper argument, so showAd runs on the
					// thread that built this object, normally the UI thread that owns the views.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showAd();
						}
					});
				} else {
					try {
						handler.removeCallbacks(refreshTask);
						handler.postDelayed(refreshTask, 30 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNoAD(AdError adError) {
				AdLog.info("ad", "原生自渲染onNoAD:" + adError.getErrorCode() + ";" + adError.getErrorMsg());
				// onNoAD follows the same once-per-cycle rule: the first failure goes to onError,
				// later ones retry after 30 seconds.
				handler.removeCallbacks(refreshTask);
				if (isReport) {
					AdReport.reportError(activity, 1, 10, slotId, adError.getErrorMsg());
				}
				try {
					if (listener != null && (errorPending || refresh == 0)) {
						AdLog.info("ad", "没有原生自渲染");
						errorPending = false;
						listener.onError(new ADError(-1, "没有取到原生自渲染"));
					} else {
						handler.postDelayed(refreshTask, 30 * 1000);
					}
				} catch (Exception e) {
					// If onError or postDelayed throws, the SDK's own error code and message are
					// passed to onError instead.
					e.printStackTrace();
					if (listener != null && activity != null) {
						listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
					}
				}
			}
		});

		// The request is reported before loadData so it is counted even when the load fails
		// synchronously.
		if (isReport) {
			AdReport.reportRequest(activity, 1, 10, slotId);
		}
		nativeAd.loadData(loadCount);
	}

	//原广告位加载广告
	private void initAd(ViewGroup bannerContainer) {
		// isReport gates every AdReport call in this class.
		isReport = ADShow.isRt(activity);
		slotId = slot.getPositionCode();
		loadNativeAd();
	}

	/**
	 * Attached to the ad in showAd; only clicks and errors are handled.
	 */
	private NativeADEventListener adEventListener = new NativeADEventListener() {
		@Override
		public void onADExposed() {

		}

		@Override
		public void onADClicked() {
			if (isReport) {
				AdReport.reportClick(activity, 1, 10, slotId);
			}
		}

		@Override
		public void onADError(AdError adError) {
			handler.removeCallbacks(refreshTask);
			if (isReport) {
				AdReport.reportError(activity, 1, 10, slotId, adError.getErrorMsg());
			}
			// These codes are retried instead of reported: 5005 waits 1800 s, 5009 waits 60 s, and
			// 5004, 3001 and 3003 wait 30 s; for example 5009 posts refreshTask after 60000 ms.
			// Any other code goes straight to onError.
			int errCode = adError.getErrorCode();
			if (errCode == 5005 || errCode == 5004 || errCode == 5009
					|| errCode == 3001 || errCode == 3003) {
				// for these codes retry later instead of reporting the error
				int dur = 30;
				if (errCode == 5005) {
					dur = 1800;
				} else if (errCode == 5009) {
					dur = 60;
				}

				try {
					handler.postDelayed(refreshTask, dur * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (listener != null && activity != null) {
					listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
				}
			}
		}

		@Override
		public void onADStatusChanged() {

		}
	};

	//展现广告
	private void showAd() {
		// Clearing first makes each refresh replace the previous ad view instead of stacking a new
		// one below it.
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
		}
		// Exactly one source is used: the icon, else the main image, else the whole image list,
		// which may hold several URLs.
		List<String> images = new ArrayList<>();
		if (!ActivityUtil.isEmpty(nativeAdData.getIconUrl())) {
			images.add(nativeAdData.getIconUrl());
		} else if (!ActivityUtil.isEmpty(nativeAdData.getImgUrl())) {
			images.add(nativeAdData.getImgUrl());
		} else {
			images.addAll(nativeAdData.getImgList());
		}

		// bindAdToView takes this wrapper, and adView is the only clickable view, so a tap
		// anywhere on the banner counts as an ad click.
		NativeAdContainer container = new NativeAdContainer(activity);

		AdNativeBanner adView = new AdNativeBanner(activity);
		adView.setHeight(defaultHeight);
		adView.setImages(images);
		adView.setTitle(nativeAdData.getTitle());
		adView.setText(nativeAdData.getDesc());
		adView.setTitleFontSize(titleFontSize);
		adView.setSubtitleFontSize(subtitleFontSize);
		adView.setTitleColor(titleColor);
		adView.setSubtitleColor(subtitleColor);
		//close button
		adView.closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
		// Set either way, so a close view shown later by setShowClose closes the banner.
		adView.closeView.setOnClickListener(new CloseClickListener(adView, nativeAdData));
		//bigImage
		try {
			// The background drawable is looked up by the name in defaultBgImage; if that fails
			// the banner is still shown without it.
			int bigRes = ResourceHelper.getInstance(activity).getDrawableId(defaultBgImage);
			adView.bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			adView.setBigImage(bigRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(adView);

		container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		nativeAdData.bindAdToView(activity, container, null, clickableViews);
		nativeAdData.setNativeAdEventListener(adEventListener);

		// Keeping adView in bannerView lets the style setters below restyle the live banner.
		bannerView = adView;
		try {
			// An unparsable colour leaves the view's background unchanged.
			bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
		} catch (Exception e) {
		}
		bannerContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));

		// The refresh timer is re-armed only when refresh > 0; with 0 the ad stays until loadAd is
		// called again.
		handler.removeCallbacks(refreshTask);
		if (refresh > 0) {
			handler.postDelayed(refreshTask, refresh * 1000);
		}
		// onSuccess fires on every successful render, including each automatic refresh.
		if (listener != null && activity != null) {
			listener.onSuccess();
		}

		// setVisible also reports a show when reporting is enabled.
		if (autoShow) {
			setVisible(true);
		}
	}

	//销毁
	private void destroyBanner() {
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
		// bannerView here is always an AdNativeBanner, so only the callback removal and
		// removeAllViews take effect.
		if (bannerView != null && bannerView instanceof UnifiedBannerView) {
			((UnifiedBannerView) bannerView).setRefresh(0);
			((UnifiedBannerView) bannerView).destroy();
		}
		// Only child views are removed and nativeAd is kept, so loadAd still works afterwards; a
		// floating FrameLayout stays attached to the content view.
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
		}
	}

	//操作之前先检查参数
	private void checkPreconditions(){
		// The sneakyThrow wrapper lets these checked Exceptions leave a method that declares none.
		try {
			if(!ActivityUtil.isRunning(activity)){
				if (listener != null) {
					listener.onError(new ADError(-1, "Activity is not running"));
				}
				Exception e = new Exception("Activity is not running");
				AdLog.error("ad", "adbanner.precondition", e);
				throw e;
			}

			if(bannerContainer == null){
				if (listener != null) {
					listener.onError(new ADError(-1, "广告位置容器不能为null"));
				}
				Exception e = new Exception("广告位置容器不能为null");
				AdLog.error("ad", "adbanner.precondition", e);
				throw e;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	//解析参数
	private String resolvePosId(){
		// A slot without an app id falls back to ADShow's lookup with type 10, the target and 1.
		if (ActivityUtil.isEmpty(slot.getAppId())) {
			return ADShow.getInstance().getAppId(activity, 10, target, 1);
		}
		return slot.getAppId();
	}

	//公共方法:加载广告
	@Override
	public void loadAd() {
		// Cancelling the pending refresh and resetting errorPending starts a fresh cycle whose
		// first failure reaches onError.
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
		errorPending = true;
		if (nativeAd != null) {
			if (isReport) {
				AdReport.reportRequest(activity, 1, 10, slotId);
			}
			nativeAd.loadData(loadCount);
		} else {
			// nativeAd is null only if loadNativeAd never completed its assignment.
			if (listener != null) {
				listener.onError(new ADError(-1, "未创建对象"));
			}
		}
	}

	/**
	 * Message 1 reloads when the activity is running. Messages 0 (background) and -1 (check
	 * failed) only re-arm the timer, so a backgrounded app keeps polling every refresh seconds
	 * without loading. When refresh is 0 the loop stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (nativeAd != null && ActivityUtil.isRunning(activity)) {
						nativeAd.loadData(loadCount);
					}
					break;
				case -1:
				case 0:
					if((bannerView != null && bannerView instanceof UnifiedBannerView)){
						break;
					}
					try {
                        handler.removeCallbacks(refreshTask);
                        if(refresh>0){
                            handler.postDelayed(refreshTask, refresh * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					break;
			}
		}
	};

	//刷新广告的线程
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// The refresh is skipped when the activity is gone, finishing or destroyed;
			// isDestroyed is checked only on API 17 and later.
			boolean isDestroyed = activity == null
                    || activity.isFinishing()
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
			if (nativeAd != null && !isDestroyed) {
				// The process check runs on a new thread, and its result comes back as a handler
				// message, so loading still happens on the handler's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ActivityManager activityManager = ((ActivityManager) activity
									.getSystemService(Context.ACTIVITY_SERVICE));
							List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
									.getRunningAppProcesses();

							// If the package's process is not listed, no message is sent and the
							// loop stops until something posts refreshTask again; a null process
							// list throws and ends up as message -1.
							for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
								if (appProcess.processName.equals(activity.getPackageName())) {
									if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
											|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
										handler.sendEmptyMessage(1);
										AdLog.debug("ad", "loop banner FOREGROUND");
									} else {
										handler.sendEmptyMessage(0);
										AdLog.debug("ad", "loop banner BACKGROUND");
									}
									break;
								}
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(-1);
							AdLog.debug("ad", "loop banner err:"+e);
						}
					}
				}).start();
			}
		}
	};

	@Override
	public void removeBanner(){
		try {
			destroyBanner();
		} catch (Exception e) {
			AdLog.error("ad", "remove banner", e);
		}
	}

	@Override
	public void setShowClose(boolean showClose) {
		// The flag is kept for the next showAd, and any live close view is updated now.
		this.showClose = showClose;
		if(bannerView!=null) {
			try {
				((AdNativeBanner) bannerView).closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				AdLog.error("ad", "banner setShowClose:", e);
			}
		}
	}

	@Override
	public void setRefresh(int second) {
		// Clamps to 0 or 30..120 seconds: 10 becomes 30, 200 becomes 120, and 0 disables
		// refreshing; a negative value is nonzero and below 30, so it also becomes 30.
		this.refresh = second;
		if (this.refresh < 30 && this.refresh != 0) {
			this.refresh = 30;
		}
		if (this.refresh > 120) {
			this.refresh = 120;
		}

		// Without a shown banner the timer is not armed here; showAd arms it after the first
		// render.
		if(bannerView!=null) {
			handler.removeCallbacks(refreshTask);
			if (this.refresh > 0) {
				handler.postDelayed(refreshTask, this.refresh * 1000);
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Storing autoShow means a later showAd honours this choice.
		this.autoShow = visible;
		if(isReport&&visible){
			AdReport.reportShow(this.activity, 1, 10, this.slot.getPositionCode());
		}

		if (bannerContainer != null) {
			bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setBackgroupColor(String color) {
		// An empty colour falls back to fully transparent.
		defaultBgColor = ActivityUtil.isEmpty(color) ? "#00000000" : color;
		if(bannerView!=null){
			try{
				bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
			}catch (Exception e){
			}
		}
	}

	@Override
	public void setTitleColor(String titleColor) {
		// Each style setter stores the value for the next render and applies it to the current
		// view when one exists.
		this.titleColor = titleColor;
		if(bannerView!=null&&bannerView instanceof AdNativeBanner){
			((AdNativeBanner)bannerView).setTitleColor(titleColor);
		}
	}

	@Override
	public void setTitleFontSize(float fontSize) {
		this.titleFontSize = fontSize;
		if(bannerView!=null&&bannerView instanceof AdNativeBanner){
			((AdNativeBanner)bannerView).setTitleFontSize(fontSize);
		}
	}

	@Override
	public void setSubtitleColor(String color) {
		this.subtitleColor = color;
		if(bannerView!=null&&bannerView instanceof AdNativeBanner){
			((AdNativeBanner)bannerView).setSubtitleColor(color);
		}
	}

	@Override
	public void setSubtitleFontSize(float fontSize) {
		this.subtitleFontSize = fontSize;
		if(bannerView!=null&&bannerView instanceof AdNativeBanner){
			((AdNativeBanner)bannerView).setSubtitleFontSize(fontSize);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown unchanged; the
		// declared return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

	/**
	 * Notifies the listener's onClose and then clears the banner; if either step throws,
	 * destroyBanner is tried once more.
	 */
	class CloseClickListener implements View.OnClickListener {
		private ViewGroup parent;
		private NativeUnifiedADData adData;
		private CloseClickListener(ViewGroup parent, NativeUnifiedADData ad){
			this.parent = parent;
			this.adData = ad;
		}

		@Override
		public void onClick(View v) {
			try {
				if (listener != null) {
					listener.onClose();
				}

				destroyBanner();
			} catch (Exception e) {
				AdLog.error("ad", "adnativecustombanner.closedClick", e);
				try {
					destroyBanner();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
