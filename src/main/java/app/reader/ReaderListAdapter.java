/*
 * Drives a RecyclerView that lists card reader models between a fixed header row and a trailing
 * buy-reader button row. The fragment pushes a whole new ReaderItem list through setItems, which
 * refreshes every row. getItemViewType maps positions to three view types, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Reader positions are offset by one
 * to skip the header. Each ReaderItem carries its own click callback and an optional badge whose
 * animated icon is started when the row is bound.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.cardreader.MirivoModel;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import resources.LayoutIds;
import resources.ViewIds;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReaderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final Function0<Unit> buyClickListener;
    /**
     * Starts empty, so a new adapter shows only the header and button rows; setItems replaces the
     * whole list and this class never changes it.
     */
    private List<ReaderItem> items;

    public ReaderListAdapter(LayoutInflater layoutInflater, Function0<Unit> buyClickListener) {
        this.inflater = layoutInflater;
        this.buyClickListener = buyClickListener;
        this.items = CollectionsKt.emptyList();
    }

    public final void setItems(List<ReaderItem> value) {
        this.items = value;
        // No diffing is done, so every visible row is rebound after each update.
        notifyDataSetChanged();
    }

    // One header row, the readers, and a trailing button row
    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header at position 0, type 1 is the button at items.size() + 1, and type 2
        // is every reader row in between; with 3 readers, positions 1 to 3 are readers and 4 is
        // the button, and with none, position 1 is the button.
        return position == 0 ? 0 : position == items.size() + 1 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReaderViewHolder) {
            // Subtracting one skips the header, so position 1 maps to items[0].
            ReaderItem item = items.get(position - 1);
            ReaderViewHolder v = (ReaderViewHolder) holder;
            v.bind(item);
        } else if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder v = (ButtonViewHolder) holder;
            // The button's listener is set again on every bind, always from the adapter's single
            // buy callback.
            v.bind(buyClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(LayoutIds.headerItem, parent, false));
        } else if (viewType == 1) {
            return new ButtonViewHolder(inflater.inflate(LayoutIds.buttonItem, parent, false));
        } else if (viewType == 2) {
            return new ReaderViewHolder(inflater.inflate(LayoutIds.readerItem, parent, false));
        } else {
            // Reached only for a view type outside the three that getItemViewType returns.
            throw new AssertionError();
        }
    }

    /**
     * Row model: the reader, the callback invoked with it on a row click, resource ids for the
     * icon, title and description, and an optional badge. A null badgeText hides the badge and
     * shows the description.
     */
    public static final class ReaderItem {
        private final MirivoModel reader;
        private final Function1<MirivoModel, Unit> onClick;
        private final int iconRes;
        private final int titleRes;
        private final int descriptionRes;
        private final String badgeText;
        private final AnimatedVectorDrawableCompat badgeIcon;

        public ReaderItem(MirivoModel reader,
                          Function1<? super MirivoModel, Unit> onClick,
                          int iconRes,
                          int titleRes,
                          int descriptionRes,
                          String badgeText,
                          AnimatedVectorDrawableCompat badgeIcon) {
            this.reader = reader;
            // Unchecked cast that narrows the wildcard type so the callback can be stored and
            // invoked with a MirivoModel.
            this.onClick = (Function1<MirivoModel, Unit>) onClick;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.badgeText = badgeText;
            this.badgeIcon = badgeIcon;
        }

        public final MirivoModel getReader() {
            return reader;
        }

        public final Function1<MirivoModel, Unit> getOnClick() {
            return onClick;
        }

        public final int getIconRes() {
            return iconRes;
        }

        public final int getTitleRes() {
            return titleRes;
        }

        public final int getDescriptionRes() {
            return descriptionRes;
        }

        public final String getBadgeText() {
            return badgeText;
        }

        public final AnimatedVectorDrawableCompat getBadgeIcon() {
            return badgeIcon;
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static final class ButtonViewHolder extends RecyclerView.ViewHolder {
        private final Button button;

        public ButtonViewHolder(View view) {
            super(view);
            button = view.findViewById(ViewIds.buyCardReader);
        }

        public final void bind(final Function0<Unit> onClick) {
            // The lambda captures this call's onClick, so each bind replaces any earlier listener.
            button.setOnClickListener(view -> onClick.invoke());
        }
    }

    public static final class ReaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView description;
        private final TextView badge;

        public ReaderViewHolder(View view) {
            super(view);
            icon = view.findViewById(ViewIds.readerIcon);
            title = view.findViewById(ViewIds.readerTitle);
            description = view.findViewById(ViewIds.readerDescriptionText);
            badge = view.findViewById(ViewIds.readerBadge);
        }

        public final void bind(ReaderItem item) {
            // The listener is replaced on every bind, so a recycled holder fires the current
            // item's callback with the current item's reader.
            itemView.setOnClickListener(view -> item.getOnClick().invoke(item.getReader()));
            icon.setImageResource(item.getIconRes());
            title.setText(item.getTitleRes());
            description.setText(item.getDescriptionRes());
            if (item.getBadgeText() != null) {
                badge.setText(item.getBadgeText());
                badge.setVisibility(View.VISIBLE);
                // Badge and description take the same place. INVISIBLE hides the description but
                // keeps its layout space, so the row height does not change.
                description.setVisibility(View.INVISIBLE);
                badge.setCompoundDrawablesWithIntrinsicBounds(item.getBadgeIcon(), null, null, null);
                AnimatedVectorDrawableCompat animatable = item.getBadgeIcon();
                // Only a drawable that is not already running is started. The fragment gives the
                // same drawable to every badged row, so rebinding another row leaves a running
                // animation alone.
                if (animatable != null && !animatable.isRunning()) {
                    animatable.start();
                }
            } else {
                // Without badge text the row goes back to showing the description, which resets a
                // recycled holder that last showed a badge.
                badge.setVisibility(View.INVISIBLE);
                description.setVisibility(View.VISIBLE);
            }
        }
    }
}
