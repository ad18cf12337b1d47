package com.calvoria.ij.h;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ads.report.AdManager;
import com.calvoria.ij.banner.BannerAd;
import com.calvoria.ij.banner.BannerTTAd;
import com.calvoria.ij.banner.ExpressBannerAd;
import com.calvoria.ij.banner.ExpressInterstitial;
import com.calvoria.ij.banner.FadInterstitial;
import com.calvoria.ij.banner.InteractionInterstitialTT;
import com.calvoria.ij.banner.InterstitialAd;
import com.calvoria.ij.banner.InterstitialTTAd;
import com.calvoria.ij.banner.NativeBannerAd;
import com.calvoria.ij.banner.NativeBannerAd2;
import com.calvoria.ij.banner.NativeAdTT;
import com.calvoria.ij.banner.NativeCustomAdapterType1;
import com.calvoria.ij.banner.NativeCustomAdapterType4;
import com.calvoria.ij.banner.NativeInterstitialAd;
import com.calvoria.ij.banner.NativeInterstitialTT;
import com.calvoria.ij.banner.RewardAd;
import com.calvoria.ij.banner.RewardAdapterType1;
import com.calvoria.ij.banner.RewardNativeAdapterType1;
import com.calvoria.ij.banner.RewardNativeAdapterType1Platform4;
import com.calvoria.ij.banner.RewardVideoNative;
import com.calvoria.ij.banner.FullScreenVideoNative;
import com.calvoria.ij.banner.SplashAd;
import com.calvoria.ij.banner.SplashAd2;
import com.calvoria.ij.banner.SplashAdFad;
import com.calvoria.ij.banner.SplashAdQq;
import com.calvoria.ij.banner.TTNativeCustomAd;
import com.calvoria.ij.banner.TTNativeSplashLoader;
import com.calvoria.ij.banner.TTSplashLoader;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.net.HttpCallback;
import com.calvoria.ij.net.HttpMethod;
import com.calvoria.ij.net.HttpRequest;
import com.calvoria.ij.net.HttpResponse;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.CryptoUtil;
import com.calvoria.ij.util.DensityUtil;
import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADSDK;
import com.qq.e.ads.cfg.MultiProcessFlag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADShow {

    /**
     * Reported to the server as SDK_version in the device info posted by init.
     */
    public static final String VERSION = "1.3.2";

    public static final String TAG = "ad";

    private static boolean debugMode = false;

    /**
     * -1 means no config has been fetched in this process, so isRt falls back to the stored
     * AD_IsTotal value; fetchAdConfig sets it to the server's IsTotal, or to 0 when that field is
     * absent.
     */
    private static int adTotalFlag = -1;

    /**
     * 是否开启广告
     */
    private static boolean adEnabled = true;

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static ADShow instance = new ADShow();

    /**
     * Shared by every ad object. It is filled by savePositionJson after a successful fetch, or
     * lazily from the encrypted "gdt_tt_" preference by loadCachedPositions. It is reset to null
     * when the server disables ads.
     */
    private static AdManager positionCache = null;

    /**
     * Part of the cache key. loadCachedPositions and saveEncryptedPositions both derive the key
     * from appId + MediumCode.hashCode(), so changing this after positions are cached makes the
     * cache undecryptable.
     */
    public static String MediumCode = "";// 联盟编码


    private static String appId = "";// 联盟appId

    private static String appIdSecondary = "";// 联盟appId备用

    /**
     * Only set when the server config has Iscopy == 1. While null, copyTextToClipboard does
     * nothing.
     */
    private static String copyText = null;

    /**
     * Backing map for wRNM / gRNM / rRNM. It is a plain HashMap with no synchronization.
     */
    private Map extraValues = new HashMap();

    // 私有构造方法
    private ADShow() {
    }

    /**
     * 从默认SharedPreferences读取字符串值
     *
     * @return String
     */
    private String getStringPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }


    /**
     * 将配置的文本复制到剪贴板
     *
     * @param context
     */
    private static void copyTextToClipboard(Context context) {
        // Null means the server never asked for clipboard content, so the clipboard is left
        // untouched.
        if (copyText == null)
            return;
        // Any failure from the clipboard service is logged and swallowed, so init continues
        // regardless.
        try {
            ClipboardManager cmb =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("OcrText", copyText);
            cmb.setPrimaryClip(clip);
            AdLog.debug(TAG, "set clip content:" + copyText);
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.error(TAG, "set clip content error", e);
        }
    }

    private static void saveNativeVersion(Context context, float version) {
        // Stored under GDTNATIVE_V. The getNativeVersion readers fall back to 1.0f when this was
        // never written, so init must run first for them to see 2.0f.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("GDTNATIVE_V", version)
                .commit();
    }

    /**
     * 初始化网盟SDK
     *
     * @param context
     * @param isMultiProcess
     */
    private static void initTtSdk(Context context, boolean isMultiProcess) {
        // appIdSecondary is only filled by fetchAdConfig, so the TT SDK is skipped when that fetch
        // failed or the server sent no AppID1.
        if (ActivityUtil.isEmpty(appIdSecondary)) {
            AdLog.info(TAG, "网盟appId空");
            return;
        }
        // directDownloadNetworkType and the other builder values are passed straight to the TT
        // SDK. isMultiProcess must match MultiProcessFlag, which is why setMultiProcess calls this
        // again.
        TTAdConfig config = new TTAdConfig.Builder().appId(appIdSecondary).useTextureView(true)
                .appName("APP").titleBarTheme(1).allowShowNotify(false)
                .allowShowPageWhenScreenLock(false).debug(debugMode)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, 5, TTAdConstant.NETWORK_STATE_3G)
                .supportMultiProcess(isMultiProcess).build();

        // The application context is used so the SDK does not hold on to the caller's Activity.
        TTAdSdk.init(context.getApplicationContext(), config);
    }


    /**
     * 检查广告服务是否开启，未开启时回调错误；无监听时抛出异常
     *
     * @param listener
     * @return
     */
    private boolean checkEnabled(ADListener listener) {
        // With ads disabled, a caller that passed a listener gets error -9999. A caller without a
        // listener gets an exception instead, so a disabled service is never silent.
        if (!adEnabled) {
            if (listener == null) {
                // throwUnchecked always throws; the "throw" here only satisfies the compiler's
                // flow analysis.
                throw throwUnchecked(new Exception("未开启广告服务"));
            } else {
                listener.onError(new ADError(-9999, "未开启广告服务"));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查广告服务是否开启，未开启时回调错误；无监听时抛出异常
     *
     * @param listener
     * @return
     */
    private boolean checkEnabled(ADNativeCustomListener listener) {
        if (!adEnabled) {
            if (listener == null) {
                throw throwUnchecked(new Exception("未开启广告服务"));
            } else {
                listener.onError(new ADError(-9999, "未开启广告服务"));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查广告服务是否开启，未开启时回调错误；无监听时抛出异常
     *
     * @param listener
     * @return
     */
    private boolean checkEnabled(ADRewardListener listener) {
        if (!adEnabled) {
            if (listener == null) {
                throw throwUnchecked(new Exception("未开启广告服务"));
            } else {
                listener.onError(new ADError(-9999, "未开启广告服务"));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查广告服务是否开启，未开启时回调错误；无监听时抛出异常
     *
     * @param listener
     * @return
     */
    private boolean checkEnabled(ADSplashListener listener) {
        if (!adEnabled) {
            if (listener == null) {
                throw throwUnchecked(new Exception("未开启广告服务"));
            } else {
                listener.onError(new ADError(-9999, "未开启广告服务"));
            }
            return false;
        }
        return true;
    }

    /**
     * 抛出受检异常而无需声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked Exception can escape a
        // method that does not declare it.
        throw (T) thrown;
    }

    private static void initFadSdk(Context context) {
        // The appId is passed as empty here. The FAD SDK is identified only by the media code and
        // the device serial number.
        FADConfig fadConfig =
                new FADConfig.Builder(context.getApplicationContext()).appId("").debug(debugMode)
                        .mediaCode(MediumCode).serialNo(DensityUtil.getSerialNo()).build();
        FADSDK.init(context.getApplicationContext(), fadConfig);
    }

    /**
     * 联网获取当前广告配置
     *
     * @param context
     */
    private synchronized static void fetchAdConfig(Context context) {
        // Without a media code there is nothing to query, so the previous enabled state and app
        // IDs are kept.
        if (MediumCode == null || MediumCode.length() <= 0)
            return;
        // checkADEnabled blocks the calling thread until the HTTP request finishes, and this
        // method is synchronized. A call from the main thread therefore stalls the UI for the full
        // request.
        HttpResponse response = new MService().checkADEnabled(MediumCode);
        if (response != null && response.getCode() == 200) {
            // Disabling first means any 200 response that lacks Enabled=true turns ads off. This
            // includes a body that fails to parse, since the JSONException is caught after this
            // assignment.
            adEnabled = false;
            String body = response.getResponseBody();
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                JSONObject obj = new JSONObject(body);
                if (obj.has("Enabled") && obj.getBoolean("Enabled")) {
                    adEnabled = true;
                    // Every ID is written to or removed from the preferences so a later process
                    // start sees the same state even if its own fetch fails.
                    if (obj.has("AppID")) {
                        appId = obj.getString("AppID");
                        prefs.edit().putString("APPID", appId).commit();
                    } else
                        prefs.edit().remove("APPID").commit();
                    if (obj.has("AppID1")) {
                        appIdSecondary = obj.getString("AppID1");
                        prefs.edit().putString("APPID1", appIdSecondary).commit();
                    } else
                        prefs.edit().remove("APPID1").commit();
                    // A missing IsTotal is stored as 0 in memory but removed from the preferences.
                    // isRt then returns false either way.
                    if (obj.has("IsTotal")) {
                        adTotalFlag = obj.getInt("IsTotal");
                        prefs.edit().putInt("AD_IsTotal", obj.getInt("IsTotal")).commit();
                    } else {
                        adTotalFlag = 0;
                        prefs.edit().remove("AD_IsTotal").commit();
                    }

                    // 请求id
                    HttpResponse positionJson = new MService().loadPositionID(MediumCode);
                    if (positionJson != null && positionJson.getCode() == 200) {
                        new MService().savePositionJson(positionJson.getResponseBody(), context);
                    } else {
                        AdLog.error(TAG, "loadPositionID,接口调用失败",
                                new Exception(positionJson == null ? "接口调用失败" : positionJson.getMessage()));
                    }
                }
                // The copy text is read whether or not ads are enabled. A config without Iscopy ==
                // 1 keeps any copyText from an earlier fetch.
                if (obj.has("Iscopy") && 1 == obj.optInt("Iscopy")) {
                    copyText = obj.optString("Copycontent", null);
                }
                // Clearing "gdt_tt_" and both app IDs together stops loadCachedPositions from
                // rebuilding a cache once the server has disabled ads.
                if (!adEnabled) {
                    appId = "";
                    appIdSecondary = "";
                    positionCache = null;
                    AdLog.info(TAG, "不允许开启AD[" + MediumCode + "]");
                    prefs.edit().remove("gdt_tt_").remove("APPID").remove("APPID1").commit();
                }
            } catch (JSONException jsone) {
                AdLog.error(TAG, "判断是否开启广告失败[" + MediumCode + "]", jsone);
            }
        }
    }


    /**
     * 从assets/gdtucfg读取联盟编码
     *
     * @param context
     * @return
     */
    private static String readMediumCodeFromAssets(Context context) {
        // Always returns a string, never null: any read or parse failure yields "" and is logged.
        String mediumId = null;
        try {
            InputStream is = context.getAssets().open("gdtucfg");
            // available() is used as the full asset size, and a single read() fills the buffer.
            // This relies on the asset stream reporting its whole length at once.
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            String config = new String(buffer, "utf-8");
            if (config != null && config.length() != 0) {
                JSONObject obj = new JSONObject(config);
                if (obj.has("gdt_m_c")) {
                    // Only the gdt_m_c key is read from the gdtucfg asset.
                    mediumId = obj.getString("gdt_m_c");
                } else
                    AdLog.error(TAG, "未配置mediaCode", new Exception("gdtucfg"));
            } else
                AdLog.error(TAG, "未获取mediaCode", new Exception("gdtucfg"));
        } catch (Exception e) {
            AdLog.error(TAG, "获取mediaCode失败：", e);
        }
        return mediumId == null ? "" : mediumId;
    }

    /**
     * 从缓存中读取广告位列表
     *
     * @param context
     * @return AdManager
     */
    private synchronized AdManager loadCachedPositions(Context context) {
        // Falls back to the persisted appId and media code so the cache can be decrypted before
        // fetchAdConfig has run in this process.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (TextUtils.isEmpty(appId))
            appId = prefs.getString("APPID", "");
        if (TextUtils.isEmpty(MediumCode))
            MediumCode = prefs.getString("AD_MediumCode", "");
        String body = prefs.getString("gdt_tt_", "");
        try {
            // The key must match saveEncryptedPositions. For example, appId "abc" and a MediumCode
            // hash of 42 give the key "abc42".
            body = CryptoUtil.decrypt(body, appId + MediumCode.hashCode());
            JSONArray positions = new JSONArray(body);
            // An empty array is treated like a decryption failure: the method returns null so
            // callers keep reloading.
            if (positions != null && positions.length() > 0) {
                return new AdManager(positions);
            }
        } catch (Exception e) {
            AdLog.error(TAG, "cache,解析body[" + body + "]失败", e);
        }
        return null;
    }

    /**
     * 获取 ADShow 单例
     *
     * @return ADShow
     */
    public static ADShow getInstance() {
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param context
     */
    public static void init(Context context) {
        // Reads the media code from the gdtucfg asset. An unreadable asset yields "", and
        // fetchAdConfig then skips the network.
        String mediaCode = readMediumCodeFromAssets(context);// 普通方式获取联盟编码
        init(mediaCode, context);
    }



    /**
     * 初始化SDK
     *
     * @param mediumCode 联盟code
     * @param context
     */
    public static void init(String mediumCode, Context context) {
        // The code is persisted before the fetch so loadCachedPositions can recover it in later
        // processes.
        MediumCode = mediumCode;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("AD_MediumCode", MediumCode).commit();
        // 获取广告服务配置
        fetchAdConfig(context);
        initTtSdk(context, false);
        initFadSdk(context);
        if (isDebug() && !adEnabled) {
            try {
                // The toast is shown only in debug mode, and any failure is swallowed so init
                // never fails on it.
                Toast.makeText(context, "未开启广告服务", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
        // 缓存原生广告版本
        saveNativeVersion(context, 2.0f);
        copyTextToClipboard(context);


        ApiService service = ApiService.getInstance();
        // Device info is posted asynchronously. The callback only logs, so init does not wait for
        // it.
        JSONObject jObjDevice = DensityUtil.getDeviceInfo(context);
        try {
            jObjDevice.put("MediumCode", MediumCode);
            jObjDevice.put("PackageName", context.getPackageName());
            jObjDevice.put("SDK_version", ADShow.VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.postDevice(jObjDevice.toString(), new HttpCallback() {

            @Override
            public void onComplete(HttpResponse response) {
                AdLog.info(TAG, "onComplete/response:" + response.getResponseBody());
            }

            @Override
            public void onError(Throwable e) {
                AdLog.error(TAG, "postDeviceInfo", e);
            }
        });

    }

    /**
     * 判断是否调试模式
     *
     * @return
     */
    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * 是否多进程
     *
     * @return
     */
    public static boolean isMultiProcess() {
        return MultiProcessFlag.isMultiProcess();
    }

    /**
     * 是否全部覆盖
     *
     * @return
     */
    public static boolean isRt(Context context) {
        // Stored preferences are consulted only while no fetch has set adTotalFlag in this
        // process.
        if (context != null && adTotalFlag == -1) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (prefs.contains("AD_IsTotal")) {
                int totalFlag = prefs.getInt("AD_IsTotal", 0);
                Log.d("IsTotal", totalFlag + "");
                return (1 == totalFlag);
            }
        }
        return adTotalFlag == 1;
    }

    /**
     * 设置调试模式
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        ADShow.debugMode = debug;
    }

    /**
     * 设置是否多进程
     *
     * @param isMultiProcess
     */
    public static void setMultiProcess(Context context, boolean isMultiProcess) {
        // The TT SDK is initialized again so its multi-process setting matches the flag.
        MultiProcessFlag.setMultiProcess(isMultiProcess);
        // 网盟设置
        initTtSdk(context, isMultiProcess);
    }

    /**
     * 信息流广告，自渲染
     *
     * @param activity
     * @param width
     * @param height
     * @param leftMargin
     * @param topMargin
     * @param autoShow
     * @param canClosed
     * @param count
     * @param groupIndex 组别标识
     * @param listener
     * @return
     */
    public ADNativeCustom adNativeCustom(Activity activity, int width, int height, int leftMargin,
                                         int topMargin, boolean autoShow, boolean canClosed, int count, String groupIndex,
                                         ADNativeCustomListener listener) {
        // Every public ad factory returns null when ads are disabled and the listener is non-null.
        // With a null listener it throws instead (see checkEnabled).
        if (!checkEnabled(listener))
            return null;
        return new ADNativeCustom().loadNativeCustom(activity, width, height, leftMargin,
                topMargin, autoShow, canClosed, count, groupIndex, listener);
    }

    /**
     * 激励幕后视频广告
     *
     * @param activity
     * @param listener
     * @return
     */
    public ADRewardNative adPreVideo(Activity activity, ADRewardListener listener) {
        if (!checkEnabled(listener))
            return null;
        // "GroupIndex" is the default group used by every overload that has no groupIndex
        // parameter.
        return new ADRewardNative().loadReward(activity, "GroupIndex", listener);
    }

    /**
     * 激励幕后视频广告
     *
     * @param activity
     * @param listener
     * @return
     */
    public ADRewardNative adPreVideo(Activity activity, String groupIndex, ADRewardListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADRewardNative().loadReward(activity, groupIndex, listener);
    }

    /**
     * 显示banner广告，并指定其适配的窗口大小
     *
     * @param activity
     * @param bannerSize
     * @param listener
     * @return
     */
    public ADBanner addBanner(Activity activity, int bannerSize, boolean refresh,
                              ADListener listener) throws Exception {

        if (!checkEnabled(listener))
            return null;
        return new ADBanner().loadBanner(activity, bannerSize, refresh, "GroupIndex", listener);
    }

    /**
     * 自定义banner广告位，并指定其适配的窗口大小
     *
     * @param activity
     * @param bannerSize
     * @param listener
     * @return
     */
    public ADBanner addBanner(Activity activity, int bannerSize, boolean refresh, String groupIndex,
                              ADListener listener) throws Exception {
        if (!checkEnabled(listener))
            return null;
        return new ADBanner().loadBanner(activity, bannerSize, refresh, groupIndex, listener);
    }

    /**
     * 显示banner广告，布局作为容器装载
     *
     * @param activity
     * @param layout
     * @param listener
     * @return
     */
    public ADBanner addBanner(Activity activity, ViewGroup layout, boolean refresh,
                              ADListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADBanner().loadBanner(activity, layout, refresh, "GroupIndex", listener);
    }

    /**
     * 自定义banner广告位，布局作为容器装载
     *
     * @param activity
     * @param layout
     * @param listener
     * @return
     */
    public ADBanner addBanner(Activity activity, ViewGroup layout, boolean refresh,
                              String groupIndex, ADListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADBanner().loadBanner(activity, layout, refresh, groupIndex, listener);
    }

    /**
     * 显示banner广告
     *
     * @param activity
     * @param bannerPosition
     * @param height banner高度
     * @param listener
     * @return
     */
    public ADBanner addBanner(Activity activity, BannerPosition bannerPosition, int height,
                              boolean refresh, ADListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADBanner().loadBanner(activity, bannerPosition, height, refresh, "GroupIndex", listener);
    }

    /**
     * 自定义banner广告位
     *
     * @param activity
     * @param bannerPosition
     * @param height banner高度
     * @param listener
     * @return
     */
    public ADBanner addBanner(Activity activity, BannerPosition bannerPosition, int height,
                              boolean refresh, String groupIndex, ADListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADBanner().loadBanner(activity, bannerPosition, height, refresh, groupIndex, listener);
    }

    /**
     * 加载插屏广告
     *
     * @param activity
     * @param forcedInterstitial
     * @param listener
     * @return
     */
    public ADInterstitial addInterstitial(Activity activity, boolean forcedInterstitial,
                                          ADListener listener) {
        if (!checkEnabled(listener))
            return null;
        // forcedInterstitial becomes the adapter's closeable flag. It also decides whether the
        // first loadAd reuses the adapter built here (see loadInterstitial).
        return new ADInterstitial().loadInterstitial(activity, forcedInterstitial, "GroupIndex", listener);
    }

    /**
     * 加载插屏广告
     *
     * @param activity
     * @param forcedInterstitial
     * @param listener
     * @return
     */
    public ADInterstitial addInterstitial(Activity activity, boolean forcedInterstitial,
                                          String groupIndex, ADListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADInterstitial().loadInterstitial(activity, forcedInterstitial, groupIndex,
                listener);
    }

    /**
     * 信息流广告，布局作为容器装载
     *
     * @param activity
     * @param widthDp
     * @param heightDp
     * @param layout
     * @param autoShow
     * @param canClosed
     * @param count
     * @param groupIndex 组别标识
     * @param listener
     * @return
     */
    public ADNativeCustom addNativeCustom(Activity activity, int widthDp, int heightDp,
                                          ViewGroup layout, boolean autoShow, boolean canClosed, int count, String groupIndex,
                                          ADNativeCustomListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADNativeCustom().loadNativeCustom(activity, widthDp, heightDp, layout, autoShow,
                canClosed, count, groupIndex, listener);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity
     * @return
     */
    public ADReward addRewardVideo(Activity activity, ADRewardListener listener) {
        if (!checkEnabled(listener))
            return null;
        // With preload=true, the adapter built during creation is loaded by the first loadAd
        // instead of being rebuilt.
        return new ADReward().loadReward(activity, true, "GroupIndex", listener);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity
     * @return
     */
    public ADReward addRewardVideo(Activity activity, String groupIndex, ADRewardListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADReward().loadReward(activity, true, groupIndex, listener);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity
     * @param preload
     * @return
     */
    public ADReward addRewardVideo(Activity activity, boolean preload, ADRewardListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADReward().loadReward(activity, preload, "GroupIndex", listener);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity
     * @param preload
     * @return
     */
    public ADReward addRewardVideo(Activity activity, boolean preload, String groupIndex,
                                   ADRewardListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADReward().loadReward(activity, preload, groupIndex, listener);
    }

    /**
     * 显示开屏广告
     *
     * @param activity
     * @param adContainer 广告容器
     * @param skipView 跳过view
     * @param fetchTimeout
     * @param listener
     * @return
     */
    public ADSplash addSplash(Activity activity, ViewGroup adContainer, View skipView,
                              int fetchTimeout, ADSplashListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADSplash().loadSplash(activity, adContainer, skipView, fetchTimeout, listener);
    }

    /**
     * 显示开屏广告
     *
     * @param activity
     * @param adContainer 广告容器
     * @param skipView 跳过view
     * @param fetchTimeout
     * @param allowSwipe
     * @param listener
     * @return
     */
    public ADSplash addSplash(Activity activity, ViewGroup adContainer, View skipView,
                              int fetchTimeout, boolean allowSwipe, ADSplashListener listener) {
        if (!checkEnabled(listener))
            return null;
        return new ADSplash().loadSplash(activity, adContainer, skipView, fetchTimeout, allowSwipe,
                listener);
    }

    /**
     * 获取存放的参数
     *
     * @param name
     * @return Object
     */
    public Object gRNM(String name) {
        return extraValues.get(name);
    }

    /**
     * 获取App ID
     *
     * @param context
     * @param adtype
     * @param positionid
     * @param appType 1:APPID;2:APPID1
     * @return
     */
    public synchronized String getAppId(Context context, int adtype, String positionid, int appType) {
        // While ads are disabled, each call retries the blocking config fetch.
        if (!adEnabled)
            fetchAdConfig(context);// 若不允许开启AD，则重新获取配置
        // An empty cache is reloaded from the encrypted preferences on each call until it yields
        // positions.
        if (positionCache == null || positionCache.isEmpty()) {// 缓存为空
            positionCache = loadCachedPositions(context);
        }
        String appid = "";
        // appType 1 selects APPID and 2 selects APPID1. Any other value returns "" and logs an
        // error.
        if (appType == 1) {
            if (TextUtils.isEmpty(appId))
                appId =
                        PreferenceManager.getDefaultSharedPreferences(context).getString("APPID", "");
            appid = appId;
        }
        if (appType == 2) {
            if (TextUtils.isEmpty(appIdSecondary))
                appIdSecondary = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("APPID1", "");
            appid = appIdSecondary;
        }

        if (TextUtils.isEmpty(appid)) {
            AdLog.error(TAG, "广告ID空", new Exception(appType + " APP ID is null"));
        }
        return appid;
    }

    /**
     * 移除存放的参数
     *
     * @param name 参数key
     */
    public void rRNM(String name) {
        try {
            extraValues.remove(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Some adapters report an empty id from their constructor, and the fallback then stores the next
     * adapter before that constructor returns. Called as keepFallback(adapter, new ..., adapter): the
     * built adapter is kept only when the field still holds what it held before the build.
     */
    private static <T> T keepFallback(T before, T built, T now) {
        return now == before ? built : now;
    }

    /**
     * 存放参数
     *
     * @param name
     * @param value
     */
    public void wRNM(String name, Object value) {
        try {
            extraValues.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开屏广告
     */
    public class ADSplash {
        private ASplash splashAdapter;

        private Activity activity;

        private ViewGroup container;

        private View skipView;

        private int fetchTimeout;

        private boolean allowSkip;

        private ADSplashListener listener;

        private AdConfig initialPlatform, currentPlatform;

        private String groupIndex = "GroupIndex";

        /**
         * 存储监听结果，并在其中应用平台切换
         */
        private ADSplashListener innerListener = new ADSplashListener() {

            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null)
                    listener.onTick(millisUntilFinished);
            }

            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onError(ADError error) {
                // Once the Activity is no longer active, errors go straight to the caller without
                // trying another platform.
                if (ActivityUtil.isRunning(activity)) {
                    if (currentPlatform == null) {
                        if (listener != null)
                            listener.onError(error);
                    } else {
                        AdConfig current = currentPlatform;
                        try {
                            // The next platform comes from the cached order for this group. A null
                            // result ends the fallback.
                            currentPlatform = nextPlatform(current);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            AdLog.error(TAG, "calculate splash next:", e1);
                            if (listener != null)
                                listener.onError(error);
                            return;
                        }
                        if (debugMode) {
                            AdLog.debug(TAG, "splash exchange from [" + current + "] to [" + currentPlatform + "]");
                        }
                        try {

                            // Platforms are compared by toString. Reaching the initially chosen
                            // platform again stops the chain, so a group whose platforms all fail
                            // reports a single error instead of looping.
                            if (currentPlatform != null
                                    && !currentPlatform.toString().equals(initialPlatform.toString())) {
                                // Platform 1 uses SplashAd2 for position type 9 and SplashAdQq
                                // otherwise. Platform 2 chooses among three loaders by position
                                // type 9, 14 or other. Platform 4 has a single loader. Any other
                                // platform ends the chain with the original error.
                                if (currentPlatform.getAdPlatform() == 1) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));

                                    if (9 == currentPlatform.getPositionType()) {
                                        splashAdapter =
                                                new SplashAd2(activity, container, skipView, fetchTimeout, allowSkip,
                                                        groupIndex, innerListener, currentPlatform);
                                    } else {
                                        splashAdapter =
                                                new SplashAdQq(activity, container, skipView, fetchTimeout, allowSkip,
                                                        groupIndex, innerListener, currentPlatform);
                                    }

                                } else if (currentPlatform.getAdPlatform() == 2) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));
                                    if (9 == currentPlatform.getPositionType()) {
                                        splashAdapter =
                                                new TTNativeSplashLoader(activity, container, skipView, fetchTimeout,
                                                        allowSkip, groupIndex, innerListener, currentPlatform);
                                    } else if (14 == currentPlatform.getPositionType()) {
                                        splashAdapter =
                                                new SplashAd(activity, container, skipView, fetchTimeout, allowSkip,
                                                        groupIndex, innerListener, currentPlatform);
                                    } else {
                                        splashAdapter =
                                                new TTSplashLoader(activity, container, skipView, fetchTimeout, allowSkip,
                                                        groupIndex, innerListener, currentPlatform);
                                    }

                                } else if (currentPlatform.getAdPlatform() == 4) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));
                                    splashAdapter =
                                            new SplashAdFad(activity, container, skipView, fetchTimeout, allowSkip,
                                                    groupIndex, innerListener, currentPlatform);
                                } else {
                                    if (listener != null)
                                        listener.onError(error);
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
            }

            @Override
            public void onDismissed() {
                if (listener != null)
                    listener.onDismissed();
            }

            @Override
            public void onClicked() {
                Log.e("SplashActivity","1111");
                if (listener != null)
                    listener.onClicked();
            }
        };

        /**
         * Starting value of the splash rotation counter when none is stored.
         */
        private static final int DEFAULT_TIMES_COUNT = 1;// 展示次数默认值

        private ADSplash() {
        }

        /**
         * 选择有效的广告平台
         *
         * @param activity
         * @return
         */
        private AdConfig selectPlatform(Activity activity) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The counter is shared by all splash groups, unlike the per-group keys used by
            // reward-native and interstitial.
            int timesCount = prefs.getInt("ij_splash_times", DEFAULT_TIMES_COUNT);
            // The counter is reset before the post-increment so that incrementing it can never
            // overflow to a negative value.
            if (timesCount == Integer.MAX_VALUE)
                timesCount = DEFAULT_TIMES_COUNT;
            if (positionCache == null) {
                // 获取缓存平台列表
                positionCache = loadCachedPositions(activity);
            }
            AdConfig platform = null;
            if (positionCache != null && !positionCache.isEmpty()) {
                // Each call advances the counter by one. For example, a stored 5 selects with 5
                // and stores 6.
                platform = positionCache.getSplashAd(timesCount++, groupIndex);
            } else {// 缓存为空
                // With no cached positions the counter is left as it was and null is returned.
                // loadSplash then reports an unsupported platform.
                return platform;
            }
            AdLog.debug(TAG, "splash.platform=" + platform);
            prefs.edit().putInt("ij_splash_times", timesCount).commit();
            return platform;
        }


        private AdConfig nextPlatform(AdConfig current) {
            if (positionCache == null) {// 缓存为空
                positionCache = loadCachedPositions(activity);
            }
            return (positionCache == null ? null : positionCache.getSplashByOrder(groupIndex, current));
        }

        /**
         * 加载开屏
         *
         * @param activity
         * @param adContainer
         * @param skipView
         * @param fetchTimeout
         * @param listener
         */
        private ADSplash loadSplash(Activity activity, ViewGroup adContainer, View skipView,
                                    int fetchTimeout, ADSplashListener listener) {
            // The short overload always allows skipping.
            this.loadSplash(activity, adContainer, skipView, fetchTimeout, true, listener);
            return this;
        }

        private ADSplash loadSplash(Activity activity, ViewGroup adContainer, View skipView,
                                    int fetchTimeout, boolean allowSkip, ADSplashListener listener) {
            this.listener = listener;
            this.activity = activity;
            this.container = adContainer;
            this.skipView = skipView;
            this.fetchTimeout = fetchTimeout;
            this.allowSkip = allowSkip;
            // 根据id缓存信息，返回有效的广告平台
            currentPlatform = selectPlatform(activity);
            // The first pick is recorded so the error fallback can tell when it has come full
            // circle.
            initialPlatform = currentPlatform;

            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                if (9 == currentPlatform.getPositionType()) {
                    splashAdapter =
                            new SplashAd2(activity, adContainer, skipView, fetchTimeout, allowSkip, groupIndex,
                                    innerListener, currentPlatform);
                } else {
                    splashAdapter =
                            new SplashAdQq(activity, adContainer, skipView, fetchTimeout, allowSkip, groupIndex,
                                    innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (9 == currentPlatform.getPositionType()) {
                    splashAdapter =
                            new TTNativeSplashLoader(activity, adContainer, skipView, fetchTimeout, allowSkip,
                                    groupIndex, innerListener, currentPlatform);
                } else if (14 == currentPlatform.getPositionType()) {
                    splashAdapter =
                            new SplashAd(activity, adContainer, skipView, fetchTimeout, allowSkip, groupIndex,
                                    innerListener, currentPlatform);
                } else {
                    splashAdapter =
                            new TTSplashLoader(activity, adContainer, skipView, fetchTimeout, allowSkip,
                                    groupIndex, innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                splashAdapter =
                        new SplashAdFad(activity, adContainer, skipView, fetchTimeout, allowSkip, groupIndex,
                                innerListener, currentPlatform);
            } else {
                // Reached for a null platform (empty cache) or an unknown platform id. The error
                // is reported immediately, with no fallback.
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
            return this;
        }

        /**
         * 构建平台切换信息
         *
         * @param platform1
         * @param platform2
         * @return
         */
        private String buildSwitchMessage(AdConfig platform1, AdConfig platform2) {
            return "无[" + platform1 + "]开屏-> " + platform2;
        }

        /**
         * 获取上次缓存值
         *
         * @param activity
         * @return
         */
        private float getNativeVersion(Activity activity) {
            float version =
                    PreferenceManager.getDefaultSharedPreferences(activity).getFloat("GDTNATIVE_V", 1.0f);
            AdLog.info(TAG, "splash native ver:" + version);
            return version;
        }
    }

    /**
     * 激励幕后视频广告
     */
    public class ADRewardNative {
        private ARewardNative rewardAdapter;

        private Activity activity;

        private ADRewardListener listener;

        private int timesCount = 1;

        private AdConfig initialPlatform, currentPlatform;

        private boolean firstLoad = true;

        private String groupIndex = "GroupIndex";// 默认组别标识

        /**
         * 存储监听结果，并在其中应用平台切换
         */
        private ADRewardListener innerListener = new ADRewardListener() {

            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onReward() {
                if (listener != null)
                    listener.onReward();
            }

            @Override
            public void onError(ADError error) {
                if (ActivityUtil.isRunning(activity)) {
                    if (currentPlatform == null) {
                        if (listener != null)
                            listener.onError(error);
                    } else {
                        AdConfig current = currentPlatform;
                        try {
                            currentPlatform = nextPlatform(current);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            AdLog.error(TAG, "calculate rewardnative next:", e1);
                            if (listener != null)
                                listener.onError(error);
                            return;
                        }
                        if (debugMode) {
                            AdLog.debug(TAG,
                                    "rewardnative exchange from [" + current + "] to [" + currentPlatform + "]");
                        }
                        try {

                            if (currentPlatform != null
                                    && !currentPlatform.toString().equals(initialPlatform.toString())) {
                                if (currentPlatform.getAdPlatform() == 1) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));
                                    if (4 == currentPlatform.getPositionType()) {
                                        rewardAdapter =
                                                new RewardNativeAdapterType1Platform4(activity, groupIndex, innerListener,
                                                        currentPlatform);
                                    } else {
                                        rewardAdapter =
                                                new RewardNativeAdapterType1(activity, groupIndex, innerListener,
                                                        currentPlatform);
                                    }
                                    // Adapters created during fallback are loaded immediately. The
                                    // ones built by selectAndLoad wait for loadAd.
                                    rewardAdapter.loadAd();
                                } else if (currentPlatform.getAdPlatform() == 2) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));

                                    if (4 == currentPlatform.getPositionType()) {
                                        rewardAdapter =
                                                new FullScreenVideoNative(activity, groupIndex, innerListener,
                                                        currentPlatform);
                                    } else {
                                        rewardAdapter =
                                                new RewardVideoNative(activity, groupIndex, innerListener,
                                                        currentPlatform);
                                    }
                                    rewardAdapter.loadAd();

                                } else {
                                    if (listener != null)
                                        listener.onError(error);
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
            }

            @Override
            public void onClose() {
                if (listener != null)
                    listener.onClose();
            }
        };

        private ADRewardNative() {
        }

        private AdConfig nextPlatform(AdConfig current) {
            if (positionCache == null) {// 缓存为空
                positionCache = loadCachedPositions(activity);
            }
            return (positionCache == null ? null : positionCache.getRewardNativeByOrder(groupIndex, current));
        }

        private ADRewardNative loadReward(Activity activity, String groupIndex, ADRewardListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.groupIndex = groupIndex;
            // 第一次加载，无需再次加载
            firstLoad = true;
            // 根据id缓存信息，返回有效的广告平台
            selectAndLoad();

            return this;
        }

        /**
         * 构建平台切换信息
         *
         * @param platform1
         * @param platform2
         * @return
         */
        private String buildSwitchMessage(AdConfig platform1, AdConfig platform2) {
            return "无[" + platform1 + "]视频-> " + platform2;
        }

        /**
         * 选择平台并创建对应的广告加载对象
         */
        private void selectAndLoad() {
            currentPlatform = selectPlatform();
            initialPlatform = currentPlatform;
            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                if (4 == currentPlatform.getPositionType()) {
                    rewardAdapter =
                            new RewardNativeAdapterType1Platform4(activity, groupIndex, innerListener, currentPlatform);
                } else {
                    rewardAdapter = new RewardNativeAdapterType1(activity, groupIndex, innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (4 == currentPlatform.getPositionType()) {
                    rewardAdapter =
                            new FullScreenVideoNative(activity, groupIndex, innerListener, currentPlatform);
                } else {
                    rewardAdapter =
                            new RewardVideoNative(activity, groupIndex, innerListener, currentPlatform);
                }
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
        }

        /**
         * 选择有效的激励幕后视频广告平台
         *
         * @return
         */
        private AdConfig selectPlatform() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The counter defaults to 1 for a group with no stored value.
            timesCount =
                    prefs.getInt("ij_rewardnative_times_" + groupIndex, 1);
            if (timesCount == Integer.MAX_VALUE)
                timesCount = 1;
            if (positionCache == null) {
                // 获取缓存平台列表
                positionCache = loadCachedPositions(activity);
            }
            AdConfig platform = null;
            if (positionCache != null && !positionCache.isEmpty()) {
                platform = positionCache.getRewardNativeAd(timesCount++, groupIndex);
            } else {
                return platform;
            }
            AdLog.debug(TAG, "rewardnative.platform=" + platform);
            prefs.edit().putInt("ij_rewardnative_times_" + groupIndex, timesCount)
                    .commit();
            return platform;
        }

        public Date getExpireTimestamp() {
            if (rewardAdapter != null)
                return rewardAdapter.getExpireTimestamp();
            else
                return null;
        }

        public void loadAd() {
            // Every load after the first selects a platform again and builds a new adapter. The
            // previous adapter is simply replaced.
            if (!firstLoad) {
                try {
                    selectAndLoad();
                    if (rewardAdapter != null)
                        rewardAdapter.loadAd();
                } catch (Exception e) {
                    AdLog.error(TAG, "rewardNative.loadAd", e);
                    if (listener != null)
                        listener.onError(new ADError(-1, e.getMessage()));
                }
            } else {
                firstLoad = false;
                if (rewardAdapter != null)
                    rewardAdapter.loadAd();
            }
        }

        public boolean showAd() {
            if (rewardAdapter != null)
                return rewardAdapter.showAd();
            else
                return false;
        }
    }

    /**
     * 激励视频广告
     */
    public class ADReward {
        private AReward adapter;

        private Activity activity;

        private ADRewardListener listener;

        private boolean preload = true;

        private AdConfig initialPlatform, currentPlatform;

        private boolean firstLoad = true;

        private String groupIndex = "GroupIndex";// 默认组别标识

        private int timesCount = 1;

        /**
         * 存储监听结果，并在其中应用平台切换
         */
        private ADRewardListener innerListener = new ADRewardListener() {

            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onReward() {
                if (listener != null)
                    listener.onReward();
            }

            @Override
            public void onError(ADError error) {
                if (ActivityUtil.isRunning(activity)) {
                    if (currentPlatform == null) {
                        if (listener != null)
                            listener.onError(error);
                    } else {
                        AdConfig current = currentPlatform;
                        try {
                            currentPlatform = nextPlatform(current);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            AdLog.error(TAG, "calculate reward next:", e1);
                            if (listener != null)
                                listener.onError(error);
                            return;
                        }
                        if (debugMode) {
                            AdLog.debug(TAG, "reward exchange from [" + current + "] to [" + currentPlatform + "]");
                        }
                        try {

                            if (currentPlatform != null
                                    && !currentPlatform.toString().equals(initialPlatform.toString())) {
                                if (currentPlatform.getAdPlatform() == 1) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));
                                    adapter = keepFallback(adapter,
                                            new RewardAdapterType1(activity, preload, groupIndex, innerListener,
                                                    currentPlatform), adapter);
                                    // A preloading adapter is assumed to start loading itself, so
                                    // loadAd is only called when preload is off.
                                    if (!preload)
                                        adapter.loadAd();
                                } else if (currentPlatform.getAdPlatform() == 2) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));
                                    adapter = keepFallback(adapter,
                                            new RewardAd(activity, preload, groupIndex, innerListener, currentPlatform), adapter);
                                    if (!preload)
                                        adapter.loadAd();

                                } else {
                                    if (listener != null)
                                        listener.onError(error);
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
            }

            @Override
            public void onClose() {
                if (listener != null)
                    listener.onClose();
            }
        };

        private ADReward() {
        }

        private AdConfig nextPlatform(AdConfig current) {
            if (positionCache == null) {// 缓存为空
                positionCache = loadCachedPositions(activity);
            }
            return (positionCache == null ? null : positionCache.getRewardByOrder(groupIndex, current));
        }

        private ADReward loadReward(Activity activity, boolean preload, String groupIndex,
                                    ADRewardListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.preload = preload;
            this.groupIndex = groupIndex;
            // 首次加载沿用这里创建的广告，预加载时也无需重建
            firstLoad = true;
            // 根据id缓存信息，返回有效的广告平台
            selectAndLoad();

            return this;
        }

        /**
         * 构建平台切换信息
         *
         * @param platform1
         * @param platform2
         * @return
         */
        private String buildSwitchMessage(AdConfig platform1, AdConfig platform2) {
            return "无[" + platform1 + "]激励-> " + platform2;
        }

        /**
         * 选择平台并创建对应的广告加载对象
         */
        private void selectAndLoad() {
            currentPlatform = selectPlatform();
            initialPlatform = currentPlatform;

            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                adapter = keepFallback(adapter,
                        new RewardAdapterType1(activity, preload, groupIndex, innerListener, currentPlatform), adapter);
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                adapter = keepFallback(adapter,
                        new RewardAd(activity, preload, groupIndex, innerListener, currentPlatform), adapter);
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
        }

        /**
         * 选择有效的激励视频广告平台
         *
         * @return
         */
        private AdConfig selectPlatform() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The counter defaults to 1 for a group with no stored value.
            timesCount = prefs.getInt("ij_reward_times_" + groupIndex, 1);
            if (timesCount == Integer.MAX_VALUE)
                timesCount = 1;
            if (positionCache == null) {
                // 获取缓存平台列表
                positionCache = loadCachedPositions(activity);
            }
            AdConfig platform = null;
            if (positionCache != null && !positionCache.isEmpty()) {
                platform = positionCache.getRewardAd(timesCount++, groupIndex);
            } else {// 缓存为空
                return platform;
            }
            AdLog.debug(TAG, "reward.platform=" + platform);
            prefs.edit().putInt("ij_reward_times_" + groupIndex, timesCount).commit();
            return platform;
        }

        public Date getExpireTimestamp() {
            if (adapter != null)
                return adapter.getExpireTimestamp();
            else
                return null;
        }

        public void loadAd() {
            loadAd(preload);
        }

        public void loadAd(boolean preload) {
            this.preload = preload;
            if (!firstLoad) {
                try {
                    selectAndLoad();
                    // On a repeat load, the new adapter is loaded explicitly only when not
                    // preloading.
                    if (adapter != null && !preload)
                        adapter.loadAd(preload);
                } catch (Exception e) {
                    AdLog.error(TAG, "reward.loadAd", e);
                    if (listener != null)
                        listener.onError(new ADError(-1, e.getMessage()));
                }
            } else {
                firstLoad = false;
                if (adapter != null)
                    adapter.loadAd(preload);
            }
        }

        public boolean showAd() {
            if (adapter != null)
                return adapter.showAd();
            else
                return false;
        }
    }

    /**
     * 信息流，自定义流类型对象
     */
    public class ADNativeCustom {
        private ANativeCustom adapter;

        private Activity activity;

        private int width, height, leftMargin, topMargin, count;

        private boolean autoShow, canClosed;

        private boolean containerMode;

        private ViewGroup container;

        private ADNativeCustomListener listener;

        private int timesCount = 1;

        private AdConfig initialPlatform, currentPlatform;

        private boolean firstLoad = true;

        private String groupIndex = "GroupIndex";// 默认组别标识

        /**
         * 存储监听结果，并在其中应用平台切换
         */
        private ADNativeCustomListener innerListener = new ADNativeCustomListener() {

            @Override
            public void onError(ADError error) {
                if (ActivityUtil.isRunning(activity)) {
                    if (currentPlatform == null) {
                        if (listener != null)
                            listener.onError(error);
                    } else {
                        AdConfig current = currentPlatform;
                        try {
                            currentPlatform = nextPlatform(current);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            AdLog.error(TAG, "calculate nativecustom next:", e1);
                            if (listener != null)
                                listener.onError(error);
                            return;
                        }
                        if (debugMode) {
                            AdLog.debug(TAG,
                                    "nativecustom exchange from [" + current + "] to [" + currentPlatform + "]");
                            // In debug mode the switch toast is shown even when the next platform
                            // is null.
                            ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));
                        }
                        try {
                            if (currentPlatform != null
                                    && !currentPlatform.toString().equals(initialPlatform.toString())) {
                                if (containerMode) {
                                    if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                                        adapter =
                                                new NativeCustomAdapterType1(activity, width, height, container,
                                                        autoShow, canClosed, count, groupIndex, innerListener, currentPlatform);
                                    } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                                        if (13 == currentPlatform.getPositionType()) {
                                            adapter =
                                                    new TTNativeCustomAd(activity, width, height, container, autoShow,
                                                            canClosed, count, groupIndex, innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new NativeAdTT(activity, width, height, container, autoShow, canClosed,
                                                            count, groupIndex, innerListener, currentPlatform);
                                        }
                                    } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                                        adapter =
                                                new NativeCustomAdapterType4(activity, width, height, container,
                                                        autoShow, canClosed, count, groupIndex, innerListener, currentPlatform);
                                    } else {
                                        if (listener != null) {
                                            listener.onError(error);
                                        }
                                    }
                                } else {
                                    if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                                        adapter =
                                                new NativeCustomAdapterType1(activity, width, height, leftMargin,
                                                        topMargin, autoShow, canClosed, count, groupIndex, innerListener,
                                                        currentPlatform);
                                    } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                                        if (13 == currentPlatform.getPositionType()) {
                                            adapter =
                                                    new TTNativeCustomAd(activity, width, height, leftMargin, topMargin,
                                                            autoShow, canClosed, count, groupIndex, innerListener,
                                                            currentPlatform);
                                        } else {
                                            adapter =
                                                    new NativeAdTT(activity, width, height, leftMargin, topMargin,
                                                            autoShow, canClosed, count, groupIndex, innerListener,
                                                            currentPlatform);
                                        }
                                    } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                                        adapter =
                                                new NativeCustomAdapterType4(activity, width, height, leftMargin,
                                                        topMargin, autoShow, canClosed, count, groupIndex, innerListener,
                                                        currentPlatform);

                                    } else {
                                        if (listener != null) {
                                            listener.onError(error);
                                        }
                                    }
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onClose(int viewStatus, View view) {
                if (listener != null)
                    listener.onClose(viewStatus, view);
            }
        };

        private ADNativeCustom() {
        }

        /**
         * 选择有效的信息流广告平台
         *
         * @param activity
         * @return
         */
        private AdConfig selectPlatform(Activity activity) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // One counter, ij_nativecustom_times, is shared by all groups.
            timesCount =
                    prefs.getInt("ij_nativecustom_times", 1);
            if (timesCount == Integer.MAX_VALUE)
                timesCount = 1;
            if (positionCache == null) {
                // 获取缓存平台列表
                positionCache = loadCachedPositions(activity);
            }
            AdConfig platform = null;
            if (positionCache != null && !positionCache.isEmpty()) {
                platform = positionCache.getNativeCustomAd(timesCount++, groupIndex);
            } else {// 缓存为空
                return platform;
            }
            AdLog.debug(TAG, "nativecustom.platform=" + platform);
            prefs.edit().putInt("ij_nativecustom_times", timesCount).commit();
            return platform;
        }

        private AdConfig nextPlatform(AdConfig current) {
            if (positionCache == null) {// 缓存为空
                positionCache = loadCachedPositions(activity);
            }
            return (positionCache == null ? null : positionCache.getNativeCustomByOrder(groupIndex,
                    current));
        }

        @Deprecated
        private ADNativeCustom loadNativeCustom(Activity activity, int width, int height,
                                                int leftMargin, int topMargin, boolean autoShow, boolean canClosed, int count,
                                                String groupIndex, ADNativeCustomListener listener) {
            this.activity = activity;
            this.width = width;
            this.height = height;
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;

            this.autoShow = autoShow;
            this.canClosed = canClosed;
            this.count = count;
            this.listener = listener;
            // An empty group falls back to "GroupIndex" for selection and fallback. The adapters,
            // however, receive the parameter exactly as passed.
            this.groupIndex =
                    (ActivityUtil.isEmpty(groupIndex) ? "GroupIndex" : groupIndex);
            containerMode = false;
            // 根据id缓存信息，返回有效的广告平台
            currentPlatform = selectPlatform(activity);
            initialPlatform = currentPlatform;


            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                adapter =
                        new NativeCustomAdapterType1(activity, width, height, leftMargin, topMargin, autoShow,
                                canClosed, count, groupIndex, innerListener, currentPlatform);
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (13 == currentPlatform.getPositionType()) {
                    adapter =
                            new TTNativeCustomAd(activity, width, height, leftMargin, topMargin, autoShow,
                                    canClosed, count, groupIndex, innerListener, currentPlatform);
                } else {
                    adapter =
                            new NativeAdTT(activity, width, height, leftMargin, topMargin, autoShow, canClosed,
                                    count, groupIndex, innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                adapter =
                        new NativeCustomAdapterType4(activity, width, height, leftMargin, topMargin, autoShow,
                                canClosed, count, groupIndex, innerListener, currentPlatform);
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
            return this;
        }

        private ADNativeCustom loadNativeCustom(Activity activity, int width, int height,
                                                ViewGroup layout, boolean autoShow, boolean canClosed, int count, String groupIndex,
                                                ADNativeCustomListener listener) {
            this.activity = activity;
            this.width = width;
            this.height = height;
            this.container = layout;
            this.autoShow = autoShow;
            this.canClosed = canClosed;
            this.count = count;
            this.listener = listener;
            this.groupIndex =
                    (ActivityUtil.isEmpty(groupIndex) ? "GroupIndex" : groupIndex);
            containerMode = true;
            // 根据id缓存信息，返回有效的广告平台
            currentPlatform = selectPlatform(activity);
            initialPlatform = currentPlatform;


            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                adapter =
                        new NativeCustomAdapterType1(activity, width, height, layout, autoShow, canClosed, count,
                                groupIndex, innerListener, currentPlatform);
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (13 == currentPlatform.getPositionType()) {
                    adapter =
                            new TTNativeCustomAd(activity, width, height, layout, autoShow, canClosed, count,
                                    groupIndex, innerListener, currentPlatform);
                } else {
                    adapter =
                            new NativeAdTT(activity, width, height, layout, autoShow, canClosed, count, groupIndex,
                                    innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                adapter =
                        new NativeCustomAdapterType4(activity, width, height, layout, autoShow, canClosed, count,
                                groupIndex, innerListener, currentPlatform);
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
            return this;
        }

        /**
         * 构建平台切换信息
         *
         * @param platform1
         * @param platform2
         * @return
         */
        private String buildSwitchMessage(AdConfig platform1, AdConfig platform2) {
            return "无[" + platform1 + "]原生自-> " + platform2;
        }

        /**
         * 获取上次缓存值
         *
         * @param activity
         * @return
         */
        private float getNativeVersion(Activity activity) {
            float version =
                    PreferenceManager.getDefaultSharedPreferences(activity).getFloat("GDTNATIVE_V", 1.0f);
            AdLog.info(TAG, "custom native ver:" + version);
            return version;
        }

        public void destroy() {
            if (adapter != null)
                adapter.destroy();
        }

        /**
         * The count is stored first so fallback adapters built after this call use the new count.
         */
        public void loadAd(int count) {
            this.count = count;
            // On repeat loads the adapter is rebuilt for a newly selected platform. Unknown
            // platforms are thrown and reported as error -1.
            if (!firstLoad) {
                try {
                    currentPlatform = selectPlatform(activity);
                    initialPlatform = currentPlatform;
                    if (containerMode) {
                        if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                            adapter =
                                    new NativeCustomAdapterType1(activity, width, height, container, autoShow, canClosed,
                                            count, groupIndex, innerListener, currentPlatform);
                        } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                            if (13 == currentPlatform.getPositionType()) {
                                adapter =
                                        new TTNativeCustomAd(activity, width, height, container, autoShow, canClosed, count,
                                                groupIndex, innerListener, currentPlatform);
                            } else {
                                adapter =
                                        new NativeAdTT(activity, width, height, container, autoShow, canClosed, count,
                                                groupIndex, innerListener, currentPlatform);
                            }
                        } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                            adapter =
                                    new NativeCustomAdapterType4(activity, width, height, container, autoShow, canClosed,
                                            count, groupIndex, innerListener, currentPlatform);
                        } else {
                            throw new Exception("不支持的平台[" + currentPlatform + "]");
                        }
                    } else {
                        if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                            adapter =
                                    new NativeCustomAdapterType1(activity, width, height, leftMargin, topMargin,
                                            autoShow, canClosed, count, groupIndex, innerListener, currentPlatform);
                        } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                            if (13 == currentPlatform.getPositionType()) {
                                adapter =
                                        new TTNativeCustomAd(activity, width, height, leftMargin, topMargin, autoShow,
                                                canClosed, count, groupIndex, innerListener, currentPlatform);
                            } else {
                                adapter =
                                        new NativeAdTT(activity, width, height, leftMargin, topMargin, autoShow, canClosed,
                                                count, groupIndex, innerListener, currentPlatform);
                            }
                        } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                            adapter =
                                    new NativeCustomAdapterType4(activity, width, height, leftMargin, topMargin, autoShow,
                                            canClosed, count, groupIndex, innerListener, currentPlatform);
                        } else {
                            throw new Exception("不支持的平台[" + currentPlatform + "]");
                        }
                    }
                } catch (Exception e) {
                    AdLog.error(TAG, "nativecustom.loadAd", e);
                    if (listener != null)
                        listener.onError(new ADError(-1, e.getMessage()));
                }
            } else {
                firstLoad = false;
                if (adapter != null)
                    adapter.loadAd(count);
            }
        }

        public void setVisible(boolean isVisible) {
            if (adapter != null)
                adapter.setVisible(isVisible);
        }
    }

    /**
     * 插屏广告
     */
    public class ADInterstitial {
        private AInterstitial adapter;

        private Activity activity;

        private boolean closeable;

        private ADListener listener;

        private AdConfig initialPlatform, currentPlatform;

        private boolean firstLoad = true;

        private String groupIndex = "GroupIndex";

        private int timesCount = 1;

        /**
         * 存储监听结果，并在其中应用平台切换
         */
        private ADListener innerListener = new ADListener() {

            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onError(ADError error) {
                if (ActivityUtil.isRunning(activity)) {
                    if (currentPlatform == null) {
                        if (listener != null)
                            listener.onError(error);
                    } else {
                        AdConfig current = currentPlatform;
                        try {
                            currentPlatform = nextPlatform(current);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            AdLog.error(TAG, "calculate interstital next:", e1);
                            if (listener != null)
                                listener.onError(error);
                            return;
                        }
                        if (debugMode) {
                            AdLog.debug(TAG, "interstital exchange from [" + current + "] to ["
                                    + currentPlatform + "]");
                        }
                        try {

                            if (currentPlatform != null
                                    && !currentPlatform.toString().equals(initialPlatform.toString())) {
                                if (currentPlatform.getAdPlatform() == 1) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));

                                    if (12 == currentPlatform.getPositionType()) {
                                        adapter =
                                                new NativeInterstitialAd(activity, closeable, groupIndex,
                                                        innerListener, currentPlatform);
                                    } else if (11 == currentPlatform.getPositionType()) {
                                        adapter =
                                                new ExpressInterstitial(activity, closeable, groupIndex, innerListener,
                                                        currentPlatform);
                                    } else {
                                        adapter = keepFallback(adapter,
                                                new InterstitialAd(activity, closeable, groupIndex, innerListener,
                                                        currentPlatform), adapter);
                                    }
                                } else if (currentPlatform.getAdPlatform() == 2) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));

                                    if (12 == currentPlatform.getPositionType()) {
                                        adapter =
                                                new NativeInterstitialTT(activity, closeable, groupIndex,
                                                        innerListener, currentPlatform);
                                    } else if (11 == currentPlatform.getPositionType()) {
                                        adapter =
                                                new InterstitialTTAd(activity, closeable, groupIndex, innerListener,
                                                        currentPlatform);
                                    } else {
                                        adapter =
                                                new InteractionInterstitialTT(activity, closeable, groupIndex,
                                                        innerListener, currentPlatform);
                                    }
                                } else if (currentPlatform.getAdPlatform() == 4) {
                                    if (debugMode)
                                        ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));


                                    adapter =
                                            new FadInterstitial(activity, closeable, groupIndex, innerListener,
                                                    currentPlatform);


                                } else {
                                    if (listener != null)
                                        listener.onError(error);
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
            }

            @Override
            public void onClose() {
                if (listener != null)
                    listener.onClose();
            }
        };

        private ADInterstitial() {
        }

        /**
         * 获取上次缓存值
         *
         * @param activity
         * @return
         */
        private float getNativeVersion(Activity activity) {
            float version =
                    PreferenceManager.getDefaultSharedPreferences(activity).getFloat("GDTNATIVE_V", 1.0f);
            AdLog.info(TAG, "interstitial native ver:" + version);
            return version;
        }

        private AdConfig nextPlatform(AdConfig current) {
            if (positionCache == null) {// 缓存为空
                positionCache = loadCachedPositions(activity);
            }
            return (positionCache == null ? null : positionCache.getInterstitialByOrder(groupIndex,
                    current));
        }

        private ADInterstitial loadInterstitial(Activity activity, boolean closeable,
                                                String groupIndex, ADListener listener) {
            this.activity = activity;
            this.closeable = closeable;
            this.listener = listener;
            this.groupIndex = groupIndex;
            // A closeable interstitial marks its creation as already loaded, so the next loadAd
            // closes it and selects a new one. A non-closeable one first loads the adapter built
            // here.
            firstLoad = !closeable;
            // 根据id缓存信息，返回有效的广告平台
            selectAndLoad();

            return this;
        }

        /**
         * 构建平台切换信息
         *
         * @param platform1
         * @param platform2
         * @return
         */
        private String buildSwitchMessage(AdConfig platform1, AdConfig platform2) {
            return "无[" + platform1 + "]插屏-> " + platform2;
        }

        /**
         * 选择平台并创建对应的广告加载对象
         */
        private void selectAndLoad() {
            currentPlatform = selectPlatform();
            initialPlatform = currentPlatform;


            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {

                if (12 == currentPlatform.getPositionType()) {
                    adapter =
                            new NativeInterstitialAd(activity, closeable, groupIndex, innerListener, currentPlatform);
                } else if (11 == currentPlatform.getPositionType()) {
                    adapter =
                            new ExpressInterstitial(activity, closeable, groupIndex, innerListener, currentPlatform);
                } else {
                    adapter = keepFallback(adapter,
                            new InterstitialAd(activity, closeable, groupIndex, innerListener, currentPlatform), adapter);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {

                if (12 == currentPlatform.getPositionType()) {
                    adapter =
                            new NativeInterstitialTT(activity, closeable, groupIndex, innerListener, currentPlatform);
                } else if (11 == currentPlatform.getPositionType()) {
                    adapter = new InterstitialTTAd(activity, closeable, groupIndex, innerListener, currentPlatform);
                } else {
                    adapter =
                            new InteractionInterstitialTT(activity, closeable, groupIndex, innerListener,
                                    currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 4) {
                adapter =
                        new FadInterstitial(activity, closeable, groupIndex, innerListener, currentPlatform);
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
        }

        /**
         * 选择有效的插屏广告平台
         *
         * @return
         */
        private AdConfig selectPlatform() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            timesCount =
                    prefs.getInt("ij_interstitial_times_" + groupIndex, 1);
            if (timesCount == Integer.MAX_VALUE)
                timesCount = 1;
            if (positionCache == null) {
                // 获取缓存平台列表
                positionCache = loadCachedPositions(activity);
            }
            AdConfig platform = null;
            if (positionCache != null && !positionCache.isEmpty()) {
                platform = positionCache.getInterstitialAd(timesCount++, groupIndex);
            } else {// 缓存为空
                return platform;
            }
            AdLog.debug(TAG, "interstitial.platform=" + platform);
            prefs
                    .edit()
                    .putInt("ij_interstitial_times_" + groupIndex, timesCount)
                    .commit();
            return platform;
        }

        public void closeAd() {
            if (adapter != null)
                adapter.closeAd();
        }

        public void loadAd() {
            if (!firstLoad) {
                try {
                    if (adapter != null)
                        adapter.closeAd();// 关闭上一条广告
                    selectAndLoad();
                } catch (Exception e) {
                    AdLog.error(TAG, "interstitial.loadAd", e);
                    if (listener != null)
                        listener.onError(new ADError(-1, e.getMessage()));
                }
            } else {
                // 首次加载无需再次加载
                firstLoad = false;
                if (adapter != null)
                    adapter.loadAd();
            }
        }

        public void show() {
            if (adapter != null)
                adapter.show();
        }

        public void showAsPopupWindow() {
            if (adapter != null)
                adapter.showAsPopupWindow();
        }
    }

    /**
     * 横幅广告
     */
    public class ADBanner {
        private ABanner adapter;

        private Activity activity;

        // 0自定义ViewGroup;1通过size显示;2顶部或底部
        private int bannerMode = 0;

        private boolean autoRefresh;

        private ViewGroup container;

        private int width;

        private BannerPosition position;

        private int positionOffset;

        private ADListener listener;

        private AdConfig initialPlatform, currentPlatform;

        private String groupIndex = "GroupIndex";

        /**
         * 存储监听结果，并在其中应用平台切换
         */
        private ADListener innerListener = new ADListener() {

            @Override
            public void onError(ADError error) {
                if (ActivityUtil.isRunning(activity)) {
                    if (currentPlatform == null) {
                        if (listener != null)
                            listener.onError(error);
                    } else {
                        AdConfig current = currentPlatform;
                        try {
                            // This reads the currentPlatform field, not the local copy, to find
                            // the next entry in the order.
                            currentPlatform = nextPlatform();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            AdLog.error(TAG, "calculate banner next:", e1);
                            if (listener != null)
                                listener.onError(error);
                            return;
                        }
                        if (debugMode) {
                            AdLog.debug(TAG, "banner exchange from [" + current + "] to [" + currentPlatform + "]");
                        }
                        try {

                            if (currentPlatform != null
                                    && !currentPlatform.toString().equals(initialPlatform.toString())) {
                                // Only platforms 1 and 2 are handled here. Platform 4 and any
                                // others end the chain with the original error.
                                if (debugMode)
                                    ActivityUtil.showToast(activity, buildSwitchMessage(current, currentPlatform));

                                if (bannerMode == 0) {
                                    if (currentPlatform.getAdPlatform() == 1) {
                                        if (currentPlatform.getPositionType() == 10) {
                                            adapter =
                                                    new NativeBannerAd(activity, container, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new BannerAd(activity, container, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        }
                                    } else if (currentPlatform.getAdPlatform() == 2) {
                                        if (currentPlatform.getPositionType() == 10) {
                                            adapter =
                                                    new NativeBannerAd2(activity, container, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        } else if (currentPlatform.getPositionType() == 3) {
                                            adapter =
                                                    new ExpressBannerAd(activity, container, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new BannerTTAd(activity, container, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        }
                                    } else {
                                        if (listener != null)
                                            listener.onError(error);
                                    }
                                } else if (bannerMode == 1) {
                                    if (currentPlatform.getAdPlatform() == 1) {
                                        if (currentPlatform.getPositionType() == 10) {
                                            adapter =
                                                    new NativeBannerAd(activity, width, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new BannerAd(activity, width, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        }
                                    } else if (currentPlatform.getAdPlatform() == 2) {
                                        if (currentPlatform.getPositionType() == 10) {
                                            adapter =
                                                    new NativeBannerAd2(activity, width, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        } else if (currentPlatform.getPositionType() == 3) {
                                            adapter =
                                                    new ExpressBannerAd(activity, width, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new BannerTTAd(activity, width, autoRefresh, groupIndex,
                                                            innerListener, currentPlatform);
                                        }
                                    } else {
                                        if (listener != null)
                                            listener.onError(error);
                                    }
                                } else {
                                    if (currentPlatform.getAdPlatform() == 1) {
                                        if (currentPlatform.getPositionType() == 10) {
                                            adapter =
                                                    new NativeBannerAd(activity, position, positionOffset, autoRefresh,
                                                            groupIndex, innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new BannerAd(activity, position, positionOffset, autoRefresh,
                                                            groupIndex, innerListener, currentPlatform);
                                        }
                                    } else if (currentPlatform.getAdPlatform() == 2) {
                                        if (currentPlatform.getPositionType() == 10) {
                                            adapter =
                                                    new NativeBannerAd2(activity, position, positionOffset, autoRefresh,
                                                            groupIndex, innerListener, currentPlatform);
                                        } else if (currentPlatform.getPositionType() == 3) {
                                            adapter =
                                                    new ExpressBannerAd(activity, position, positionOffset, autoRefresh,
                                                            groupIndex, innerListener, currentPlatform);
                                        } else {
                                            adapter =
                                                    new BannerTTAd(activity, position, positionOffset, autoRefresh,
                                                            groupIndex, innerListener, currentPlatform);
                                        }
                                    } else {
                                        if (listener != null)
                                            listener.onError(error);
                                    }
                                }
                            } else {
                                if (listener != null)
                                    listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
                return;
            }

            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onClose() {
                if (listener != null)
                    listener.onClose();
            }
        };

        private ADBanner() {
        }

        private AdConfig nextPlatform() {
            if (positionCache == null) {// 缓存为空
                positionCache = loadCachedPositions(activity);
            }
            return (positionCache == null ? null : positionCache.getBannerByOrder(groupIndex,
                    currentPlatform));
        }

        /**
         * 选择有效的横幅广告平台
         *
         * @param activity
         * @return
         */
        private AdConfig selectPlatform(Activity activity) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // One counter, ij_banner_times, is shared by all banner groups.
            int timesCount = prefs.getInt("ij_banner_times", 1);
            if (timesCount == Integer.MAX_VALUE)
                timesCount = 1;
            if (positionCache == null) {
                // 获取缓存平台列表
                positionCache = loadCachedPositions(activity);
            }
            AdConfig platform = null;
            if (positionCache != null && !positionCache.isEmpty()) {
                platform = positionCache.getBannerAd(timesCount++, groupIndex);
            } else {// 缓存为空
                return platform;
            }
            AdLog.debug(TAG, "banner.platform=" + platform);
            prefs.edit().putInt("ij_banner_times", timesCount).commit();
            return platform;
        }

        private ADBanner loadBanner(Activity activity, int width, boolean autoRefresh,
                                    String groupIndex, ADListener listener) throws Exception {
            this.groupIndex = groupIndex;
            this.listener = listener;
            this.activity = activity;
            this.width = width;
            this.autoRefresh = autoRefresh;
            // 根据id缓存信息，返回有效的广告平台
            currentPlatform = selectPlatform(activity);
            initialPlatform = currentPlatform;
            // bannerMode is set after adapter selection has read the fields, but before any error
            // callback can trigger a fallback.
            bannerMode = 1;


            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                if (currentPlatform.getPositionType() == 10) {
                    adapter = new NativeBannerAd(activity, width, autoRefresh, groupIndex, innerListener, currentPlatform);
                } else {
                    adapter = new BannerAd(activity, width, autoRefresh, groupIndex, innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (currentPlatform.getPositionType() == 10) {
                    adapter =
                            new NativeBannerAd2(activity, width, autoRefresh, groupIndex, innerListener, currentPlatform);
                } else if (currentPlatform.getPositionType() == 3) {//  判断是否是模板 Banner
                    adapter =
                            new ExpressBannerAd(activity, width, autoRefresh, groupIndex, innerListener, currentPlatform);
                } else {
                    adapter =
                            new BannerTTAd(activity, width, autoRefresh, groupIndex, innerListener, currentPlatform);
                }
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
            return this;
        }

        private ADBanner loadBanner(Activity activity, ViewGroup container, boolean autoRefresh,
                                    String groupIndex, ADListener listener) {
            this.groupIndex = groupIndex;
            this.listener = listener;
            this.activity = activity;
            this.container = container;
            this.autoRefresh = autoRefresh;
            // 根据id缓存信息，返回有效的广告平台
            currentPlatform = selectPlatform(activity);
            initialPlatform = currentPlatform;
            bannerMode = 0;
           

            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                if (currentPlatform.getPositionType() == 10) {
                    adapter =
                            new NativeBannerAd(activity, container, autoRefresh, groupIndex, innerListener,
                                    currentPlatform);
                } else {
                    adapter =
                            new BannerAd(activity, container, autoRefresh, groupIndex, innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (currentPlatform.getPositionType() == 10) {
                    adapter =
                            new NativeBannerAd2(activity, container, autoRefresh, groupIndex, innerListener,
                                    currentPlatform);
                } else if (currentPlatform.getPositionType() == 3) {//  判断是否是模板 Banner
                    adapter =
                            new ExpressBannerAd(activity, container, autoRefresh, groupIndex, innerListener, currentPlatform);

                } else {

                    adapter =
                            new BannerTTAd(activity, container, autoRefresh, groupIndex, innerListener, currentPlatform);
                }
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
            return this;
        }

        private ADBanner loadBanner(Activity activity, BannerPosition bannerPosition,
                                    int positionOffset, boolean autoRefresh, String groupIndex, ADListener listener) {
            this.groupIndex = groupIndex;
            this.listener = listener;
            this.activity = activity;
            this.position = bannerPosition;
            this.positionOffset = positionOffset;
            this.autoRefresh = autoRefresh;
            // 根据id缓存信息，返回有效的广告平台
            currentPlatform = selectPlatform(activity);
            initialPlatform = currentPlatform;
            bannerMode = 2;


            if (currentPlatform != null && currentPlatform.getAdPlatform() == 1) {
                if (currentPlatform.getPositionType() == 10) {
                    adapter =
                            new NativeBannerAd(activity, bannerPosition, positionOffset, autoRefresh, groupIndex,
                                    innerListener, currentPlatform);
                } else {
                    adapter =
                            new BannerAd(activity, bannerPosition, positionOffset, autoRefresh, groupIndex,
                                    innerListener, currentPlatform);
                }
            } else if (currentPlatform != null && currentPlatform.getAdPlatform() == 2) {
                if (currentPlatform.getPositionType() == 10) {
                    adapter =
                            new NativeBannerAd2(activity, bannerPosition, positionOffset, autoRefresh, groupIndex,
                                    innerListener, currentPlatform);
                } else if (currentPlatform.getPositionType() == 3) {//  判断是否是模板 Banner
                    adapter =
                            new ExpressBannerAd(activity, bannerPosition, positionOffset, autoRefresh, groupIndex, innerListener, currentPlatform);
                } else {
                    adapter =
                            new BannerTTAd(activity, bannerPosition, positionOffset, autoRefresh, groupIndex,
                                    innerListener, currentPlatform);
                }
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "不支持的平台[" + currentPlatform + "]"));
                }
            }
            return this;
        }

        /**
         * 构建平台切换信息
         *
         * @param platform1
         * @param platform2
         * @return
         */
        private String buildSwitchMessage(AdConfig platform1, AdConfig platform2) {
            return "无[" + platform1 + "]banner-> " + platform2;
        }

        /**
         * 获取上次缓存值
         *
         * @param activity
         * @return
         */
        private float getNativeVersion(Activity activity) {
            float version =
                    PreferenceManager.getDefaultSharedPreferences(activity).getFloat("GDTNATIVE_V", 1.0f);
            AdLog.info(TAG, "banner native ver:" + version);
            return version;
        }

        public void loadAd() {
            if (adapter != null)
                adapter.loadAd();
        }

        public void removeBanner() {
            if (adapter != null)
                adapter.removeBanner();
        }

        public void setBackgroupColor(String color) {
            if (adapter != null)
                adapter.setBackgroupColor(color);
        }

        public void setRefresh(int refreshSeconds) {
            if (adapter != null)
                adapter.setRefresh(refreshSeconds);
        }

        @Deprecated
        public void setShowClose(boolean showClose) {
            if (adapter != null)
                adapter.setShowClose(showClose);
        }

        public void setSubtitleColor(String color) {
            if (adapter != null)
                adapter.setSubtitleColor(color);
        }

        public void setSubtitleFontSize(float sizeDIP) {
            if (adapter != null)
                adapter.setSubtitleFontSize(sizeDIP);
        }

        public void setTitleColor(String color) {
            if (adapter != null)
                adapter.setTitleColor(color);
        }

        public void setTitleFontSize(float sizeDIP) {
            if (adapter != null)
                adapter.setTitleFontSize(sizeDIP);
        }

        public void setVisible(boolean isVisible) {
            if (adapter != null)
                adapter.setVisible(isVisible);
        }
    }

    /**
     * 服务请求类
     */
    private static class MService {
        private final String serviceTag;
        private final String baseUrl;

        private MService() {
            serviceTag = "MService";
            ApiService apiService = ApiService.getInstance();
            baseUrl = apiService.getBaseUrl();
        }

        private void saveEncryptedPositions(SharedPreferences.Editor editor, String key, String positions) {
            try {
                // The key is the same appId + MediumCode.hashCode() string used by
                // loadCachedPositions. Encryption failures are swallowed, which leaves the old
                // cached value in place.
                positions = CryptoUtil.encrypt(positions, appId + MediumCode.hashCode());
                editor.putString(key, positions);
            } catch (Exception e) {

            }
        }

        /**
         * 缓存获取到的广告id列表
         *
         * @param body
         * @param context
         */
        private void savePositionJson(String body, Context context) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            // 验证数据有效性
            try {
                AdLog.info(serviceTag, "load pos id:" + body);
                JSONArray positions = new JSONArray(body);
                // Only a non-empty array replaces the cache, so an empty response keeps the
                // previous positions.
                if (positions != null && positions.length() > 0) {
                    saveEncryptedPositions(editor, "gdt_tt_", body);
                    // 自动写入缓存
                    ADShow.positionCache = new AdManager(positions);
                }
            } catch (Exception e) {
                AdLog.error(serviceTag, "loadPositionID,解析body[" + body + "]失败", e);
            }
            // 更新到配置文件
            editor.commit();
        }

        /**
         * 从服务获取配置
         *
         * @return HttpResponse
         */
        public HttpResponse checkADEnabled(final String mediumCode) {
            HttpResponse response = null;
            try {
                FutureTask<HttpResponse> task = new FutureTask<HttpResponse>(new Callable<HttpResponse>() {
                    @Override
                    public HttpResponse call() throws IOException {
                        HttpRequest request = HttpRequest.create(new HttpRequest.Builder()

                                .setUrl(baseUrl + "V2_Medium").setMethod(HttpMethod.GET)
                                .addHeader("Content-Type", "text/plain; charset=UTF-8").addParam("MediumCode", mediumCode)
                                .addParam("serial_no", DensityUtil.getSerialNo()));
                        return request.send();
                    }
                });
                // The request runs on a new thread, but task.get() waits for it without a timeout,
                // so the caller blocks just as with a direct call. A null result means the request
                // threw.
                new Thread(task).start();
                response = task.get();
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.error(serviceTag, "checkADEnabled error:", e);
            }
            return response;
        }

        /**
         * 从远程服务获取当前广告id
         *
         * @param mediumCode
         * @return HttpResponse
         */
        public HttpResponse loadPositionID(final String mediumCode) {
            HttpResponse response = null;
            try {
                FutureTask<HttpResponse> task = new FutureTask<HttpResponse>(new Callable<HttpResponse>() {
                    @Override
                    public HttpResponse call() throws IOException {
                        HttpRequest request = HttpRequest.create(new HttpRequest.Builder()

                                .setUrl(baseUrl + "V3_Medium")
                                .setMethod(HttpMethod.GET).addHeader("Content-Type", "text/plain; charset=UTF-8")
                                .addHeader("Accept", "application/json") // 直接申明接收json类型
                                .addParam("PositionType", "-1").addParam("MediumCode", mediumCode)
                                .addParam("serial_no", DensityUtil.getSerialNo()));
                        return request.send();
                    }
                });
                new Thread(task).start();
                response = task.get();
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.error(serviceTag, "loadPositionID error:", e);
            }
            return response;
        }

    }
}
