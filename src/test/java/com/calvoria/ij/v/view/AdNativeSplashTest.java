package com.calvoria.ij.v.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADSplashListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdNativeSplashTest {

    private final List<String> events = new ArrayList<>();
    private TextView skip;
    private AdNativeSplash splash;

    /** Shown as a loader shows it: the container cleared of the caller's skip view, which the splash takes in. */
    @Before
    public void showSplash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        skip = new TextView(activity);
        container.addView(skip);
        activity.setContentView(container);
        // The skip view is first laid out in the window as a caller's layout would be. It is then
        // detached, because a view that still has a parent cannot be added to another one.
        container.removeAllViews();
        splash = new AdNativeSplash(activity);
        container.addView(splash, new FrameLayout.LayoutParams(-1, -1));
        // This is called once the splash is in the container. The first test checks that the
        // splash has become the skip view's parent.
        splash.setSkipView(skip);
        splash.setListener(new ADSplashListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add("tick " + millisUntilFinished);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ADError error) {
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onClicked() {
            }
        });
    }

    @Test
    public void countdownTicksEachSecondAndEndsInOnDismissed() {
        assertEquals(splash, skip.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds covers the whole countdown: ticks at 5000 down to 1000, one a second, then
        // onDismissed once.
        assertEquals("[tick 5000, tick 4000, tick 3000, tick 2000, tick 1000, dismissed]", events.toString());
    }

    @Test
    public void skipClickEndsItEarly() {
        // After one second the ticks at 5000 and 4000 have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        skip.performClick();
        // The click has already dismissed the splash, so ten more seconds must add no further
        // ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[tick 5000, tick 4000, dismissed]", events.toString());
    }
}
