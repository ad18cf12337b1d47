package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the platform-2 ad SDK's TTNativeAd: a plain self-rendered ad whose title,
 * description and one small image's address are built from its code id. The address lies under the
 * reserved ".invalid" domain, which never resolves. The caller's views tell the listener when the ad
 * is shown and clicked.
 */
public class TTNativeAd extends PlainAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final TTImage image;

    TTNativeAd(Context context, AdSlot slot) {
        super(context, slot);
        image = new TTImage(690, 388, "http://ad.invalid/" + slot.codeId + ".png");
    }

    public String getTitle() {
        return "AD " + slot.codeId;
    }

    public String getDescription() {
        return "A plain ad for " + slot.codeId;
    }

    public TTImage getIcon() {
        return image;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(image);
    }

    public int getImageMode() {
        // This is always small-image mode; the SDK reports each ad's own mode.
        return TTAdConstant.IMAGE_MODE_SMALL_IMG;
    }

    /** The "AD" mark: a small block in the ad colour. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(COLOR);
        return logo;
    }

    /** A landing-page ad downloads nothing, so it needs no Activity for that. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * A tap on one of clickViews is a click, on one of creativeViews (and not clickViews) a
     * creative click; the ad is shown once container is on screen.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        onShown(container, () -> listener.onAdShow(this));
    }
}
