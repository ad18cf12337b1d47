package com.calriza.zettaisman;

import air.com.inline.android.Kaineko.R;

import android.view.Menu;
import android.view.ViewGroup;

import com.velvolor.android.GDTSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsLayoutAndMenuAndStartsTheSplashForAResult() {
        // setup() runs create, start and resume, so the content view and the options menu exist
        // before they are checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame holds exactly one child, the layout the activity set.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        // True means the quit item is handled by the activity itself.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.quit)));

        activity.createGDTSplash();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GDTSplashActivity.class.getName(), started.intent.getComponent().getClassName());
        // The splash is started for a result under this exact request code, so a change on either
        // side breaks this check.
        assertEquals(7658901, started.requestCode);
    }
}
