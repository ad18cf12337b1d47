/*
 * Serves a RecyclerView from one list that mixes data rows with native ads, which setAds inserts
 * at their map keys after setItems has supplied the rows; getItemViewType splits rows by whether
 * they are a NativeMediaADData. onCreateViewHolder gives ad rows an empty FrameLayout holder, and
 * each bind empties it and adds a newly built ad view, while the subclass creates and binds data
 * rows. The ad map also drives video control: pausePlaying stops and records playing videos,
 * playAds resumes them, scrollVideo passes scrolls to loaded videos and destroyAds releases the
 * ads. Tapping a close button removes its row and notifies the recycler.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.util.AdItemType;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ad相关的recyclerView adapter
 * */
public abstract class NativeAdRecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Holds data rows and, once setAds has run, the ad objects inserted among them.
     */
    private List items = new ArrayList();
    //被暂停的视频广告
    private List<NativeMediaADData> pausedAds ;
    //广告
    private Map<Integer,NativeMediaADData> adMap;
    //广告是否可关闭
    private boolean clickable;
    /**
     * Handed to bindAd as its last argument for a loaded video ad.
     */
    private boolean autoPlay;

    public NativeAdRecyclerAdapter2(Context context) {
        this.context = context;

    }

    /**
     * Emptying the holder first means a recycled holder never keeps an earlier ad's view. On an
     * unsupported type or an exception the holder stays empty and the error is logged.
     */
    private void bindAdViewHolder(NativeAdRecyclerAdapter2.AdViewHolder holder, int position) {
        try {
            holder.layout.removeAllViews();
            // Only holders made for TYPE_AD rows reach here, so this row is expected to be an ad;
            // any other row ends in the catch.
            NativeMediaADData ad = (NativeMediaADData) items.get(position);
            ViewGroup view = null;
            if(ad.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                AdNative3Image ad3Image = new AdNative3Image(context);
                ad3Image.setText(ad.getDesc());
                ad3Image.setTitle(ad.getTitle());
                ad3Image.setImages(ad.getImgList());
                ad3Image.closeButton.setVisibility(clickable?View.VISIBLE:View.GONE);
                // The tag is the position at bind time; removeItem rebinds the remaining rows,
                // which refreshes these tags.
                ad3Image.closeButton.setTag(position);
                ad3Image.closeButton.setOnClickListener(clickable?itemClickListener:null);
                view = ad3Image;
            } else if(ad.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT ||
                    ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                // Video ads share this layout and first show the still image; the video is
                // attached below only once loaded.
                AdNative2Image2Text ad2Image2Text = new AdNative2Image2Text(context);
                ad2Image2Text.setTitle(ad.getTitle());
                ad2Image2Text.setText(ad.getDesc());
                ad2Image2Text.setMediaImage(ad.getImgUrl());
                ad2Image2Text.setLogoImage(ad.getIconUrl());
                ad2Image2Text.mediaView.setVisibility(View.GONE);
                ad2Image2Text.imageView.setVisibility(View.VISIBLE);
                ad2Image2Text.closeButton.setVisibility(clickable?View.VISIBLE:View.GONE);
                ad2Image2Text.closeButton.setTag(position);
                ad2Image2Text.closeButton.setOnClickListener(clickable?itemClickListener:null);
                view = ad2Image2Text;
            } else if(ad.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                AdNative1Image2Text ad1Image2Text = new AdNative1Image2Text(context);
                ad1Image2Text.setLogoImage(ad.getIconUrl());
                ad1Image2Text.setTitle(ad.getTitle());
                ad1Image2Text.setText(ad.getDesc());
                ad1Image2Text.closeButton.setVisibility(clickable?View.VISIBLE:View.GONE);
                ad1Image2Text.closeButton.setTag(position);
                ad1Image2Text.closeButton.setOnClickListener(clickable?itemClickListener:null);
                view = ad1Image2Text;
            }
            if(view != null) {
                // The view is added to the holder before onExposured, so the reported view is
                // already inside the row.
                holder.layout.addView(view);
                ad.onExposured(view);
                view.setOnClickListener(new AdClickListener(ad));
                // The cast below holds because NATIVE_VIDEO always builds an AdNative2Image2Text.
                if(ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // An unloaded video only starts a preload; a later bind finds it loaded and
                    // attaches the video.
                    if(ad.isVideoLoaded()) {
                        //已经加载好视频
                        AdNative2Image2Text adNative2Image2Text = (AdNative2Image2Text)view;
                        adNative2Image2Text.bindAd(ad,true,false,autoPlay);
                    } else {
                        //需要加载视频
                        ad.preLoadVideo();
                    }
                }
            } else {
                AdLog.error("NativeMediaRecyclerAdapter","生成视图失败",new Exception("不支持的类型:"+ad.getAdPatternType()));
            }
        } catch (Exception e) {
            AdLog.error("NativeMediaRecyclerAdapter","生成视图失败",e);
        }
    }

    /**
     * 生成普通类型viewholder
     * */
    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent);

    /**
     * 绑定普通类型viewholder
     * */
    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Forwards a click on the ad view to the ad object it was built for.
     */
    class AdClickListener implements View.OnClickListener {
        private NativeMediaADData ad;
        private AdClickListener(NativeMediaADData ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if(ad != null)
            ad.onClicked(v);
        }
    }

    /**
     * Ad rows need only a bare container whose content each bind replaces.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout layout;

        public AdViewHolder(View itemView) {
            super(itemView);
            // itemView must be a FrameLayout, as onCreateViewHolder creates it, or this cast
            // fails.
            layout = (FrameLayout) itemView;
        }
    }

    /**
     * 播放视频广告
     * */
    public void playAds() {
        // Plays only what the last pausePlaying recorded; before any pause nothing happens, and
        // the record is kept after playing.
        if(pausedAds != null && pausedAds.size() > 0) {
            for (NativeMediaADData ad:pausedAds) {
                if(ad != null) {
                    ad.play();
                }
            }
        }
    }

    /**
     * Out-of-range tags are ignored.
     */
    private void removeItem(int position) {
        if(position >= 0  && position < items.size()) {
            items.remove(position);
            // notifyItemRemoved animates the gap, and the range change over all rows rebinds them
            // so close-button tags match the new indexes. For example, closing row 2 of 6 leaves 5
            // rows, and the ad that was at 4 is rebound with tag 3.
            notifyItemRemoved(position);
            notifyItemRangeChanged(0,items.size());
        }
    }

    /**
     * 将滚动事件通知给可见区域内已加载的视频广告
     * */
    public void scrollVideo(View targetView) {
        if(targetView != null && targetView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) targetView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a LinearLayoutManager gives the visible range here; other managers go to the
            // branch that notifies every loaded video.
            if(layoutManager instanceof LinearLayoutManager) {
                int firstItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int endItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if(adMap != null) {
                    for(int position : adMap.keySet()) {
                        NativeMediaADData ad = adMap.get(position);
                        // For example, with items 3 to 8 visible, a loaded video ad keyed 5 gets
                        // onScroll and one keyed 10 does not.
                        if(position >= firstItemPosition && position <= endItemPosition && ad != null
                                && ad.isVideoAD() && ad.isVideoLoaded()) {
                            ad.onScroll(position, recyclerView);
                        }
                    }
                }
            } else if(adMap != null) {
                //无法得到可见范围时通知所有已加载的视频广告
                for(int position : adMap.keySet()) {
                    NativeMediaADData ad = adMap.get(position);
                    if(ad != null
                            && ad.isVideoAD() && ad.isVideoLoaded()) {
                        ad.onScroll(position, recyclerView);
                    }
                }
            }
        }
    }

    /**
     * Call before setAds, which inserts ads into whichever list is stored here.
     */
    public void setItems(List items) {
        if(this.items != items) {
            this.items.clear();
        }
        // clear() runs on the old list before it is replaced, unless the same list is passed again.
        // The new list is stored by reference, so later inserts and removals change the caller's
        // list.
        this.items = items;
    }

    /**此处设置广告*/
    public void setAds(Map<Integer,NativeMediaADData> adMap,boolean clickable,boolean autoPlay) {
        // clickable is stored even when there are no rows to insert into.
        this.clickable = clickable;
        // Without rows the map is not stored, so adMap keeps its earlier value and only a full
        // refresh is issued.
        if(this.items == null || this.items.size()==0) {
            notifyDataSetChanged();
        }else {
            this.adMap = adMap;
            // A null map is still stored, making hasAd return false, and no refresh is issued.
            if(this.adMap == null) return;
            // Counting from 1 up to <= 3 caps preloads here at three; the remaining video ads
            // preload on their first bind.
            int videoCount = 1;
            for(int position : this.adMap.keySet()) {
                // Keys index the list as it grows, so earlier inserts shift later ones and order
                // depends on the map's iteration. For example, with 5 rows and keys 1 then 3, the
                // first ad makes 6 rows and the second goes in before the row that started at 2. A
                // key equal to the current size is skipped.
                if(position >= 0 && position < this.items.size() && this.adMap.get(position)!=null) {
                    this.items.add(position,this.adMap.get(position));
                    if(this.adMap.get(position).getAdPatternType() == AdPatternType.NATIVE_VIDEO && videoCount <= 3) {
                        this.adMap.get(position).preLoadVideo();
                        videoCount++;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up by map key, the index an ad was asked to take, not by what the row holds now.
     */
    public boolean hasAd(int position) {
        if(adMap == null) {
            return false;
        }
        return adMap.get(position) != null ;
    }

    /**
     * 停止正在播放的视频广告并记录下来
     * */
    public void pausePlaying() {
        // With a map present a new record replaces the old one, so playAds only resumes videos
        // that were playing at this call; with a null map the earlier record stays.
        if(adMap != null) {
            Iterator<Integer> iterator = adMap.keySet().iterator();
            pausedAds = new ArrayList();
            while(iterator.hasNext()) {
                int key = iterator.next();
                NativeMediaADData ad = adMap.get(key);
                if(ad != null && ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO && ad.isPlaying()) {
                    ad.stop();
                    pausedAds.add(ad);
                }
            }
        }

    }

    /**
     * 销毁所有广告
     * */
    public void destroyAds() {
        // Ads are destroyed but stay in the map and the list.
        if(adMap != null) {
            for(NativeMediaADData ad:adMap.values()) {
                if(ad != null) {
                    ad.destroy();
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list, possible after setItems(null), counts as 0 rows.
        return items==null?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns an AdItemType ordinal, which onCreateViewHolder turns back into the enum
        // constant.
        return items.get(position) instanceof NativeMediaADData? AdItemType.TYPE_AD.ordinal(): AdItemType.TYPE_DATA.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder's class, so it relies on onCreateViewHolder having built the
        // holder for this row's view type.
        if(holder instanceof AdViewHolder) {
            bindAdViewHolder((AdViewHolder) holder, position);
        } else {
            bindDataViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(AdItemType.values()[viewType] == AdItemType.TYPE_AD) {
            // The ad container is built from the stored context rather than inflated from parent.
            return new AdViewHolder(new FrameLayout(context));
        } else {
            return createDataViewHolder(parent);
        }
    }

    /**
     * Shared close-button handler that removes the row whose index is stored as the button's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects an Integer tag; any other tag lands in the catch and is only
            // printed.
            if(v.getTag() != null) {
                try {
                    int position = (int) v.getTag();
                    removeItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
