package com.fenleren.byetedance.admanger;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoADTest {

  private final List<String> events = new ArrayList<>();
  private FREContext context;

  @Before
  public void attachContext() throws Exception {
    // VideoAD keeps the first context for the whole process; each test starts with none.
    Field instance = VideoAD.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    context = new MainExtension().createContext("");
    // Only the event code is recorded; the level is dropped.
    context.attach(activity, (code, level) -> events.add(code));
    // Every test starts with the manager already initialised.
    call("InitADManage", "5001121", "Kaineko");
  }

  private void call(String name, String... args) {
    FREObject[] objects = new FREObject[args.length];
    for (int i = 0; i < args.length; i++) {
      objects[i] = FREObject.newObject(args[i]);
    }
    context.getFunctions().get(name).call(context, objects);
    // Idling after each call means the callbacks it posts are in events before call returns.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void loadedVideoPlaysOnce() {
    call("LoadVideoAD", "901121365");
    assertEquals(Arrays.asList("onRewardVideoAdLoad"), events);
    call("ShowVideoAD");
    // The second show must add nothing, because a loaded video plays only once.
    call("ShowVideoAD");
    assertEquals(Arrays.asList("onRewardVideoAdLoad", "onVideoComplete"), events);
  }

  @Test
  public void emptyCodeIdLoadsNothing() {
    call("LoadVideoAD", "");
    call("ShowVideoAD");
    assertTrue(events.isEmpty());
  }
}
