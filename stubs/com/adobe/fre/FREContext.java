package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's FREContext (the host's Java API). The host hands each context
 * its Activity and a listener for the status events that the extension sends to the AIR side.
 */
public abstract class FREContext {

    /** Host side: receives what dispatchStatusEventAsync sends. */
    public interface StatusListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;

    private StatusListener statusListener;

    /** Host side: gives the context its Activity and where its status events go. */
    public void attach(Activity activity, StatusListener statusListener) {
        this.activity = activity;
        this.statusListener = statusListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        // This runs the listener at once on the calling thread; AIR queues the event instead.
        if (statusListener != null) {
            statusListener.onStatusEvent(code, level);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
