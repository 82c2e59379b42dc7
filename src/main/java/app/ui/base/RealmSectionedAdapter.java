/*
 * Presents an ordered Realm collection in a RecyclerView, inserting a header row before each run
 * of consecutive items that share a section title. computeSections walks the collection once and
 * records every header in a SparseArray keyed by its adapter row. toAdapterPosition and
 * toCollectionIndex convert between rows and collection indices by counting the headers before
 * them. With autoUpdate, one change listener recomputes the headers on each change and follows the
 * collection through updateData and the RecyclerView attach and detach callbacks.
 */
package app.ui.base;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;
import io.realm.RealmList;
import io.realm.RealmModel;

public abstract class RealmSectionedAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private boolean autoUpdate;
	private boolean notifyOnChange;
	private OrderedRealmCollection<T> collection;
	/**
	 * A value of zero or less turns the limit off; otherwise computeSections looks at maxItems + 1
	 * items (3 for maxItems 2), because it stops only once offset exceeds maxItems.
	 */
	private int maxItems;
	/**
	 * Keyed by each header's adapter row and filled in rising key order, so valueAt(i) walks the
	 * headers from top to bottom.
	 */
	private SparseArray<Section> sections;
	private OrderedRealmCollectionChangeListener changeListener;

	public RealmSectionedAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
		this(data, autoUpdate, true, -1);
	}

	public RealmSectionedAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification, int maxItems) {
		this.autoUpdate = autoUpdate;
		this.notifyOnChange = updateOnModification;
		this.maxItems = maxItems;
		this.sections = new SparseArray<Section>();
		// Created before updateData, which registers this listener on the new collection when
		// autoUpdate is set.
		this.changeListener = autoUpdate ? createListener() : null;
		updateData(data);
	}

	private OrderedRealmCollectionChangeListener createListener() {
		return new OrderedRealmCollectionChangeListener() {
			@Override
			public void onChange(Object collection, OrderedCollectionChangeSet changeSet) {
				// Copied before computeSections clears and refills the shared array, so
				// sameSections can compare the old headers with the new ones.
				SparseArray<Section> previous = sections.clone();
				computeSections();
				if (changeSet == null) {
					// Without a change set, refresh everything.
					notifyDataSetChanged();
					return;
				}
				// Insertions, deletions and title changes move headers, so refresh everything; only
				// modifications are notified row by row.
				if (changeSet.getDeletionRanges().length > 0 || changeSet.getInsertionRanges().length > 0
						|| !sameSections(previous)) {
					notifyDataSetChanged();
					return;
				}

				// With updateOnModification false, modification ranges are ignored.
				if (!notifyOnChange) return;

				// modifications
				// Changes should be processed from the lowest index to the biggest index.
				// E.g, from the top to bottom of a ListView.
				for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
					for (int j = range.startIndex; j < range.startIndex + range.length; j++) {
						// j is a collection index and is shifted by the headers above it; with
						// titles A, A, B, index 2 becomes row 4.
						RealmSectionedAdapter.this.notifyItemChanged(toAdapterPosition(j));
					}
				}
			}
		};
	}

	private boolean isDataValid() {
		return collection != null && collection.isValid();
	}

	private boolean sameSections(SparseArray<Section> other) {
		if (other.size() != sections.size()) return false;
		for (int i = 0; i < sections.size(); i++) {
			if (other.keyAt(i) != sections.keyAt(i)
					|| !TextUtils.equals(other.valueAt(i).title, sections.valueAt(i).title)) return false;
		}
		return true;
	}

	private int toAdapterPosition(int index) {
		int headers = 0;
		for (int i = 0; i < sections.size(); i++) {
			// A header counts when its section starts at or before index; the early break holds
			// because sourcePosition rises with the key order.
			if (sections.valueAt(i).sourcePosition <= index) headers++;
			else break;
		}
		return index + headers;
	}

	private void addListener(OrderedRealmCollection<T> data) {
		if (data instanceof RealmResults) {
			((RealmResults) data).addChangeListener(changeListener);
		} else if (data instanceof RealmList) {
			((RealmList) data).addChangeListener(changeListener);
		} else {
			throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
		}
	}

	private void removeListener(OrderedRealmCollection<T> data) {
		if (data instanceof RealmResults) {
			((RealmResults) data).removeChangeListener(changeListener);
		} else if (data instanceof RealmList) {
			((RealmList) data).removeChangeListener(changeListener);
		} else {
			throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
		}
	}

	// Maps an adapter position to an index in the collection by skipping the headers before it.
	private int toCollectionIndex(int position) {
		int offset = 0;
		// Header rows have no collection item.
		if (isSectionHeader(position)) return -1;

		// Each header at or above the row moves it back by one; with headers at rows 0 and 3, row
		// 4 maps to index 2.
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.valueAt(i);
			if (section.position <= position) {
				offset--;
			} else {
				break;
			}
		}
		return position + offset;
	}

	public T getItem(int position) {
		// Rows past the end and header rows yield null instead of a collection item.
		if (isSectionHeader(position) || position > getItemCount() - 1)
			return null;
		return collection.get(toCollectionIndex(position));
	}

	public Section getSection(int position) {
		return isSectionHeader(position) ? sections.get(position) : null;
	}

	public SparseArray<Section> getSections() {
		return sections;
	}

	public boolean isSectionHeader(int position) {
		return sections.get(position) != null;
	}

	/**
	 * Only neighbouring items are grouped: items whose titles match by TextUtils.equals stay in
	 * one section, and a title that returns after a different one opens a new header.
	 */
	public abstract CharSequence getSectionTitle(T item);

	public void updateData(OrderedRealmCollection<T> data) {
		if (autoUpdate) {
			if (isDataValid()) {
				removeListener(this.collection);
			}
			if (data != null) {
				addListener(data);
			}
		}
		this.collection = data;
		this.sections.clear();

		// A null collection leaves no headers, and getItemCount reports zero.
		if (collection == null) {
			notifyDataSetChanged();
			return;
		}

		computeSections();

		notifyDataSetChanged();
	}

	private void computeSections() {
		sections.clear();
		int index = 0;
		int offset = 0;
		int sectionCount = 0;

		CharSequence lastSection = "";
		for (T t : collection) {
			if (maxItems > 0 && offset > maxItems) {
				break;
			}
			CharSequence title = getSectionTitle(t);
			if (!TextUtils.equals(lastSection, title)) {
				Section section = new Section();
				section.sourcePosition = index;
				// Every earlier header pushes this one down a row, so with titles A, A, B the
				// third item opens the second section at row 2 + 1 = 3.
				section.position = index + sectionCount;
				section.title = title;

				sections.append(section.position, section);

				sectionCount++;
				lastSection = title;
			}
			index++;
			offset++;
		}
	}

	@Override
	public int getItemCount() {
		return isDataValid() ? collection.size() + sections.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row itself, so it changes whenever headers or items above the row are
		// added or removed.
		return position;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (autoUpdate && isDataValid()) {
			addListener(collection);
		}
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		if (autoUpdate && isDataValid()) {
			removeListener(collection);
		}
	}

	/**
	 * sourcePosition is the collection index of the section's first item, and position is the
	 * header's own adapter row.
	 */
	public static class Section {

		public int sourcePosition;
		public int position;
		public CharSequence title;

		public CharSequence getTitle() {
			return title;
		}
	}
}
