package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import printer.link.ConnectionState;

/**
 * Rows of the reader details screen: a header with the reader's image, its connection text, an
 * update progress when one runs and the forget button, then one row per detail.
 */
public final class ReaderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int DETAIL = 1;
    private final LayoutInflater inflater;
    private final Function1<ConnectionState, Unit> onForget;
    private final List<Item> items = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ReaderDetailsAdapter(LayoutInflater inflater, Function1<? super ConnectionState, Unit> onForget) {
        this.inflater = inflater;
        this.onForget = (Function1<ConnectionState, Unit>) onForget;
    }

    public final void submitItems(List<? extends Item> content) {
        this.items.clear();
        this.items.addAll(content);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position) instanceof Item.DetailRow ? DETAIL : HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DETAIL) {
            return new RecyclerView.ViewHolder(this.inflater.inflate(R.layout.readers_detail_row, parent, false)) {
            };
        }
        return new RecyclerView.ViewHolder(this.inflater.inflate(R.layout.readers_detail_header, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Item item = this.items.get(position);
        if (item instanceof Item.DetailRow) {
            Item.DetailRow row = (Item.DetailRow) item;
            ((TextView) view.findViewById(R.id.readerDetailLabel)).setText(row.label);
            ((TextView) view.findViewById(R.id.readerDetailValue)).setText(row.value);
            return;
        }
        ProgressBar progress = view.findViewById(R.id.readerDetailProgress);
        TextView progressText = view.findViewById(R.id.readerDetailProgressText);
        Item.Header header = (Item.Header) item;
        ((ImageView) view.findViewById(R.id.readerDetailImage)).setImageResource(header.image);
        ((TextView) view.findViewById(R.id.readerDetailSubtitle)).setText(header.subtitle);
        view.setAlpha(header.alive ? 1f : 0.5f);
        Button forget = view.findViewById(R.id.readerDetailForget);
        forget.setOnClickListener(clicked -> this.onForget.invoke(header.reader));
        if (item instanceof Item.ProgressHeader) {
            Item.ProgressHeader update = (Item.ProgressHeader) item;
            progress.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // -1 is the waiting state: no percentage to show.
            progress.setIndeterminate(update.progress < 0);
            progress.setProgress(Math.max(update.progress, 0));
            progress.setProgressTintList(android.content.res.ColorStateList.valueOf(view.getContext().getColor(update.color)));
            progressText.setText(update.label != null ? view.getContext().getString(update.label) + " " + update.text : update.text);
        } else {
            progress.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    public abstract static class Item {
        private Item() {
        }

        /** Header fields shared by the two header rows. */
        abstract static class Header extends Item {
            final int image;
            final String subtitle;
            final boolean alive;
            final ConnectionState reader;

            Header(int image, String subtitle, boolean alive, ConnectionState reader) {
                this.image = image;
                this.subtitle = subtitle;
                this.alive = alive;
                this.reader = reader;
            }
        }

        /** A reader whose update runs: progress (-1 while waiting), its text, colour and label. */
        public static final class ProgressHeader extends Header {
            final int progress;
            final String text;
            final int color;
            final Integer label;

            public ProgressHeader(int progress, String text, int color, int image, Integer label, String subtitle, boolean alive, ConnectionState reader) {
                super(image, subtitle, alive, reader);
                this.progress = progress;
                this.text = text;
                this.color = color;
                this.label = label;
            }
        }

        /** A reader with no update running; connected tells a connected one from the others. */
        public static final class ReaderHeader extends Header {
            final boolean connected;

            public ReaderHeader(int image, String subtitle, boolean alive, ConnectionState reader, boolean connected) {
                super(image, subtitle, alive, reader);
                this.connected = connected;
            }
        }

        /** One detail: a label resource and its value. */
        public static final class DetailRow extends Item {
            final int label;
            final String value;

            public DetailRow(int label, String value) {
                this.label = label;
                this.value = value;
            }
        }
    }
}
