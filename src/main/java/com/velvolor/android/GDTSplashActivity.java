/*
 * A full-screen splash activity that shows an ADShow splash ad inside views built in code, then
 * finishes and reports back to its caller. onCreate builds a RelativeLayout holding a weighted ad
 * area, an optional logo, a hidden skip button and a holder image on top. On Android M and later
 * it first checks the phone-state, storage and fine-location permissions; otherwise it fetches the
 * ad at once. ADSplashListener callbacks reveal the skip button, count it down and, on dismissal
 * or error, lead to gotoActivity. canJump, shared by onPause, onResume and next, stops the
 * activity from leaving while it is in the background.
 */
package com.velvolor.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agree.ane.TestFunction;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ADError;

import java.util.ArrayList;
import java.util.List;

public class GDTSplashActivity extends Activity implements ADSplashListener {
	private String TAG = "**MyLog**";
    /**
     * Set true on resume and false on pause; next() leaves only if it is already true, so a
     * dismissal that arrives while paused waits for onResume.
     */
    public boolean canJump = false;
    private boolean isShowSplash = false;

    /**
     * The inner FrameLayout ad area handed to addSplash and used for the delayed post, not the
     * root layout.
     */
    private ViewGroup container;
    private TextView skipView;
    private ImageView splashHolder;
    private ImageView logoView;
    private TestFunction test;
    /**
     * Filled with the whole seconds left by onTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";


    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "进入广点通开屏界面========");
        ADShow.init(this);
        // This local root shadows the container field, which is set a few lines below to the inner
        // ad area.
        RelativeLayout container = new RelativeLayout(this);
        int bgColor = getBackgroundColor();
        // If setting the chosen color throws, the view falls back to fully transparent white.
        try {
            container.setBackgroundColor(bgColor);
        } catch (Exception e) {
            e.printStackTrace();
            container.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        LinearLayout adContainer = new LinearLayout(this);
        adContainer.setOrientation(LinearLayout.VERTICAL);
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(adContainer, linearLayoutParams);

        FrameLayout adSpacerContainer = new FrameLayout(this);
        this.container = adSpacerContainer;

        // Weight 1 lets the ad area take all the height left above the logo.
        LinearLayout.LayoutParams f = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1f);
        adContainer.addView(adSpacerContainer, f);

        logoView = new ImageView(this);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;

        adContainer.addView(logoView, logoParams);
        Drawable logo = getLogoDrawable();
        // The logo shows only when showLogo returns true and a drawable exists; the defaults below
        // hide it.
        logoView.setVisibility(showLogo() ? View.VISIBLE : View.GONE);

        if (logo == null) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setImageDrawable(logo);
        }

        skipView = new TextView(this);

        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        skipView.setGravity(Gravity.CENTER);
        // setBackground needs API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skipView.setBackground(getSkipDrawable());
        } else {
            skipView.setBackgroundDrawable(getSkipDrawable());
        }

        // For example, at density 2.0 this is 16 px left and right and 6 px top and bottom.
        skipView.setPadding(dp2px(8), dp2px(3), dp2px(8), dp2px(3));
        skipView.setClickable(true);
        skipView.setText("点击跳过");
        skipView.setTextColor(Color.WHITE);
        // INVISIBLE keeps the button's space in the layout until onSuccess reveals it.
        skipView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams skipLp = new RelativeLayout.LayoutParams(dp2px(96), RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = dp2px(16);
        skipLp.setMargins(margin, margin, margin, margin);
        // Pinned to the top right corner with 16 dp margins.
        skipLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(skipView, skipLp);

        splashHolder = new ImageView(this); //这个是背景图
        splashHolder.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Added after the skip button, so it is drawn over it until onSuccess hides it.
        container.addView(splashHolder, lp);
        Drawable holder = getSplashDrawable();
        if (holder == null) {
            splashHolder.setVisibility(View.GONE);
        } else {
            splashHolder.setImageDrawable(holder);
        }
        setContentView(container, params);
        // Runtime permissions exist from Android M onward; earlier versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            // 5000 is forwarded as addSplash's fetchDelay.
            fetchSplashAD(this, this.container, skipView, this, 5000);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        Log.w(TAG, "checkAndRequestPermission==========");
        List<String> lackedPermission = new ArrayList<String>();
        // Each missing permission is gathered so that all of them are requested in one dialog.
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, this.container, skipView, this, 5000);
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 is what onRequestPermissionsResult checks for.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false on the first denial; an empty array, which Android delivers when the request
     * is interrupted, counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.w(TAG, "onRequestPermissionsResult==========");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or an unknown request code, opens this app's settings page and leaves the
        // splash without showing an ad, telling the caller as on an error.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, skipView, this, 5000);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            gotoActivity(true);
        }
    }

    /**
     * Reads SplashPosID and SplashNativePosID from the default shared preferences only to pick the
     * timing: if both are empty or missing, addSplash runs after a 1000 ms delay, otherwise at
     * once. The ids themselves are not passed on; the views, listener and fetchDelay are.
     */
    private void fetchSplashAD(final Activity activity, final ViewGroup adContainer, final View skipContainer, final ADSplashListener adListener, final int fetchDelay) {
        Log.w(TAG, "fetchSplashAD==========");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String SplashPosID = sharedPreferences.getString("SplashPosID", "");
        String SplashNativePosID = sharedPreferences.getString("SplashNativePosID", "");
        if (TextUtils.isEmpty(SplashPosID) && TextUtils.isEmpty(SplashNativePosID)) {
            // postDelayed runs the Runnable on the main thread after 1000 ms.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed setup leaves as an error does, unless it has already left.
                        splashAD = ADShow.getInstance().addSplash(activity, adContainer, skipContainer, fetchDelay, adListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isFinishing()) {
                            gotoActivity(true);
                        }
                    }
                }
            }, 1000);
        } else {
            try {
                splashAD = ADShow.getInstance().addSplash(activity, adContainer, skipContainer, fetchDelay, adListener);
            } catch (Exception e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    gotoActivity(true);
                }
            }
        }
    }

    /**
     * Reveals the skip countdown and hides the holder image so the ad underneath can be seen.
     */
    @Override
    public void onSuccess() {
        Log.w(TAG, "onSuccess==========");
        skipView.setVisibility(View.VISIBLE);
        splashHolder.setVisibility(View.INVISIBLE);
        isShowSplash = true;
    }

    @Override
    public void onClicked() {
        Log.w(TAG, "onClicked==========");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.w(TAG, "onTick==========");
        // Rounds to whole seconds: 4600 ms gives 5, while 400 ms gives 0, which is skipped so the
        // label keeps its last value.
        int time = Math.round(millisUntilFinished / 1000f);
        if (time > 0) {
            skipView.setText(String.format(SKIP_TEXT, time));
        }
    }

    @Override
    public void onDismissed() {
        Log.w(TAG, "onDismissed==========");
        next();
    }

    /**
     * Leaves at once, without waiting on canJump.
     */
    @Override
    public void onError(ADError adError) {
        Log.w(TAG, "onError==========");
        gotoActivity(true);
    }

    private ADShow.ADSplash splashAD;

    /**
     * Trace: resumed and then dismissed, canJump is true, so it leaves. Paused and then dismissed,
     * it only sets canJump, and the next onResume calls next again, which then leaves.
     */
    private void next() {
        if (canJump == true) {
            gotoActivity(false);
        } else {
            canJump = true;
        }
    }

    /**
     * Cleared so that a dismissal while another screen is on top does not finish this activity
     * straight away.
     */
    @Override
    protected void onPause() {
        Log.w(TAG, "onPause==========");
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        Log.w(TAG, "onResume==========");
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.w(TAG, "onKeyDown==========");
        //这里是防止用户返回键，跳过广告的过程中再次跳转或重复跳转。
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rounds to the nearest pixel: 96 dp at density 1.5 is 144.5, which becomes 144.
     */
    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Semi-transparent black (alpha 0x80) with a 45 dp corner radius, which rounds the short ends
     * of the skip button into a pill shape.
     */
    private GradientDrawable getSkipDrawable() {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(Color.parseColor("#80000000"));
        normal.setCornerRadius(dp2px(45));
        return normal;
    }

    /**
     * showLogo, getLogoDrawable, getSplashDrawable and getBackgroundColor are overridable hooks;
     * the defaults here show no logo and give a transparent background.
     */
    protected boolean showLogo() {
        return false;
    }

    protected Drawable getLogoDrawable() {
        return null;
    }


    protected Drawable getSplashDrawable() {
        Log.w(TAG, "getSplashDrawable==========");
        // Looked up by name at runtime; the id is 0 if the app has no splash_holder drawable, and
        // then no holder is shown.
        int id = getResources().getIdentifier("splash_holder", "drawable", getPackageName());
        return id == 0 ? null : getResources().getDrawable(id);
    }

    
    /**
     * Reuses the launching intent, adds "result" = "splashFinish", sets result code 2 and calls
     * TestFunction.callBack before finishing.
     */
    public void gotoActivity(boolean isSdkError) {
        Log.w(TAG, "离开广点通开屏界面========");
        Intent intent = getIntent(); // gets the previously created intent
        intent.putExtra("result","splashFinish");
        setResult(2,intent);
        TestFunction.callBack();
        finish();
    }

    protected int getBackgroundColor() {
        return Color.parseColor("#00ffffff");
    }
}
