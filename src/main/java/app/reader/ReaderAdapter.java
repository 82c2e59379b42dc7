/*
 * Shows readers in a RecyclerView between a header row at position 0 and an invisible placeholder
 * row after the last reader. Callers stage a new list with setPendingItems and then call
 * updateItems. updateItems diffs that list against the shown one by address, marks readers whose
 * address was not shown before to animate, and dispatches the changes. onBindViewHolder lets
 * ReaderHolder play the reader transition on a marked row's first bind, then clears the mark in
 * the adapter's list. ReaderInfo carries each row's data plus a click callback, which receives the
 * reader's address.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import com.telrirex.vendeya.R;
import app.settings2.TextHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;

    private List<ReaderInfo> items;
    /**
     * Staged by setPendingItems and read only by updateItems; it is not displayed until
     * updateItems runs.
     */
    private List<ReaderInfo> pendingItems;

    public ReaderAdapter(LayoutInflater inflater) {
        this.inflater = inflater;

        // Both lists start empty, so at first the adapter shows only the header and the
        // placeholder (count 2).
        pendingItems = CollectionsKt.emptyList();
        items = CollectionsKt.emptyList();
    }

    /**
     * Moves the list passed to setPendingItems into view. The diff treats the current items as the
     * old list and that pending list as the new one. It is calculated before items is replaced,
     * because the callback reads both fields.
     */
    public final void updateItems() {
        var diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getNewListSize() {
                // The +1 counts the header row in both lists, so index 0 is the header and the
                // reader at list index i sits at i + 1.
                return pendingItems.size() + 1;
            }

            @Override
            public int getOldListSize() {
                return items.size() + 1;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // The header row always matches itself and never matches a reader row.
                if (oldItemPosition == 0 && newItemPosition == 0) {
                    return true;
                } else if (oldItemPosition == 0 || newItemPosition == 0) {
                    return false;
                } else {
                    // The shown fields are compared, so a reader whose code, image, model name or
                    // transition names change is rebound by this diff.
                    ReaderInfo oldItem = items.get(oldItemPosition - 1);
                    ReaderInfo newItem = pendingItems.get(newItemPosition - 1);
                    // onClick and animate are left out, so a new callback instance or a changed
                    // animate flag alone does not count as a content change.
                    return Intrinsics.areEqual(oldItem.getAddress(), newItem.getAddress())
                            && Intrinsics.areEqual(oldItem.getCode(), newItem.getCode())
                            && Intrinsics.areEqual(oldItem.getImageTransitionName(), newItem.getImageTransitionName())
                            && Intrinsics.areEqual(oldItem.getBackgroundTransitionName(), newItem.getBackgroundTransitionName())
                            && oldItem.getReaderImage() == newItem.getReaderImage()
                            && oldItem.getReaderModelName() == newItem.getReaderModelName();
                }
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                if (oldItemPosition == 0 && newItemPosition == 0) {
                    return true;
                } else if (oldItemPosition == 0 || newItemPosition == 0) {
                    return false;
                } else {
                    // Identity is the address alone: a reader that keeps its address is treated as
                    // the same row, moved or rebound, while a new address becomes an insert.
                    return Intrinsics.areEqual(items.get(oldItemPosition - 1).getAddress(),
                            pendingItems.get(newItemPosition - 1).getAddress());
                }
            }
        });

        // Built after the diff: each pending reader is kept as it is if its address already
        // appears in the shown list, and otherwise it is copied with animate set to true.
        List<ReaderInfo> updated = new ArrayList<>(pendingItems.size());
        for (ReaderInfo pending : pendingItems) {
            boolean isNew = true;
            // Linear scan for each pending reader, so the cost grows with the product of both list
            // sizes.
            for (ReaderInfo item : items) {
                if (Intrinsics.areEqual(pending.getAddress(), item.getAddress())) {
                    isNew = false;
                    break;
                }
            }
            // readers not shown before get animated in
            updated.add(isNew ? ReaderInfo.copy(pending, null, null, null, null, null, 0, 0, true, 127, null) : pending);
        }
        // items is replaced only after calculateDiff has returned, because the callback reads the
        // old list from this field. Dispatch follows, so the adapter already reports the new list
        // when RecyclerView asks for counts and binds.
        items = updated;

        diffResult.dispatchUpdatesTo(this);
    }

    public final ReaderAdapter setPendingItems(List<ReaderInfo> pendingItems) {
        this.pendingItems = pendingItems;

        return this;
    }

    @Override
    public int getItemCount() {
        // Two extra slots, the header at 0 and the placeholder at items.size() + 1; with two
        // readers the count is 4, and positions 1 and 2 are readers.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the trailing placeholder and 2 every reader row; with two readers, position 3
        // gets type 1.
        if (position == 0) {
            return 0;
        } else if (position == items.size() + 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReaderHolder) {
            // Readers sit one slot after the header, so position 1 reads items[0].
            var item = items.get(position - 1);

            ((ReaderHolder) holder).bind(item, item.getAnimate());

            // animate only on the first bind
            if (item.getAnimate()) {
                // Later rebinds of this row, for example after scrolling, find animate false and
                // show the row at once. Mask 127 again keeps every other field of the stored
                // entry.
                items = CollectionsKt.toMutableList(items);
                items.set(position - 1, ReaderInfo.copy(item, null, null, null, null, null, 0, 0, false, 127, null));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                return new HeaderHolder(inflater.inflate(R.layout.header_item, viewGroup, false));
            case 1:
                return new PlaceholderHolder(inflater.inflate(R.layout.reader_item, viewGroup, false));
            case 2:
                return new ReaderHolder(inflater.inflate(R.layout.reader_item, viewGroup, false));
            default:
                // Unreachable while getItemViewType returns only 0, 1 or 2.
                throw new AssertionError();
        }
    }

    /**
     * Fills the trailing slot with the reader layout but stays INVISIBLE, so it takes up the space
     * of one reader row without showing anything.
     */
    public static final class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);

            itemView.setVisibility(View.INVISIBLE);
        }
    }

    public static final class ReaderHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView title;
        private final View background;
        private final ViewGroup container;

        /**
         * Inflated once per holder and reused on every animated bind.
         */
        private final Transition transition;

        public ReaderHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.reader_image);
            title = itemView.findViewById(R.id.reader_title);
            background = itemView.findViewById(R.id.reader_background);
            container = itemView.findViewById(R.id.reader_container);

            transition = TransitionInflater.from(itemView.getContext()).inflateTransition(R.transition.reader_transition);
        }

        public final void bind(ReaderInfo item, boolean animate) {
            items:
            {
                // Ends any transition still running on the container, so a recycled holder does
                // not carry an earlier reader's animation into this bind.
                TransitionManager.endTransitions(container);

                // An animated bind hides the container now and shows it on the next animation
                // frame inside a delayed transition, so the transition plays the change from
                // invisible to visible. A plain bind shows it at once and skips the posted step
                // through the labeled break.
                if (animate) {
                    container.setVisibility(View.INVISIBLE);
                } else {
                    container.setVisibility(View.VISIBLE);
                    break items;
                }

                container.postOnAnimation(() -> {
                    TransitionManager.beginDelayedTransition(container, transition);
                    container.setVisibility(View.VISIBLE);
                });
            }

            // Transition names are set on every bind, so a recycled holder carries this reader's
            // names rather than a previous reader's.
            ViewCompat.setTransitionName(image, item.getImageTransitionName());
            ViewCompat.setTransitionName(background, item.getBackgroundTransitionName());

            // Passes the reader's address, not its code, to the callback stored in the item.
            itemView.setOnClickListener(__ -> item.getOnClick().invoke(item.getAddress()));

			image.setImageResource(item.getReaderImage());
            image.setContentDescription(image.getContext().getString(item.getReaderModelName()));
			title.setText(item.getCode());
			TextHelper.setAccessibleText(title, item.getCode());
        }
    }

	public static final class HeaderHolder extends RecyclerView.ViewHolder {

		public HeaderHolder(View itemView) {
			super(itemView);
		}
	}

    /**
     * Row data for one reader. readerImage and readerModelName are resource ids resolved in
     * ReaderHolder.bind. The adapter changes only animate, and it does so by building a copy each
     * time.
     */
    public static final class ReaderInfo {

		private final Function1<String, Unit> onClick;
		private final String address;
		private final String code;
        private final String readerImageTransitionName;
        private final String backgroundTransitionName;
		private final int readerImage;
		private final int readerModelName;
		private boolean animate;

		public ReaderInfo(Function1<? super String, Unit> onClick, String address, String code,
                   String readerImageTransitionName, String backgroundTransitionName,
                   int readerImage, int readerModelName, boolean animate) {
			this.onClick = (Function1<String, Unit>) onClick;
			this.address = address;
			this.code = code;
            this.readerImageTransitionName = readerImageTransitionName;
            this.backgroundTransitionName = backgroundTransitionName;
			this.readerImage = readerImage;
			this.readerModelName = readerModelName;
			this.animate = animate;
		}

		public final Function1<String, Unit> getOnClick() {
			return this.onClick;
		}

		public final String getAddress() {
			return this.address;
		}

		public final String getCode() {
			return this.code;
		}

        public final String getImageTransitionName() {
            return this.readerImageTransitionName;
        }

        public final String getBackgroundTransitionName() {
            return this.backgroundTransitionName;
        }

		public final int getReaderImage() {
			return this.readerImage;
		}

		public final int getReaderModelName() {
			return this.readerModelName;
		}

		public final boolean getAnimate() {
			return this.animate;
		}

		/**
		 * Compares all eight fields, including onClick and animate, unlike the diff in
		 * updateItems, which leaves those two out.
		 */
		@Override
		public boolean equals(
				@Nullable Object other) {
			if (this == other) {
				return true;
			} else if (!(other instanceof ReaderInfo)) {
				return false;
			} else {
				ReaderInfo that = (ReaderInfo)other;
				if (!Intrinsics.areEqual(this.onClick, that.onClick)) {
					return false;
				} else if (!Intrinsics.areEqual(this.address, that.address)) {
					return false;
				} else if (!Intrinsics.areEqual(this.code, that.code)) {
					return false;
				} else if (!Intrinsics.areEqual(this.readerImageTransitionName, that.readerImageTransitionName)) {
					return false;
                } else if (!Intrinsics.areEqual(this.backgroundTransitionName, that.backgroundTransitionName)) {
                    return false;
                } else if (this.readerImage != that.readerImage) {
					return false;
				} else if (this.readerModelName != that.readerModelName) {
					return false;
				} else {
					return this.animate == that.animate;
				}
			}
		}

		@Override
		public int hashCode() {
			// Folds each field in declaration order with multiplier 31; animate adds 1 when true
			// and 0 when false.
			int onClickHash = this.onClick.hashCode();
			int result = ((onClickHash * 31 + this.address.hashCode()) * 31 + this.code.hashCode()) * 31 + this.readerImageTransitionName.hashCode();
            result = (result * 31 + this.backgroundTransitionName.hashCode()) * 31 + this.readerImage;
			result = result * 31 + this.readerModelName;
			boolean animate = this.animate;

			return result * 31 + (byte)(animate ? 1 : 0);
		}

		@Override
		public String toString() {
			return "ReaderInfo(onClick=" + this.onClick + ", address=" + this.address + ", code=" + this.code + ", readerImageTransitionName=" + this.readerImageTransitionName + ", backgroundTransitionName=" + this.backgroundTransitionName + ", readerImage=" + this.readerImage + ", readerModelName=" + this.readerModelName + ", animate=" + this.animate + ")";
		}

		// each set bit in mask takes the matching field from info instead of the argument
		public static ReaderInfo copy(ReaderInfo info, Function1 onClick, String address, String code,
                                      String readerImageTransitionName, String backgroundTransitionName, int readerImage, int readerModelName, boolean animate,
                                      int mask, Object marker) {
			// Bits map as follows: 1 onClick, 2 address, 4 code, 8 image transition name, 16
			// background transition name, 32 readerImage, 64 readerModelName and 128 animate. With
			// mask 127, only animate comes from the argument. The marker argument is not read.
			if ((mask & 1) != 0) {
				onClick = info.onClick;
			}

			if ((mask & 2) != 0) {
				address = info.address;
			}

			if ((mask & 4) != 0) {
				code = info.code;
			}

            if ((mask & 8) != 0) {
                readerImageTransitionName = info.readerImageTransitionName;
            }

            if ((mask & 16) != 0) {
                backgroundTransitionName = info.backgroundTransitionName;
            }

            if ((mask & 32) != 0) {
				readerImage = info.readerImage;
			}

			if ((mask & 64) != 0) {
				readerModelName = info.readerModelName;
			}

			if ((mask & 128) != 0) {
				animate = info.animate;
			}

			return info.copy(onClick, address, code, readerImageTransitionName, backgroundTransitionName, readerImage, readerModelName, animate);
		}

		/**
		 * Builds a new ReaderInfo from the given values and leaves the receiver unchanged.
		 */
		public final ReaderInfo copy(Function1<? super String, Unit> onClick, String address, String code,
                                     String readerImageTransitionName, String backgroundTransitionName,
                                     int readerImage, int readerModelName, boolean animate) {
			return new ReaderInfo(onClick, address, code, readerImageTransitionName, backgroundTransitionName,
					readerImage, readerModelName, animate);
		}

	}

}
