package com.android.game.exit;

import android.app.Activity;
import android.app.AlertDialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExitGameDialogTest {

	private Activity activity;
	private AlertDialog dialog;

	@Before
	public void showDialog() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new MainExtension().createContext("");
		context.attach(activity, null);
		context.getFunctions().get("ExitGameDialog").call(context, new FREObject[0]);
		// Runs the work queued on the main looper so the dialog is already shown when it is looked
		// up.
		ShadowLooper.idleMainLooper();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void confirmEndsTheProcess() {
		tap("dialog_confirm");
		assertFalse(dialog.isShowing());
		// Robolectric records the kill of this process instead of ending the test run, so the kill
		// can be asserted here.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void cancelOnlyDismisses() {
		tap("dialog_cancel");
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private void tap(String name) {
		// Buttons are found by resource name at run time. An unknown name gives id 0, and the
		// click then fails on a null view.
		dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
	}
}
