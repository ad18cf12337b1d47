package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the platform-4 ad SDK's splash ad. A load answers on the main looper: for a
 * non-empty position id it builds the plain ad view, reports it loaded and shown, and reports the
 * time over after {@link #SHOW_MS} unless the skip view is clicked first (then it reports the
 * skip); an empty id answers the no-ad error.
 */
public class FADSplash {
    static final long SHOW_MS = 5000;

    private final Activity activity;
    private final View skipView;
    private final String appId;
    private final String posId;
    private final FADSplashLisener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private boolean finished;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                finished = true;
                listener.onAdTimeOver();
            }
        }
    };

    public FADSplash(Activity activity, View skipView, String appId, String posId, FADSplashLisener listener) {
        this.activity = activity;
        this.skipView = skipView;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onADError(new FADError(FADError.NO_AD, "no ad"));
                    return;
                }
                view = new FADAdView(activity);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
                if (skipView != null) {
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!finished) {
                                finished = true;
                                handler.removeCallbacks(timeOver);
                                listener.onAdSkip();
                            }
                        }
                    });
                }
                listener.onADLoaded();
                listener.onAdShow();
                handler.postDelayed(timeOver, SHOW_MS);
            }
        });
    }

    public View getView() {
        return view;
    }
}
