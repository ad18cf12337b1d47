/*
 * Adapts a mixed list for RecyclerView. Items that are Views are hosted in a FrameLayout holder,
 * and other items go to the subclass's createDataViewHolder and bindDataViewHolder.
 * getItemViewType returns AdItemType ordinals, onCreateViewHolder maps the ordinal back to pick
 * the holder, and onBindViewHolder dispatches on the holder's class. setItems and insertViews
 * shape the list before the adapter is notified.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.util.AdItemType;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ExpressViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List items = new ArrayList<>();
    private Map<Integer, View> insertedViews;

    public ExpressViewRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup);

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * The rows from the removed position on are rebound after the removal; the view argument is
     * unused and the position is not range-checked.
     */
    public void removeItem(int position, View view) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * The container is emptied first so a recycled holder shows only this row's ad. The ad view is
     * pulled out of any other parent, such as another holder's container, before being added,
     * since a view can have only one parent.
     */
    private void bindAdViewHolder(ExpressViewHolder adViewHolder, int position) {
        View view = (View) items.get(position);
        adViewHolder.container.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adViewHolder.container.addView(view);
        if (view instanceof NativeExpressADView) {
            ((NativeExpressADView) view).render();
        }
    }

    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * Keys are applied one at a time in map iteration order, and each add shifts later rows. With
     * a null or empty list, the new map is not stored, so hasInsertedView keeps answering from the
     * previous map.
     */
    public void insertViews(Map<Integer, View> insertedExposureAds) {
        if (items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        insertedViews = insertedExposureAds;
        if (insertedViews != null) {
            for (int index : insertedViews.keySet()) {
                if (index >= 0 && index < items.size() && insertedViews.get(index) != null) {
                    items.add(index, insertedViews.get(index));
                }
            }
            notifyDataSetChanged();
        }
    }

    public boolean hasInsertedView(int position) {
        return insertedViews != null && insertedViews.get(position) != null;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ExpressViewHolder) {
            bindAdViewHolder((ExpressViewHolder) viewHolder, position);
        } else {
            bindDataViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an ordinal produced by getItemViewType, so indexing values() with it stays
        // in range.
        if (AdItemType.values()[viewType] == AdItemType.TYPE_AD) {
            FrameLayout frameLayout = new FrameLayout(context);
            return new ExpressViewHolder(frameLayout);
        }
        return createDataViewHolder(parent);
    }

    /**
     * container is the itemView itself, cast once so bindAdViewHolder can swap the hosted ad view.
     */
    class ExpressViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public ExpressViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
