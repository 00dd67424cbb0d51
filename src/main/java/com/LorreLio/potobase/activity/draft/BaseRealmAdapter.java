/*
 * RecyclerView adapter over an ordered Realm collection of drafts that may be null or closed. Row
 * count and item lookup report nothing when the collection is invalid. With autoUpdate, a change
 * listener is added when the adapter attaches to a RecyclerView, removed when it detaches, and
 * moved to the new collection by updateData.
 */
package com.LorreLio.potobase.activity.draft;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.LorreLio.potobase.entity.DraftEntityRealm;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * A RecyclerView adapter over a live Realm collection of drafts. With autoUpdate, a change to the
 * results redraws the list while the adapter is attached to a RecyclerView.
 */
abstract class BaseRealmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed at construction; it decides whether attach, detach and updateData touch the listener.
     */
    private final boolean autoUpdate;
    @Nullable
    private OrderedRealmCollection<DraftEntityRealm> data;
    /**
     * Any change redraws the whole list through notifyDataSetChanged, without per-row updates.
     */
    private final RealmChangeListener listener = new RealmChangeListener() {
        @Override
        public void onChange(Object element) {
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    BaseRealmAdapter(@Nullable OrderedRealmCollection data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            // A null or closed collection gets no listener.
            addListener(data);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            removeListener(data);
        }
    }

    @SuppressWarnings("unchecked")
    private void addListener(OrderedRealmCollection<DraftEntityRealm> collection) {
        // Only RealmResults receive the listener; other ordered collections are shown but not
        // refreshed on change.
        if (collection instanceof RealmResults) {
            ((RealmResults) collection).addChangeListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private void removeListener(OrderedRealmCollection<DraftEntityRealm> collection) {
        if (collection instanceof RealmResults) {
            ((RealmResults) collection).removeChangeListener(listener);
        }
    }

    private boolean isDataValid() {
        return data != null && data.isValid();
    }

    /**
     * No rows once the Realm behind the collection is closed.
     */
    @Override
    public int getItemCount() {
        return isDataValid() ? data.size() : 0;
    }

    @Nullable
    public DraftEntityRealm getItem(int index) {
        // An index outside 0..size-1 gives null instead of throwing; with five rows, index 5
        // returns null.
        return isDataValid() && index >= 0 && index < data.size() ? data.get(index) : null;
    }

    /**
     * Shows another collection, such as the results of a reopened Realm, moving the listener to it.
     */
    @SuppressWarnings("unchecked")
    public void updateData(@Nullable OrderedRealmCollection data) {
        if (autoUpdate) {
            // The old collection loses the listener before the field points elsewhere.
            if (isDataValid()) removeListener(this.data);
            if (data != null) addListener(data);
        }
        this.data = data;
        // The whole list is redrawn once the new collection is in place.
        notifyDataSetChanged();
    }

    @Nullable
    public OrderedRealmCollection<DraftEntityRealm> getCollection() {
        // May be null or belong to a closed Realm; isValid tells which.
        return data;
    }
}
