/*
 * Adapts a mixed list for a ListView. Items that are View instances become ad rows, and any other
 * item is built by the subclass's createDataView. setItems supplies the list, and insertViews
 * splices ad views into it at map-keyed positions. getItemViewType and getView both test
 * instanceof, so row type and rendering agree.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoria.ij.util.AdItemType;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ExpressViewListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds data objects and ad Views together; setItems swaps in the caller's list object itself.
     */
    private List items = new ArrayList<>();
    private Map<Integer, View> insertedViews;

    public ExpressViewListAdapter(Context context) {
        this.context = context;
    }

    public abstract View createDataView(int position, View convertView, ViewGroup parent);

    /**
     * The stored ad view is returned as-is and convertView is ignored. It is first detached from
     * any earlier parent, since Android refuses to add a view that already has a parent.
     */
    private View createAdView(int position) {
        View adView = (View) items.get(position);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (adView instanceof NativeExpressADView) {
            ((NativeExpressADView) adView).render();
        }
        return adView;
    }

    public void removeItem(int position, View view) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    public void insertViews(Map<Integer, View> insertedExposureAds) {
        if (items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        insertedViews = insertedExposureAds;
        if (insertedViews != null) {
            // Each add shifts later rows, so keys count against the list as modified so far, in
            // map iteration order; on a 10-row list, keys 2 then 5 put ads at 2 and 5. Keys at or
            // past the current size are skipped.
            for (int index : insertedViews.keySet()) {
                if (index >= 0 && index < items.size() && insertedViews.get(index) != null) {
                    items.add(index, insertedViews.get(index));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the requested insertion keys, not the item now at that position.
     */
    public boolean hasInsertedView(int position) {
        return insertedViews != null && insertedViews.get(position) != null;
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
        if (items.get(position) instanceof View) {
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
}
