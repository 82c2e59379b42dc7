/*
 * Shows a list of cards in a RecyclerView, with one fixed empty row at position 0 above them.
 * setItems swaps in a new CardInfo list and refreshes every row. Positions from 1 onward map to
 * the item at position minus one. Each card row is filled by CardHolder, which sets the image,
 * title, subtitle, an optional badge and an optional animated icon, and passes the card's name to
 * the click callback given to the constructor.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.telrirex.vendeya.R;
import app.settings2.TextHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Receives the card's name when a card row is tapped; the wildcard-typed constructor argument
     * is cast to this narrower type so it can be handed to each holder's bind.
     */
    private final Function1<String, Unit> onClick;

    private List<CardInfo> items;

    public CardAdapter(LayoutInflater inflater, Function1<? super String, Unit> onClick) {
        this.inflater = inflater;
        this.onClick = (Function1<String, Unit>) onClick;

        // Starts empty, so before setItems the adapter still shows the single empty row (count 1).
        items = CollectionsKt.emptyList();
    }

    /**
     * Replaces the whole list and rebinds every row with no per-item diff; the caller's list
     * object itself is kept, not a copy of it.
     */
    public final void setItems(List<CardInfo> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the empty row at position 0; with three cards the count is 4.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the leading empty row and 1 every card row; onCreateViewHolder handles
        // exactly these two values.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only card rows are bound; position 1 reads items[0], so this offset must match the
        // single leading row counted in getItemCount.
        if (holder instanceof CardHolder) {
            ((CardHolder) holder).bind(items.get(position - 1), onClick);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        switch (viewType) {
            case 0:
                return new EmptyHolder(inflater.inflate(R.layout.empty_item, vg, false));
            case 1:
                return new CardHolder(inflater.inflate(R.layout.card_item, vg, false));
            default:
                // Unreachable as long as getItemViewType returns only 0 or 1.
                throw new AssertionError();
        }
    }

    /**
     * Holds the views of one card row; the view lookups run once per holder, and bind runs again
     * each time the holder is recycled for another card.
     */
    public static final class CardHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView title;
        private final TextView subtitle;
        private final ImageView badge;
        private final ImageView animatedIcon;

        public CardHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.card_image);
            title = itemView.findViewById(R.id.card_title);
            subtitle = itemView.findViewById(R.id.card_subtitle);
            badge = itemView.findViewById(R.id.card_badge);
            animatedIcon = itemView.findViewById(R.id.card_animation);
        }

        public final void bind(CardInfo item, Function1<? super String, Unit> onClick) {
            // The listener is replaced on each bind, so a recycled row reports the name of the
            // card it now shows.
            itemView.setOnClickListener(__ -> onClick.invoke(item.getName()));

            image.setImageResource(item.getImageRes());
            image.setContentDescription(image.getContext().getString(item.getDescriptionRes()));

            // A fixed leading prefix is stripped from the code before display, and the same
            // shortened text goes to TextHelper; a code without that prefix is shown unchanged.
            var text = StringsKt.removePrefix(item.getCode(), "Acme ");
            title.setText(text);
            TextHelper.setAccessibleText(title, text);

            subtitle.setText(item.getSubtitleRes());
            subtitle.setTextColor(item.getSubtitleColor());

            // The badge description is set even when the badge is hidden below.
            badge.setContentDescription(item.getImageDescription());
            // A null badge resource hides the badge with GONE, which also frees its space; this
            // branch is what hides a badge left visible by the card a recycled row showed before.
            if (item.getBadgeRes() != null) {
                badge.setImageResource(item.getBadgeRes());
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }

            var drawable = item.getDrawable();
            if (drawable != null) {
                animatedIcon.setImageDrawable(drawable);
                animatedIcon.setVisibility(View.VISIBLE);
                // A drawable that is already running is left alone rather than restarted, so
                // rebinding the same card does not reset its animation.
                if(drawable.isRunning()) drawable = null;
                if (drawable != null) {
                    drawable.start();
                }
            } else {
                // Hidden with GONE so a recycled row does not keep a previous card's animated
                // icon.
                animatedIcon.setVisibility(View.GONE);
            }
        }
    }

    public static final class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Immutable data for one card; its resource ids are resolved in CardHolder.bind when the row
     * is shown, and a null badgeRes or drawable hides that view.
     */
    public static final class CardInfo {

        /**
         * Passed to the click callback and never displayed.
         */
        private final String name;

        private final String code;
        private final @DrawableRes int imageRes;
        private final @StringRes int descriptionRes;

        @ColorInt
        private final int subtitleColor;

        private final @StringRes int subtitleRes;

        private final @DrawableRes Integer badgeRes;
        private final String imageDescription;

        private final AnimatedVectorDrawableCompat drawable;

        public CardInfo(
                String name, String code,
                @DrawableRes int imageRes,
                @StringRes int descriptionRes,
                @ColorInt int subtitleColor,
                @StringRes int subtitleRes,
                @DrawableRes Integer badgeRes,
                AnimatedVectorDrawableCompat drawable,
                String imageDescription) {
            this.name = name;

            this.code = code;
            this.imageRes = imageRes;
            this.descriptionRes = descriptionRes;

            this.subtitleColor = subtitleColor;
            this.subtitleRes = subtitleRes;

            this.badgeRes = badgeRes;

            this.drawable = drawable;
            this.imageDescription = imageDescription;
        }

        public final Integer getBadgeRes() {
            return this.badgeRes;
        }

        public final String getImageDescription() {
            return this.imageDescription;
        }

        public final @StringRes int getSubtitleRes() {
            return this.subtitleRes;
        }

        public final @ColorInt int getSubtitleColor() {
            return this.subtitleColor;
        }

        public final @DrawableRes int getImageRes() {
            return this.imageRes;
        }

        public final @StringRes int getDescriptionRes() {
            return this.descriptionRes;
        }

        public final String getCode() {
            return this.code;
        }

        public final String getName() {
            return this.name;
        }

        public final AnimatedVectorDrawableCompat getDrawable() {
            return drawable;
        }
    }
}
