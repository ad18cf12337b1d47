package com.ij.f.d.ad;

import android.view.View;

/**
 * Stand-in for the platform-4 ad SDK's native ad data: title, text and image address built from
 * the position id.
 */
public class FADNativeDataRef {
    private final String title;
    private final String desc;
    private final String imgUrl;

    FADNativeDataRef(String posId, int index) {
        this.title = "AD " + posId + " #" + index;
        this.desc = "Ad text of position " + posId;
        // The .invalid domain never resolves, so no image is fetched.
        this.imgUrl = "http://ad.invalid/" + posId + "/" + index + ".png";
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /** The SDK reports the exposure to its server; the stand-in has no server to tell. */
    public void onExposured(View view) {
    }

    /** The SDK reports the click and opens the ad's page; the stand-in has neither. */
    public void onClicked(View view) {
    }
}
