/*
 * Requests template-rendered native ads from TTAdSdk and shows them inside a view container, each
 * with an optional close button. Either constructor stores the size and flags, picks or builds the
 * container, and, when the stored-preference check passes, creates the TTAdNative and posts a load
 * 100 ms later. loadAd builds an AdSlot from the requested size, and AdLoadListener hands the
 * returned ads to addAds, which replaces the shared ads list, renders each ad and adds each
 * rendered view as it arrives. The ads list, the container and the downloading flag are shared by
 * the callbacks, the close handler and destroy, and isReport gates every AdReport call.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class TTNativeCustomAd extends ANativeCustom {
    /**
     * Holds the ads currently on screen: addAds refills it, CloseClickListener removes entries one
     * by one, and destroyAds destroys and empties it.
     */
    private List<TTNativeExpressAd> ads = new ArrayList<>();
    /**
     * Constructors clamp this to at least 1, but loadAd overwrites it with whatever count it is
     * given.
     */
    private int adCount = 1;
    /**
     * Stays empty until setup copies the slot's position code; both the AdSlot and every report
     * use it.
     */
    private String adCodeId = "";
    /**
     * Created only when the constructor's preference check passes; while it is null, loadAd sends
     * no request and no callback follows.
     */
    private TTAdNative adNative;
    /**
     * One flag for the whole instance, set and cleared by DownloadListener and read by click
     * handling, so one ad's active download affects clicks on any download-type ad.
     */
    private boolean downloading = false;


    /**
     * 自渲染广告
     *
     * @param activity        上下文
     * @param adWidth         广告宽度
     * @param adHeight        广告高度
     * @param adLeftMargin    广告左偏移
     * @param adTopMargin     广告顶偏移
     * @param autoShow        是否自动显示广告
     * @param canClosed       是否可以关闭
     * @param adCount         加载数量
     * @param target          动作
     * @param adNativeCustomListener 回调
     * @param slot            广告位
     */
    @Deprecated
    public TTNativeCustomAd(Activity activity,
                            int adWidth,
                            int adHeight,
                            int adLeftMargin,
                            int adTopMargin,
                            boolean autoShow,
                            boolean canClosed,
                            int adCount,
                            String target,
                            ADNativeCustomListener adNativeCustomListener,
                            AdConfig slot){

        // Clears views and ads before any field is assigned; a failure here is only printed and
        // construction continues.
        try{
            destroy();
        }catch (Exception e){
            e.printStackTrace();
        }

        this.slot = slot;
        width    = adWidth;
        height   = adHeight;
        leftMargin = adLeftMargin;
        topMargin   = adTopMargin;
        this.activity   = activity;
        this.autoShow   = autoShow;
        // Non-positive counts fall back to one: 0 or -3 becomes 1, while 5 stays 5.
        this.adCount    = adCount <= 0 ? 1 : adCount;
        this.canClosed  = canClosed;
        listener = adNativeCustomListener;
        this.target  = target;
        isReport = ADShow.isRt(activity);

        // Margins are given in dp and converted to pixels. isWindow marks the container as created
        // here, so destroy detaches it from its parent and addAds wraps the ads in a ScrollView.
        if (this.activity != null) {
            FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtil.dp2px(activity,adTopMargin);
            layoutParams.leftMargin = DensityUtil.dp2px(activity,adLeftMargin);
            layoutParams.gravity = Gravity.CENTER;

            container = new FrameLayout(activity);
            container.setBackgroundColor(Color.parseColor("#ffffff"));
            this.activity.addContentView(container,layoutParams);
            isWindow = true;
        }

        // Loading is set up unless all three hold: activity present, stored "APPID1" preference
        // empty, and listener present. Reaching the else branch therefore guarantees that listener
        // is non-null.
        if(!(activity!=null && ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1","")) && null!=listener)){
            isReport = ADShow.isRt(activity);

            adNative = TTAdSdk.getAdManager().createAdNative(activity);

            // setup can throw through checkPrecondition when activity or container is null, and
            // nothing in this constructor catches it.
            setup(container);
        }else {
            listener.onError(new ADError(-1,"网盟AppId空"));
        }
    }

    /**
     * 初始化广告
     *
     * @param activity              活动
     * @param adWidth               广告宽度
     * @param adHeight              广告高度
     * @param container             广告位容器
     * @param autoShow              广告自动显示
     * @param canClosed             广告可关闭
     * @param adCount               广告加载数量
     * @param target                目标标识
     * @param adNativeCustomListener 自渲染广告监听
     * @param slot                  广告位
     */
    public TTNativeCustomAd(Activity activity,
                            int adWidth,
                            int adHeight,
                            ViewGroup container,
                            boolean autoShow,
                            boolean canClosed,
                            int adCount,
                            String target,
                            ADNativeCustomListener adNativeCustomListener,
                            AdConfig slot){
        // Same flow as the other constructor, except the caller supplies the container, no margins
        // are applied, and isWindow is left as it is.
        try{
            destroy();
        }catch (Exception e){
            AdLog.error("ad","initNativeCustomTT.destory",e);
        }

        this.slot = slot;
        width    = adWidth;
        height   = adHeight;
        this.activity   = activity;
        this.autoShow   = autoShow;
        this.container  = container;
        this.adCount    = adCount <= 0 ? 1 : adCount;
        this.canClosed  = canClosed;
        this.listener   = adNativeCustomListener;
        this.target     = target;

        isReport = ADShow.isRt(activity);

        if(!(activity!=null && ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1","")) && null!=listener)){
            isReport = ADShow.isRt(activity);
            adNative = TTAdSdk.getAdManager().createAdNative(activity);
            setup(container);
        }else {
            listener.onError(new ADError(-1,"网盟AppId空"));
        }
    }

    /**
     * Converts the stored width and height into pixel sizes for the request. For example, width
     * MATCH_PARENT gives the full screen width. WRAP_CONTENT or 0 gives the screen width minus 100
     * px. Otherwise the value is treated as dp, so 300 at density 2 gives 600 px.
     */
    private AdSlot buildAdSlot(){
        int expressWidth;
        int expressHeight;
        int imageWidth;
        int imageHeight;

        if(activity!=null){
            if (width == LayoutParams.MATCH_PARENT) {
                expressWidth = ScreenUtil.getScreenWidth(activity);
            }else if(width == LayoutParams.WRAP_CONTENT ||width == 0){
                expressWidth =  ScreenUtil.getScreenWidth(activity) - 100;
            }else {
                expressWidth = DensityUtil.dp2px(activity,width);
            }

            if(height == LayoutParams.MATCH_PARENT){
                expressHeight = ScreenUtil.getScreenHeight(activity);
                imageHeight = expressHeight;
            }else if(height == LayoutParams.WRAP_CONTENT||height == 0){
                expressHeight = 0;
                imageHeight = 600;
            }else {
                imageHeight = expressHeight = DensityUtil.dp2px(activity,height);
            }

            imageWidth = expressWidth;
        }else {
            expressWidth = 600;
            expressHeight = 600;
            imageWidth = 600;
            imageHeight = 600;
        }


        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(adCount);

        /**
         * 设置期望的模板广告大小,单位dp
         */
        builder.setExpressViewAcceptedSize(DensityUtil.px2dp(activity,imageWidth), DensityUtil.px2dp(activity,expressHeight));


        // 广告ID
        builder.setCodeId(adCodeId);

        return  builder.build();
    }

    /**
     * 广告初始化
     */
    private void setup(ViewGroup container){


        // The position code must be copied before loading, because buildAdSlot and the reports
        // read adCodeId.
        adCodeId = slot.getPositionCode();

        scheduleLoad(container);

    }

    /**
     * 添加广告
     * @param ads 可添加的广告数据
     */
    private synchronized void addAds(final List<TTNativeExpressAd> ads){
        // Any previously loaded ads are destroyed first, so each successful load replaces the
        // earlier batch rather than adding to it.
        destroyAds();
        try{
            // If activity or container is missing, checkPrecondition notifies the listener and
            // throws; the outer catch only logs it.
            checkPrecondition();

            if(container!=null){
                if(autoShow){
                    container.setVisibility(View.VISIBLE);
                }
            }
            if(container!=null
                    &&container.getChildCount()>0){
                container.removeAllViews();
            }
            // When the field is null the incoming list itself is kept; otherwise its contents are
            // copied into the existing list.
            if(this.ads == null){
                this.ads = ads;
            }else {
                this.ads.clear();
                this.ads.addAll(ads);
            }
            if(isReport) AdReport.reportLoaded(activity, 2, 13, adCodeId);
            if(null!=container){
                final LinearLayout adContainer = new LinearLayout(activity);
                adContainer.setOrientation(LinearLayout.VERTICAL);
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                LayoutParams adContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                ScrollView scrollView;
                // A container built by the first constructor scrolls, so several stacked ads stay
                // reachable; a caller's container receives the vertical layout directly.
                if(isWindow){
                    scrollView = new ScrollView(activity);
                    container.addView(scrollView);
                    scrollView.addView(adContainer,adContainerLp);
                }else {
                    container.addView(adContainer,adContainerLp);
                }
                // Every ad gets an interaction listener, is rendered, and gets a download listener
                // when it is a download-type ad. With autoShow on, setVisible runs once per ad, so
                // three ads report a show three times.
                for(final TTNativeExpressAd ad: ads){
                    ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            // A download-type ad clicked while a download is already active only
                            // shows a toast; the click itself is reported for every click.
                            if(ad!=null
                                    &&ad.getInteractionType()== TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                                if(downloading){
                                    ActivityUtil.showToast(activity,"正在努力下载，请稍候");
                                }
                            }
                            if(null!=ad){
                                if(isReport) AdReport.reportClick(activity,2,13,adCodeId);
                            }
                        }
                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // The rendered view is wrapped in its own FrameLayout so that the
                            // close button can sit over its top-right corner. The same wrapper is
                            // what CloseClickListener later removes.
                            FrameLayout frameLayout = new FrameLayout(activity);
                            frameLayout.addView(view,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                            if (canClosed) {
                                addCloseButton(frameLayout).setOnClickListener(new CloseClickListener(frameLayout, ad));
                            }
                            ViewGroup.LayoutParams layoutParams = buildLayoutParams();
                            if(adContainer == null){
                                TTNativeCustomAd.this.container.addView(frameLayout,layoutParams);
                            }else {
                                adContainer.addView(frameLayout,layoutParams);
                            }
                            view.setBackgroundResource(android.R.color.white);
                        }

                        @Override
                        public void onAdDismiss() {
                        }
                    });
                    // The interaction listener is attached before render() so that render results
                    // reach onRenderSuccess.
                    ad.render();
                    switch (ad.getInteractionType()){
                        case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:{
                            ad.setDownloadListener(new DownloadListener());
                        }break;
                        default:{}
                    }
                    if(autoShow){
                        setVisible(true);
                    }
                }

                // onSuccess fires once per batch, right after render() has been called on each ad,
                // without waiting for any render callback.
                if(null!=this.listener&&adNative!=null){
                    this.listener.onSuccess();
                }
            }else {
                // Without a container the listener gets an error and the instance is torn down.
                if(null!=this.listener&&adNative!=null){
                    this.listener.onError(new ADError(-1,"广告容器为null"));
                }

                try {
                    destroy();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            AdLog.error("ad","addAd",e);
        }
    }

    /**
     * Starts from MATCH_PARENT by WRAP_CONTENT; a size of 0 keeps these defaults. For example,
     * width 0 stays MATCH_PARENT, and height 250 at density 3 becomes 750 px. This differs from
     * buildAdSlot, where a width of 0 means the screen width minus 100 px.
     */
    private ViewGroup.LayoutParams buildLayoutParams(){
        ViewGroup.LayoutParams layoutParams;
        layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        if(width == LayoutParams.MATCH_PARENT){
            layoutParams.width = LayoutParams.MATCH_PARENT;
        }else if(width == LayoutParams.WRAP_CONTENT){
            layoutParams.width = LayoutParams.WRAP_CONTENT;
        }else if(width>0){
            layoutParams.width = DensityUtil.dp2px(activity,width);
        }


        if(height == LayoutParams.MATCH_PARENT){
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }else if(height == LayoutParams.WRAP_CONTENT){
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }else if(height>0){
            layoutParams.height = DensityUtil.dp2px(activity,height);
        }

       return layoutParams;
    }

    private void scheduleLoad(ViewGroup container){
        // Here a failed check is not caught, so the exception reaches the constructor's caller.
        checkPrecondition();

        // The load is posted to the container's message queue after 100 ms and uses adCount as it
        // stands when it runs.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(adCount);
            }
        },100);
    }

    /**
     * Builds a 30 dp round button with a white cross, pins it 2 dp from the top-right corner of
     * the given ad wrapper, and returns it so that the caller can attach the close handler.
     */
    private TextView addCloseButton(ViewGroup container){
        TextView closeButton = new TextView(activity);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        closeButton.setText("╳");
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor("#4D000000"));
        shape.setCornerRadius(DensityUtil.dp2px(activity,15.0F));
        // setBackground exists only from API 16; older versions use the deprecated setter.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            closeButton.setBackground(shape);
        }else{
            closeButton.setBackgroundDrawable(shape);
        }

        int size = DensityUtil.dp2px(activity,30.0F);
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(size,size);
        closeButtonLayoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        closeButtonLayoutParams.topMargin = DensityUtil.dp2px(activity,2.0F);
        closeButtonLayoutParams.rightMargin = DensityUtil.dp2px(activity,2.0F);
        container.addView(closeButton,closeButtonLayoutParams);

        return closeButton;
    }

    /**
     * 销毁广告
     */
    private synchronized void destroyAds(){
        // Calls destroy on each non-null ad and then empties the list, so later calls find nothing
        // left to destroy.
        if(ads!=null){
            try {
                for(TTNativeExpressAd ad:ads){
                    if(ad!=null){
                        ad.destroy();
                    }
                }
                ads.clear();
            }catch (Exception e){
                AdLog.error("ad","destroy",e);
            }
        }
    }

    /**
     * 检查Activity和容器，不满足时回调错误并抛出异常
     */
    @SneakyThrows
    private void checkPrecondition(){
        // @SneakyThrows lets this throw a checked Exception without declaring it. The listener
        // hears of the failure before the throw, and loadAd and addAds catch and log the
        // exception.
        if(activity == null){
            Exception exception = new Exception("Activity不能为null");
            if(null!=listener){
                listener.onError(new ADError(-1,"Activity不能为null"));
            }

            AdLog.error("ad","adnativecustomTT.precondition",exception);

            throw exception;
        }if(container == null){
            Exception exception = new Exception("广告容器不能为null");
            if(null!=listener){
                listener.onError(new ADError(-1,"广告位置容器不能为null"));
            }

            AdLog.error("ad","adnativecustomTT.precondition", exception);

            throw exception;
        }
    }

    /**
     * 删除广告，清空广告容器，销毁广告占用资源
     */
    @Override
    public void destroy(){
        // The finally block ensures the ads are destroyed even when removing views throws. Only a
        // container created by the first constructor is detached from its parent.
        try {
            if(this.container!=null){
                container.removeAllViews();
                if(isWindow){
                    ViewGroup parent = (ViewGroup)container.getParent();
                    if(null!=parent){
                        parent.removeView(container);
                    }
                }
            }
        }catch (Exception e){
            AdLog.error("ad","destory",e);
        }finally {
            destroyAds();
        }
    }

    /**
     * 加载广告
     * @param loadCount 加载数量
     */
    @Override
    public void loadAd(final int loadCount){
        // Without autoShow the container is hidden before requesting, so results stay invisible
        // until setVisible(true) is called.
        if(!autoShow){
            setVisible(false);
        }
        // The given count replaces the stored one before the slot is built, so it decides how many
        // ads are requested.
        adCount = loadCount;
        try {
            checkPrecondition();

            if(null!=adNative){
                // The request is reported before loading, and the result arrives in
                // AdLoadListener.
                if(isReport) AdReport.reportRequest(activity, 2, 13, adCodeId);
                adNative.loadNativeExpressAd(buildAdSlot(), new AdLoadListener());
            }

        }catch (Exception e){
            AdLog.error("ad","NativeCustomTT.loadAd",e);
        }
    }

    /**
     * 设置广告位状态
     * @param isVisible 是否可见
     */
    @Override
    public void setVisible(boolean isVisible){
        // Visible means VISIBLE and hidden means GONE, so a hidden container takes no layout
        // space; only making it visible is reported as a show.
        if(container!=null){
            container.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if(isVisible){
                if(isReport)AdReport.reportShow(activity,2,13,adCodeId);
            }
        }
    }

    class AdLoadListener implements TTAdNative.NativeExpressAdListener{

        @Override
        public void onError(int errCode, String msg) {
            // The error code and message are joined without a separator into the logged exception
            // text.
            AdLog.error("ad","adnativecustomExpTT.onADError",new Exception(errCode+msg));
            if(isReport) AdReport.reportError(activity, 2, 13, adCodeId,msg);
            if(null!=listener){
                listener.onError(new ADError(errCode,msg));
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // Each successful load replaces whatever is shown with the new batch.
            addAds(ads);
        }
    }

    class DownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Only the first progress callback of a download shows a toast, because later calls
            // see the flag already set.
            if(!downloading){
                downloading = true;
                ActivityUtil.showToast(activity,"下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载完成");
            downloading = false;
        }

        @Override
        public void onIdle() {
            // Paused, failed, finished and idle states all clear the flag, so clicks no longer
            // show the wait toast.
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }

    /**
     * Closes one ad: container here is that ad's FrameLayout wrapper, not the outer container.
     */
    class CloseClickListener implements View.OnClickListener{

        private ViewGroup container;
        private TTNativeExpressAd ad;

        private boolean closed;

        private CloseClickListener(ViewGroup container, TTNativeExpressAd ad){
            this.container = container;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            try{
                if(container!=null
                        &&TTNativeCustomAd.this.ads!=null){
                    ViewGroup parent;
                    if(ad!=null){
                        if(listener!=null){
                            // The listener receives the ad's index before removal; an ad no longer
                            // in the list yields -1.
                            listener.onClose(ads.indexOf(ad),container);
                        }
                        if(ads.remove(ad)){
                            // Closing the last remaining ad tears down the whole instance;
                            // otherwise only this ad's wrapper is removed from its parent.
                            if(ads.size()==0){
                                destroy();
                            }else{
                                parent = (ViewGroup)container.getParent();
                                if(parent.getChildCount()>0){
                                    parent.removeView(container);
                                }else {
                                    destroy();
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                AdLog.error("ad","adnativecustomTT.closedClick",e);
                // On any failure the whole instance is destroyed, so a broken close never leaves a
                // half-removed ad on screen.
                try {
                    destroy();
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }

        }
    }
}
