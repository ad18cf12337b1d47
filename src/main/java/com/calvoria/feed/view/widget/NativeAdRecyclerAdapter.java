/*
 * Adapts a RecyclerView list that mixes data rows with NativeADDataRef ad objects. Ad rows get a
 * FrameLayout holder whose content is rebuilt on each bind from the ad's pattern type, and other
 * rows go to the subclass's createDataViewHolder and bindDataViewHolder. insertAds splices ads
 * into the list and decides whether close buttons show. A close tap reads the row position from
 * the button tag and removes that row with item-level notifications. View types are AdItemType
 * ordinals, which onCreateViewHolder maps back to a holder kind.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

public abstract class NativeAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List items = new ArrayList<>();
    private Map<Integer, NativeADDataRef> insertedAds;
    /**
     * Read on every bind rather than captured per row, so rows bound after insertAds follow the
     * latest value.
     */
    private boolean clickEnabled;

    public NativeAdRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup);

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * One listener is shared by every close button, and the tag holds the position the row had
     * when it was bound. A non-Integer tag fails the cast, and that exception is caught and
     * printed.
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
     * notifyItemRangeChanged rebinds the rows from the removed index on, so close-button tags
     * match their new positions.
     */
    private void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, items.size() - index);
        }
    }

    /**
     * A brand-new ad layout is built on every bind instead of reusing the holder's previous child.
     * Because the container is cleared first, it holds at most one ad view. onExposured is called
     * again whenever a row is rebound.
     */
    private void bindAdView(NativeAdViewHolder adViewHolder, int position) {
        View view = null;
        try {
            NativeADDataRef adItem = (NativeADDataRef) items.get(position);
            adViewHolder.container.removeAllViews();
            // 3: three images, 4: icon with text, 1 and 2: big image with text
            if (adItem.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                AdNative3Image adNative3Image = new AdNative3Image(context);
                adNative3Image.setText(adItem.getDesc());
                adNative3Image.setTitle(adItem.getTitle());
                adNative3Image.setImages(adItem.getImgList());
                adNative3Image.closeButton.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                adNative3Image.closeButton.setTag(position);
                adNative3Image.closeButton.setOnClickListener(clickEnabled ? tagClickListener : null);
                view = adNative3Image;
            } else if (adItem.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(context);
                adNative1Image2Text.setLogoImage(adItem.getIconUrl());
                adNative1Image2Text.setTitle(adItem.getTitle());
                adNative1Image2Text.setText(adItem.getDesc());
                adNative1Image2Text.closeButton.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                adNative1Image2Text.closeButton.setTag(position);
                adNative1Image2Text.closeButton.setOnClickListener(clickEnabled ? tagClickListener : null);
                view = adNative1Image2Text;

            } else if (adItem.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT || adItem.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                adNative2Image2Text.setTitle(adItem.getTitle());
                adNative2Image2Text.setText(adItem.getDesc());
                adNative2Image2Text.setBigImage(adItem.getImgUrl());
                adNative2Image2Text.setLogoImage(adItem.getIconUrl());
                adNative2Image2Text.mediaView.setVisibility(View.GONE);
                adNative2Image2Text.imageView.setVisibility(View.VISIBLE);
                adNative2Image2Text.closeButton.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                adNative2Image2Text.closeButton.setTag(position);
                adNative2Image2Text.closeButton.setOnClickListener(clickEnabled ? tagClickListener : null);
                view = adNative2Image2Text;
            }
            // Any other pattern type leaves view null, so the container stays empty and the type
            // is logged as unsupported.
            if (view != null) {
                adViewHolder.container.addView(view);
                adItem.onExposured(view);
                view.setOnClickListener(new NativeAdRecyclerClickListener(adItem));
            } else {
                AdLog.error("NativeCustomRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adItem.getAdPatternType()));
            }
        } catch (Exception e) {
            AdLog.error("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }
    }

    /**
     * Clears the previous list before replacing the reference, which also empties a list the
     * caller still holds; passing that same list again keeps its rows.
     */
    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * clickEnabled changes even when the list is empty and nothing is inserted. Keys apply in map
     * iteration order, and each add shifts later rows. With 5 rows and keys 0 then 2, the first ad
     * lands at 0, old row 0 moves to 1, and the second ad lands at 2. A full notify follows
     * because existing rows change position.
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

    /**
     * Answers from the requested insertion keys, not from what currently sits at that position.
     */
    public boolean hasInsertedAd(int position) {
        return insertedAds != null && insertedAds.get(position) != null;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeADDataRef) {
            return AdItemType.TYPE_AD.ordinal();
        } else {
            return AdItemType.TYPE_DATA.ordinal();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NativeAdViewHolder) {
            bindAdView((NativeAdViewHolder) viewHolder, position);
        } else {
            bindDataViewHolder(viewHolder, position);
        }
    }

    /**
     * viewType comes from getItemViewType as an ordinal, so values()[viewType] stays in range. Ad
     * holders wrap a new FrameLayout built from the adapter's context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (AdItemType.values()[viewType] == AdItemType.TYPE_AD) {
            FrameLayout frameLayout = new FrameLayout(context);
            return new NativeAdViewHolder(frameLayout);
        }
        return createDataViewHolder(parent);
    }

    /**
     * container is the itemView itself, cast once so bindAdView can replace its child on each
     * bind.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }

    /**
     * Keeps the ad object it was built for, so a tap on the ad view calls onClicked with that
     * view.
     */
    class NativeAdRecyclerClickListener implements View.OnClickListener {
        private NativeADDataRef adData;

        private NativeAdRecyclerClickListener(NativeADDataRef adData) {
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
