package com.zenberix.manager;

import android.Manifest;
import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Activity with nothing
     * granted by an earlier test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void callFromAir() {
        FREContext context = new MainExtension().createContext("");
        // There is no status listener, because these tests check only the permission request.
        context.attach(activity, null);
        context.getFunctions().get("RequestPermissions").call(context, new FREObject[0]);
    }

    @Test
    public void asksForBothWhenOneIsMissing() {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        callFromAir();
        // The request lists both permissions, including the one already granted.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void asksNothingWhenBothAreGranted() {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        callFromAir();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
