package com.qq.e.ads.nativ;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) data of one native ad: a plain ad whose title
 * and text are built from its position id and its number in the load. It has no images (empty
 * URLs and list). Exposure and clicks have no ad server to go to here.
 */
public class NativeADDataRef {

    private final String title;

    private final String desc;

    private final int patternType;

    NativeADDataRef(String posId, int number, int patternType) {
        this.title = "AD " + posId + " " + number;
        this.desc = "Ad " + number + " for position " + posId;
        this.patternType = patternType;
    }

    public int getAdPatternType() {
        return patternType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public List<String> getImgList() {
        return new ArrayList<>();
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
