/*
 * Builds a self-rendered native interstitial with the openadsdk library. It requests one native
 * ad, renders it into one of three custom layouts chosen by image mode, adds its own close button,
 * and presents the result in a modal Dialog. Control runs from the constructor through a delayed
 * loadAd to NativeLoadListener, renderAds and then show, showAsPopupWindow and showDialog.
 * renderAds fills the inherited container and showDialog moves it into the dialog; nativeAd,
 * dialog and downloading are also shared state. releaseView resets all of it at the start of each
 * load, on the close button and in closeAd.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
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
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.ADSize;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/** 
 * 穿山甲原生自渲染插屏广告
 */
public class NativeInterstitialTT extends AInterstitial {
	/**
	 * Filled from the slot's position code; sent to the SDK and passed to every AdReport call.
	 */
	private String codeId = "";
	private int adCount = 1;
	/**
	 * A new Dialog is created on each showDialog; releaseView dismisses it and clears it.
	 */
	private Dialog dialog;
	private TTAdNative adNative;
	/**
	 * Holds the first ad of the loaded list; releaseView sets it back to null.
	 */
	private TTNativeAd nativeAd;
	/**
	 * Set on the first active-download callback and cleared on failed, finished, paused or idle;
	 * the click handler reads it for the wait toast.
	 */
	private boolean downloading = false;
	
	public NativeInterstitialTT(Activity activity, boolean autoShow, String target, ADListener listener, AdConfig slot) {
		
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
		// Setup stops only when the activity is non-null and APPID1 is empty; adNative then stays
		// null, so loadAd requests nothing.
		if(activity!=null&&ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1",""))) {
			
			if (this.listener != null) this.listener.onError(new ADError(-1, "网盟AppId空"));
		}else {
			isReport = ADShow.isRt(activity);
			
			adNative = TTAdSdk.getAdManager().createAdNative(activity);
			
			this.codeId = slot.getPositionCode();
			try {
				this.loadAdDelayed();
			} catch (Exception e) {
				AdLog.error("ad","initInterstitialTT.load", e);
			}
		}
	}
	
	/**
	 * Adds a 30 dp round, translucent dark close button at the top-right with 2 dp margins to the
	 * given view group, and returns the button so the caller can attach a click handler.
	 */
	private TextView addCloseButton(ViewGroup container) {
		TextView textView = new TextView(activity);
		textView.setTextColor(0xffffffff);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
		textView.setText("╳");
		textView.setGravity(Gravity.CENTER);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(Color.parseColor("#4D000000"));
		shape.setCornerRadius(DensityUtil.dp2px(activity, 15.0F));
		// setBackground requires API 16; older devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			textView.setBackground(shape);
		} else {
			textView.setBackgroundDrawable(shape);
		}
		int size = DensityUtil.dp2px(activity, 30.0F);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.topMargin = DensityUtil.dp2px(activity, 2.0F);
		params.rightMargin = DensityUtil.dp2px(activity, 2.0F);
		container.addView(textView, params);
		return textView;
	}
	
	private void loadAdDelayed() {
		this.releaseView();
		checkActivity();
		// The Handler uses the constructor thread's Looper, and the 100 ms delay defers the first
		// request past construction.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run () {
				
				NativeInterstitialTT.this.loadAd();
			}
		}, 100);
	}


	/**
	 * Synchronized so that two load results cannot rebuild container and nativeAd at the same time
	 * on this instance. A failed checkActivity lands in the outer catch, after the listener has
	 * already been given the error.
	 */
	private synchronized void renderAds(List<TTNativeAd> ttNativeAds) {
		try {
			checkActivity();
			if (this.isReport) AdReport.reportLoaded(activity, 2, 12, this.codeId);
			// After loadAd's releaseView the container is null, so a fresh FrameLayout is normally
			// created here.
			if (this.container == null) {
				FrameLayout.LayoutParams frlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				frlp.gravity = Gravity.CENTER;
				this.container = new FrameLayout(this.activity);
			}
			if(this.container!=null&&this.container.getChildCount()>0) this.container.removeAllViews();
			
			this.nativeAd = null;
			// Only the first ad is rendered. onNativeAdLoad guarantees the list is non-empty, but
			// the element itself may be null, which skips rendering.
			this.nativeAd = ttNativeAds.get(0);
			if(this.container!=null) {
				
				ViewGroup adView = null;
				if (this.nativeAd != null) {
					TTNativeAd ad = this.nativeAd;
					List<TTImage> images = nativeAd.getImageList();
					
					// image mode 4: group of three images
					if (ad.getImageMode() == 4) {
						// Invalid or null images are dropped, so the three-image view receives
						// only usable URLs.
						List<String> urls = new ArrayList<String>();
						for (TTImage image : images) {
							if (image != null && image.isValid()) urls.add(image.getImageUrl());
						}
						AdNative3Image view = new AdNative3Image(this.activity);
						adView = view;
						view.setText(ad.getDescription());
						view.setTitle(ad.getTitle());
						view.setImages(urls);
						view.setLogoImage(ad.getAdLogo());
						// Each layout's own close button is hidden because addCloseButton adds a
						// separate one wired to release this instance.
						view.closeButton.setVisibility(View.GONE);
					}else {
						
						// image mode 2: small image
						if (ad.getImageMode() == 2) {
							AdNative1Image2Text view = new AdNative1Image2Text(this.activity);
							// Only the first valid image is used.
							for (TTImage image : images) {
								if (image != null && image.isValid()) {
									view.setBigImage(image.getImageUrl());
									break;
								}
							}
							view.setLogoImage(ad.getAdLogo());
							view.setTitle(ad.getTitle());
							view.setText(ad.getDescription());
							view.closeButton.setVisibility(View.GONE);
							adView = view;
						}else {
							AdNative2Image2Text view = new AdNative2Image2Text(this.activity);
							view.setTitle(ad.getTitle());
							view.setText(ad.getDescription());
							for (TTImage image : images) {
								if (image != null && image.isValid()) {
									view.setBigImage(image.getImageUrl());
									break;
								}
							}
							view.setLogoImage(ad.getAdLogo());
							view.mediaView.setVisibility(View.GONE);
							view.imageView.setVisibility(View.VISIBLE);
							view.closeButton.setVisibility(View.GONE);
							adView = view;
						}
					}
					
					if (adView != null) {
						if (this.container != null && this.container.getChildCount() > 0) this.container.removeAllViews();
						// The close button is placed inside the ad view itself, so it moves with
						// the ad into the dialog.
						addCloseButton(adView).setOnClickListener(this.new CloseClickListener(adView));
						// Width comes from getAdSize; height wraps the content.
						ViewGroup.LayoutParams lp = buildLayoutParams();
						this.container.addView(adView, lp);
						adView.setBackgroundResource(android.R.color.white);
						
						// For download ads, the activity is supplied for the download and
						// DownloadListener drives the downloading flag.
						switch (this.nativeAd.getInteractionType()) {
							case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
								this.nativeAd.setActivityForDownloadApp(this.activity);
								this.nativeAd.setDownloadListener(this.new DownloadListener());
								break;
							default:
								break;
						}
						// The whole ad view serves as both the click view and the creative view.
						List<View> clickViews = new ArrayList<View>();
						clickViews.add(adView);
						List<View> creativeViews = new ArrayList<View>();
						creativeViews.add(adView);
						this.nativeAd.registerViewForInteraction(adView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
							
							@Override
							public void onAdClicked(View view, TTNativeAd ad) {
								if (ad != null) {
									if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
										if (downloading) ActivityUtil.showToast(activity, "正在努力下载，请稍候");
									}
									if (isReport) AdReport.reportClick(activity, 2, 12, codeId);
								}
							}
							
							@Override
							public void onAdCreativeClick(View view, TTNativeAd ad) {
								
							}
							
							@Override
							public void onAdShow(TTNativeAd ad) {
								
							}
						});
						// With autoShow, the dialog is posted to the UI thread before onSuccess is
						// delivered below.
						if(this.autoShow) show();
					}else{
						AdLog.warn("ad","不支持的原生广告类型："+ad.getImageMode());
					}
				}
				
				// This runs whenever a container exists, including when the first ad was null and
				// nothing was added.
				if (this.listener != null && this.adNative != null) this.listener.onSuccess();
			}else{
				if (this.listener != null && this.adNative != null) this.listener.onError(new ADError(-1, "广告容器为null"));
				try {
					
					// Clears any partial state when no container could be used.
					this.releaseView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		} catch (Exception e) {
			AdLog.error("ad","addAd", e);
		}
	}
	
	/**
	 * Uses the same square sizing as the interaction variant, so portrait 1080 px wide gives
	 * 980x980 and the fallback is 600x600. It also sets a native ad type for the request.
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
		builder.setNativeAdType(2);
		builder.setCodeId(this.codeId);
		return builder.build();
	}
	
	/**
	 * Converts the screen's short side to dp with rounding, then subtracts 30. For example, 1080
	 * px at density 3.0 gives (int)(360 + 0.5) = 360, then 330 dp. With no activity or an
	 * undefined orientation, the result is 340 - 30 = 310.
	 */
	private ADSize getAdSize() {
		DisplayMetrics dm = new DisplayMetrics();
		int width = 340;
		if (this.activity != null) {
			this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int orientation = this.activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) width = (int) (dm.heightPixels / dm.density + 0.5F);
			else if (orientation == Configuration.ORIENTATION_PORTRAIT) width = (int) (dm.widthPixels / dm.density + 0.5F);
		}
		// Leaves a 30 dp margin inside the screen edge.
		width -= 30;
		return new ADSize(width, ADSize.AUTO_HEIGHT);
	}
	
	private ViewGroup.LayoutParams buildLayoutParams() {
		int width = getAdSize().getWidth();
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The width is compared against the ADSize sentinel values first; only a positive plain
		// width is converted from dp to pixels.
		if (width == ADSize.FULL_WIDTH) lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		else if (width == ADSize.AUTO_HEIGHT) lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		else if (width > 0) lp.width = DensityUtil.dp2px(activity, width);
		lp.height = height;
		return lp;
	}
	
	private void showDialog() {
		// Nothing is shown until renderAds has built a container; the method returns without a
		// callback.
		if (this.container == null) return;
		// An already visible dialog is dismissed so only one is ever on screen for this instance.
		if (this.dialog != null && this.dialog.isShowing()) this.dialog.dismiss();
		this.dialog = new Dialog(this.activity);
		// The back key and outside touches cannot close the dialog; only the added close button
		// releases it.
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);
		// requestWindowFeature must be called before content is set, so it comes before show and
		// setContentView.
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.show();
		// A view can have only one parent, so the container is detached from any earlier dialog
		// before being set as content again.
		if (this.container.getParent() != null) ((ViewGroup) this.container.getParent()).removeView(this.container);
		this.dialog.setContentView(this.container);
		// Dims the activity behind the dialog by half; older APIs set the dim amount and flag
		// through the window attributes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) this.dialog.getWindow().setDimAmount(0.5F);
		else {
			WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
			lp.dimAmount = 0.5F;
			this.dialog.getWindow().setAttributes(lp);
			this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// A transparent window background leaves only the white ad view visible.
		this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		if (this.isReport) AdReport.reportShow(this.activity, 2, 12, this.codeId);
	}
	
	/**
	 * Clears nativeAd, the container and the dialog in that order, and may be called any number of
	 * times.
	 */
	private void releaseView() {
		this.nativeAd = null;
		if (this.container != null) {
			this.container.removeAllViews();
			this.container = null;
		}
		if (this.dialog != null && this.dialog.isShowing()) this.dialog.dismiss();
		this.dialog = null;
	}
	
	/**
	 * 检测activity
	 */
	@SneakyThrows
	private void checkActivity() {
		// @SneakyThrows lets the checked Exception escape undeclared. The listener gets onError
		// first; loadAd and renderAds catch the exception, and loadAdDelayed passes it on to the
		// constructor's catch.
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
			if (this.adNative != null) {
				if (isReport) AdReport.reportRequest(activity, 2, 12, this.codeId);
				// NativeLoadListener receives the result later and hands it to renderAds.
				adNative.loadNativeAd(buildAdSlot(), new NativeLoadListener());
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
		// The dialog must be built on the UI thread; when the activity is not running nothing is
		// shown.
		if (ActivityUtil.isRunning(this.activity)) this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				NativeInterstitialTT.this.showDialog();
			}
		});
	}
	
	class NativeLoadListener implements TTAdNative.NativeAdListener {

		@Override
		public void onError(int code, String msg) {
			AdLog.error("ad","adinterstitialTT.onNoAD无原生自渲染。", new Exception(code+msg));
			if (isReport) AdReport.reportError(activity, 2, 12, codeId, msg);
			// The listener error is posted through a Handler on the thread running this callback,
			// which therefore needs a Looper.
			new Handler().post(new Runnable() {
				@Override
				public void run () {
					if (listener != null) listener.onError(new ADError(code, msg));
				}
			});
		}

		@Override
		public void onNativeAdLoad(List<TTNativeAd> ttNativeAds) {
			// A null or empty list is reported as error -1 through the same path as an SDK error.
			if (ttNativeAds == null || ttNativeAds.isEmpty()) {
				onError(-1, "无原生自渲染");
				return;
			}
			renderAds(ttNativeAds);
		}

		
	}
	
	class CloseClickListener implements View.OnClickListener {
		private ViewGroup container;
		
		private CloseClickListener (ViewGroup container) {
			this.container = container;
		}
		
		@Override
		public void onClick (View v) {
			// The listener hears of the close first; then releaseView dismisses the dialog,
			// retrying once if the first attempt throws.
			if (listener != null) listener.onClose();
				try {
					NativeInterstitialTT.this.releaseView();
				} catch (Exception e1) {
					AdLog.error("ad","adnativecustomTT.closedClick", e1);
					try {
						NativeInterstitialTT.this.releaseView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	class DownloadListener implements TTAppDownloadListener {
		
		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			// Only the first active callback shows the start toast. Failed, finished, paused or
			// idle resets the flag, so a later resume toasts again.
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
