package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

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
        configServer = new ConfigServer(new File("stubs/configserver/media")).start();
        System.setProperty("ij.api", configServer.getBaseUrl());
        System.out.println("config server stand-in at " + configServer.getBaseUrl());
    }

    /** Creates the extension's context as AIR does and gives it the host's Activity. */
    FREContext context(FREExtension extension) {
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
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() throws Exception {
        startConfigServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        FREContext exit = context(new com.android.game.exit.MainExtension());
        call(exit, "ExitGameDialog");
        printDialog();
        click("dialog_cancel");
        call(exit, "ExitGameDialog");
        printDialog();
        click("dialog_confirm");
        System.out.println("  process ended: " + ShadowProcess.wasKilled(android.os.Process.myPid()));

        FREContext permissions = context(new com.zenberix.manager.MainExtension());
        call(permissions, "RequestPermissions");
        System.out.println("  permissions requested: "
                + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        FREContext video = context(new com.fenleren.byetedance.admanger.MainExtension());
        call(video, "InitADManage", "5001121", "Kaineko");
        call(video, "LoadVideoAD", "901121365");
        call(video, "ShowVideoAD");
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
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
