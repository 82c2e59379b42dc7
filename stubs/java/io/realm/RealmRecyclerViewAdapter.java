package io.realm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for io.realm.RealmRecyclerViewAdapter (realm-android-adapters, built on the in-memory
 * Realm, see Realm.java): a RecyclerView adapter over a live Realm collection that, with
 * autoUpdate, follows the collection's change sets while attached to a RecyclerView.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private final boolean hasAutoUpdates;
    private final boolean updateOnModification;
    private final OrderedRealmCollectionChangeListener listener;
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this(data, autoUpdate, true);
    }

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification) {
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        this.updateOnModification = updateOnModification;
        this.listener = autoUpdate ? createListener() : null;
    }

    private OrderedRealmCollectionChangeListener createListener() {
        return new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object collection, OrderedCollectionChangeSet changeSet) {
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                for (int i = deletions.length - 1; i >= 0; i--) {
                    notifyItemRangeRemoved(deletions[i].startIndex, deletions[i].length);
                }
                for (OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
                    notifyItemRangeInserted(range.startIndex, range.length);
                }
                if (!updateOnModification) return;
                for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                    notifyItemRangeChanged(range.startIndex, range.length);
                }
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) addListener(adapterData);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) removeListener(adapterData);
    }

    @SuppressWarnings("unchecked")
    private void addListener(OrderedRealmCollection<T> data) {
        RealmStore.addListener(data, listener);
    }

    private void removeListener(OrderedRealmCollection<T> data) {
        RealmStore.removeListener(data, listener);
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    public T getItem(int index) {
        return isDataValid() ? adapterData.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (hasAutoUpdates) {
            if (isDataValid()) removeListener(adapterData);
            if (data != null) addListener(data);
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }
}
