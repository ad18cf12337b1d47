package example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.velvolor.android.GDTSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.concurrent.TimeUnit;

import configserver.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the Adobe AIR host. It starts an Activity, creates each extension's context,
 * calls each native function by name as AIR would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private Activity activity;

    /** The config server stand-in that the library's ApiService talks to. */
    private ConfigServer configServer;

    /** Starts the config server stand-in on this machine and points ApiService at it. */
    void startConfigServer() throws Exception {
        // The relative path resolves against the working directory, so the example must run from
        // the project root.
        configServer = new ConfigServer(new File("stubs/configserver/media")).start();
        System.setProperty("ij.api", configServer.getBaseUrl());
        System.out.println("config server stand-in at " + configServer.getBaseUrl());
    }

    /** Creates the extension's context as AIR does and gives it the host's Activity. */
    FREContext context(FREExtension extension) {
        // initialize comes before createContext, in the order AIR uses.
        extension.initialize();
        FREContext context = extension.createContext("");
        context.attach(activity, (code, level) -> System.out.println("  AIR status event: " + code + " (" + level + ")"));
        return context;
    }

    /** Calls a native function by its name with string arguments, as AIR does. */
    void call(FREContext context, String name, String... args) {
        System.out.println("AIR calls " + name + (args.length > 0 ? " " + String.join(", ", args) : ""));
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        context.getFunctions().get(name).call(context, objects);
        // idleMainLooper runs only tasks due now. Delayed answers need idle(seconds).
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() throws Exception {
        startConfigServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        FREContext exit = context(new com.android.game.exit.MainExtension());
        call(exit, "ExitGameDialog");
        printDialog();
        // Cancel comes first so the process is still alive for the second dialog. Confirm comes
        // last because it ends the process.
        click("dialog_cancel");
        call(exit, "ExitGameDialog");
        printDialog();
        click("dialog_confirm");
        // Robolectric only records the kill; the JVM keeps running, so the rest of the example
        // still runs.
        System.out.println("  process ended: " + ShadowProcess.wasKilled(android.os.Process.myPid()));

        FREContext permissions = context(new com.zenberix.manager.MainExtension());
        call(permissions, "RequestPermissions");
        System.out.println("  permissions requested: "
                + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        FREContext video = context(new com.fenleren.byetedance.admanger.MainExtension());
        call(video, "InitADManage", "5001121", "Kaineko");
        call(video, "LoadVideoAD", "901121365");
        call(video, "ShowVideoAD");

        FREContext splash = context(new com.agree.ane.MainExtension());
        call(splash, "TestFunction");
        runSplash();

        // The library as an app calls it: init against the config-server stand-in, then each format once.
        System.out.println("app calls ADShow.init (media code from assets/gdtucfg)");
        // init must come before getInstance, since getInstance is called on the instance that init
        // sets up.
        ADShow.init(activity);
        ADShow ads = ADShow.getInstance();
        System.out.println("app adds a banner in a container");
        ads.addBanner(activity, container(), false, new Printer("banner"));
        idle(1);
        System.out.println("app adds an interstitial and shows it");
        ADShow.ADInterstitial interstitial = ads.addInterstitial(activity, false, new Printer("interstitial"));
        idle(1);
        // The interstitial is shown only after an idle, which gives it time to load first.
        interstitial.show();
        idle(1);
        // getLatestDialog returns the newest dialog of any kind. If the interstitial opened none,
        // this reports the exit dialog from earlier.
        System.out.println("  interstitial showing: " + ShadowDialog.getLatestDialog().isShowing());
        System.out.println("app adds a reward video, loads it and shows it");
        ADShow.ADReward reward = ads.addRewardVideo(activity, false, new Printer("reward video"));
        reward.loadAd();
        idle(1);
        reward.showAd();
        idle(1);
        System.out.println("app adds a pre-video, loads it and shows it");
        ADShow.ADRewardNative preVideo = ads.adPreVideo(activity, new Printer("pre-video"));
        preVideo.loadAd();
        idle(1);
        preVideo.showAd();
        idle(1);
        System.out.println("app adds a splash in a container");
        // Six seconds follow rather than one, so the splash has time to run its countdown to the
        // end.
        ads.addSplash(activity, container(), null, 0, new Printer("splash"));
        idle(6);
        System.out.println("app adds a native custom ad in a container");
        ads.addNativeCustom(activity, 300, 200, container(), true, true, 1, "GroupIndex", new Printer("native custom"));
        idle(1);
    }

    /** Opens the splash that TestFunction started, as Android would, and lets it run until it leaves. */
    private void runSplash() {
        // Robolectric records the start but does not launch the activity, so the splash is built
        // by hand from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("  splash opens: " + intent.getComponent().getClassName());
        // The permissions are granted on the application before the splash is created, so it
        // starts with them held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(GDTSplashActivity.class, intent).setup().get();
        idle(8);
        System.out.println("  splash finished: " + splash.isFinishing() + ", result " + shadowOf(splash).getResultCode()
                + ", result=" + shadowOf(splash).getResultIntent().getStringExtra("result"));
    }

    /** A container view on the host's screen. */
    private ViewGroup container() {
        FrameLayout layout = new FrameLayout(activity);
        // Each call stacks another 400 px high container onto the screen; earlier ones are not
        // removed.
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        return layout;
    }

    /** Lets the ads (which answer on the main looper, some after a delay) run for a while. */
    private void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Prints every listener callback of one ad. */
    static class Printer implements ADListener, ADRewardListener, ADSplashListener, ADNativeCustomListener {
        private final String ad;

        Printer(String ad) {
            this.ad = ad;
        }

        private void print(String callback) {
            System.out.println("  " + ad + " listener: " + callback);
        }

        public void onSuccess() { print("onSuccess"); }
        public void onError(ADError error) { print("onError " + error.getErrorCode() + " " + error.getErrorMsg()); }
        public void onClose() { print("onClose"); }
        public void onReward() { print("onReward"); }
        public void onTick(long millisUntilFinished) { print("onTick " + millisUntilFinished); }
        public void onDismissed() { print("onDismissed"); }
        public void onClicked() { print("onClicked"); }
        public void onClose(int viewStatus, View view) { print("onClose " + viewStatus); }
    }

    private void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog showing: " + dialog.isShowing() + ", buttons: " + text(dialog, "dialog_confirm")
                + " / " + text(dialog, "dialog_cancel"));
    }

    private void click(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  user taps " + text(dialog, button));
        dialog.findViewById(id(button)).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("  dialog showing: " + dialog.isShowing());
    }

    private String text(AlertDialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name. findViewById then returns null, and text
        // and click throw.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
