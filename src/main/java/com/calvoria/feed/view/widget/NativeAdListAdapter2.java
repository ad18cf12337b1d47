/*
 * Mixes caller-supplied data rows with native ad objects in one list for a ListView, building a
 * new ad view for each ad row and leaving normal rows to the subclass through createDataView.
 * setItems must come before setAds, which inserts each ad from the position-keyed map into the
 * stored list at its key, so the list holds both kinds of row and getItemViewType tells them apart
 * by instanceof. The same map drives video control: pausePlaying stops playing videos and records
 * them, playAds restarts that record, scrollVideo forwards scrolls to visible loaded videos and
 * destroyAds releases the ads. A close button on an ad removes its row.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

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
 * Ad相关的list view adapter
 * */
public abstract class NativeAdListAdapter2 extends BaseAdapter{
    private Context context;
    /**
     * Holds data rows and, after setAds, the inserted ad objects; it is a raw List because both
     * kinds share it.
     */
    private List items = new ArrayList();
    //被暂停的视频广告
    private List<NativeMediaADData> pausedAds ;
    //广告
    private Map<Integer,NativeMediaADData> adMap;
    //广告是否可关闭
    private boolean clickable;
    /**
     * Passed as the last argument of bindAd when a loaded video ad is shown.
     */
    private boolean autoPlay;

    public NativeAdListAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Picks a layout by the ad's pattern type and fills it. It returns null for an unsupported
     * type or for any thrown exception, which is logged. No view is reused, so each getView on an
     * ad row builds and reports a new view.
     */
    private View createAdView(int position) {
        ViewGroup view = null;
        try {
            // getView only routes rows that are NativeMediaADData here; any other row would fail
            // this cast and end in the catch.
            NativeMediaADData ad = (NativeMediaADData) items.get(position);
            if(ad.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                AdNative3Image ad3Image = new AdNative3Image(context);
                ad3Image.setText(ad.getDesc());
                ad3Image.setTitle(ad.getTitle());
                ad3Image.setImages(ad.getImgList());
                ad3Image.closeButton.setVisibility(clickable?View.VISIBLE:View.GONE);
                // The row index is kept as the close button's tag so itemClickListener knows which
                // row to remove.
                ad3Image.closeButton.setTag(position);
                ad3Image.closeButton.setOnClickListener(clickable?itemClickListener:null);
                view = ad3Image;
            } else if(ad.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT ||
                    ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                // Video ads use the two-image layout with the still image shown and the media view
                // hidden; video is attached further down only once it has loaded.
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
            // view stays null when no branch matched, which is logged as an unsupported type.
            if(view != null) {
                // onExposured runs on each newly built view, that is on every getView for this
                // row.
                ad.onExposured(view);
                view.setOnClickListener(new NativeAdListAdapter2.AdClickListener(ad));
                // The cast below holds because NATIVE_VIDEO always took the AdNative2Image2Text
                // branch.
                if(ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // An unloaded video only gets a preload; the row shows its still image until a
                    // later getView finds isVideoLoaded true.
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
        return view;
    }

    /**
     * 生成普通类型item
     * */
    public abstract View createDataView(int position, View convertView, ViewGroup parent);

    /**
     * Forwards a click on the whole ad view to the ad object the view was built for.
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
     * 播放视频广告
     * */
    public void playAds() {
        // Before any pausePlaying, pausedAds is null and nothing happens. The record is kept after
        // playing, so a second call without a new pause calls play() on the same ads again.
        if(pausedAds != null && pausedAds.size() > 0) {
            for (NativeMediaADData ad:pausedAds) {
                if(ad != null) {
                    ad.play();
                }
            }
        }
    }

    /**
     * Indexes outside the list are ignored, such as a tag left stale after earlier removals
     * shifted the rows.
     */
    private void removeItem(int position) {
        if(position >= 0  && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 将滚动事件通知给可见区域内已加载的视频广告
     * {@link  NativeAdRecyclerAdapter2#scrollVideo(View)}
     * */
    public void scrollVideo(View targetView) {
        // Needs a ListView to read the first and last visible positions; any other view is
        // ignored.
        if(targetView != null && targetView instanceof ListView) {
            ListView listView = (ListView) targetView;
            int firstItemPosition = listView.getFirstVisiblePosition();
            int endItemPosition = listView.getLastVisiblePosition();

            if(adMap != null) {
                // Map keys are compared with visible positions. For example, with rows 4 to 9
                // visible, a loaded video ad keyed 6 gets onScroll and one keyed 12 does not.
                for(int position : adMap.keySet()) {
                    NativeMediaADData ad = adMap.get(position);
                    if(position >= firstItemPosition && position <= endItemPosition && ad != null
                            && ad.isVideoAD() && ad.isVideoLoaded()) {
                        ad.onScroll(position, listView);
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
        // The new list is stored as given, not copied, so later inserts and removals change the
        // caller's list.
        this.items = items;
    }

    /**此处设置广告*/
    public void setAds(Map<Integer,NativeMediaADData> adMap,boolean clickable,boolean autoPlay) {
        // clickable is stored even when there are no rows and no ads are inserted.
        this.clickable = clickable;
        // With no rows the map is not stored, so adMap keeps its earlier value and only a refresh
        // is issued.
        if(this.items == null || this.items.size()==0) {
            notifyDataSetChanged();
        }else {
            this.adMap = adMap;
            // A null map is still stored, so hasAd then returns false, and no refresh is issued.
            if(this.adMap == null) return;
            // Starting at 1 and checking <= 3 allows at most three preloads here; other video ads
            // preload when createAdView first shows them.
            int videoCount = 1;
            // Each key is used as an index into the list as it grows, so results depend on the
            // map's iteration order. For example, with 5 rows and keys 2 then 4, the ad at 2 makes
            // 6 rows and the second ad goes in before the row that started at 3. A key equal to
            // the current size is skipped, so no ad is appended at the end.
            for(int position : this.adMap.keySet()) {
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
     * Checks the map by key, the index the ad was asked to occupy, not what the list holds at that
     * row now.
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
        // With a map present the record is replaced on each call, so playAds resumes only videos
        // that were playing at the latest pause; with a null map the earlier record stays.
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
    public int getCount() {
        // After setItems(null) the list is null and the count is 0.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items==null?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One recycled view type per AdItemType constant; getItemViewType returns ordinals, which
        // must stay below this count.
        return AdItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof NativeMediaADData? AdItemType.TYPE_AD.ordinal(): AdItemType.TYPE_DATA.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on only for data rows; ad rows get a new view, possibly null, from
        // createAdView.
        if(AdItemType.values()[getItemViewType(position)] == AdItemType.TYPE_AD) {
            return createAdView(position);
        } else {
            return createDataView(position, convertView, parent);
        }
    }

    /**
     * Shared close-button handler that reads the row index stored as the button tag and removes
     * that row.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects an Integer tag; anything else lands in the catch and is only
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
