/*
 * Adapts a ListView list that mixes data rows with NativeADDataRef ad objects. Each ad object is
 * turned into one of three layouts chosen by its pattern type and filled with its title,
 * description and images. It is then reported through onExposured and made to forward clicks to
 * onClicked. insertAds splices ads in at map-keyed positions and decides whether close buttons
 * show. A close button's tag carries its row position, which the shared tagClickListener reads to
 * remove that row. Non-ad rows come from the subclass's createDataView.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoria.ij.util.AdItemType;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NativeAdListAdapter extends BaseAdapter {
    private Context context;
    private List items = new ArrayList<>();
    private Map<Integer, NativeADDataRef> insertedAds;
    /**
     * Set by insertAds and read on every later createAdView, so it governs close buttons on all
     * rows built afterwards.
     */
    private boolean clickEnabled;

    public NativeAdListAdapter(Context context) {
        this.context = context;
    }

    public abstract View createDataView(int position, View convertView, ViewGroup parent);

    /**
     * One listener serves every close button, and the row to drop comes from the button's tag. A
     * tag that is not an Integer fails the cast, and that exception is caught and printed.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                try {
                    int index = (int) view.getTag();
                    removeItem(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Indices outside the list are ignored, so a tag past the end removes nothing.
     */
    private void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * convertView is never reused: a new ad view is built on every call, and onExposured is called
     * on each build. Any exception, including a cast failure when the item is not an ad, is logged
     * and null is returned.
     */
    private View createAdView(int position) {
        NativeADDataRef adItem = null;
        View adView = null;
        try {
            adItem = (NativeADDataRef) items.get(position);
            int type = adItem.getAdPatternType();
            // 3: three images, 4: icon with text, 1 and 2: big image with text
            if (type == AdPatternType.NATIVE_3IMAGE) {
                AdNative3Image view = new AdNative3Image(context);
                view.setText(adItem.getDesc());
                view.setTitle(adItem.getTitle());
                view.setImages(adItem.getImgList());
                view.closeButton.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                view.closeButton.setTag(position);
                view.closeButton.setOnClickListener(clickEnabled ? tagClickListener : null);
                adView = view;
            } else if (type == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                AdNative1Image2Text view = new AdNative1Image2Text(context);
                view.setLogoImage(adItem.getIconUrl());
                view.setTitle(adItem.getTitle());
                view.setText(adItem.getDesc());
                view.closeButton.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                view.closeButton.setTag(position);
                view.closeButton.setOnClickListener(clickEnabled ? tagClickListener : null);
                adView = view;
            } else if (type == AdPatternType.NATIVE_2IMAGE_2TEXT || type == AdPatternType.NATIVE_VIDEO) {
                AdNative2Image2Text view = new AdNative2Image2Text(context);
                view.setTitle(adItem.getTitle());
                view.setText(adItem.getDesc());
                view.setBigImage(adItem.getImgUrl());
                view.setLogoImage(adItem.getIconUrl());
                view.mediaView.setVisibility(View.GONE);
                view.imageView.setVisibility(View.VISIBLE);
                view.closeButton.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                view.closeButton.setTag(position);
                view.closeButton.setOnClickListener(clickEnabled ? tagClickListener : null);
                adView = view;
            }

            // adView is still null for any other pattern type; that case is logged as unsupported
            // and null is returned.
            if (adView != null) {
                adItem.onExposured(adView);
                adView.setOnClickListener(new NativeAdClickListener(adItem));
            } else {
                AdLog.error("NativeCustomRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adItem.getAdPatternType()));
            }
        } catch (Exception e) {
            AdLog.error("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }
        return adView;
    }

    /**
     * The old list is cleared before the reference is swapped, so a list previously passed in by
     * the caller is emptied too; passing that same list again keeps its rows.
     */
    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * clickEnabled is stored before the empty-list check, so it changes even when nothing is
     * inserted. Keys apply in map iteration order and each add shifts later rows. For a 4-row list
     * with keys 1 then 3, the ads land at 1 and 3 and the list grows to 6. An empty list returns
     * without notifying.
     */
    public void insertAds(Map<Integer, NativeADDataRef> insertedExposureAds, boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        if (items == null || items.size() == 0) return;
        insertedAds = insertedExposureAds;
        if (insertedAds != null) {
            for (int index : insertedAds.keySet()) {
                if (index >= 0 && index < items.size() && insertedAds.get(index) != null) {
                    items.add(index, insertedAds.get(index));
                }
            }
            notifyDataSetChanged();
        }
    }

    public boolean hasInsertedAd(int position) {
        return insertedAds != null && insertedAds.get(position) != null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return AdItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows are recognised by element class, matching the cast in createAdView.
        if (items.get(position) instanceof NativeADDataRef) {
            return AdItemType.TYPE_AD.ordinal();
        } else {
            return AdItemType.TYPE_DATA.ordinal();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (AdItemType.values()[getItemViewType(i)] == AdItemType.TYPE_AD) {
            return createAdView(i);
        } else {
            return createDataView(i, view, viewGroup);
        }
    }

    /**
     * Keeps its ad object so a tap anywhere on the ad view calls onClicked with that view.
     */
    class NativeAdClickListener implements View.OnClickListener {
        private NativeADDataRef adData;

        private NativeAdClickListener(NativeADDataRef adData) {
            this.adData = adData;
        }

        @Override
        public void onClick(View view) {
            if (adData != null) {
                adData.onClicked(view);
            }
        }
    }
}
