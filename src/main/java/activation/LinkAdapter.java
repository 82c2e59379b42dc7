/*
 * Shows a list of links as RecyclerView rows, each with a label and an icon. Each TextSpan in the
 * current SpanList gives a string resource id in its start and a drawable resource id in its end.
 * setItems replaces the list and redraws everything; until it is called the count is 0, so no rows
 * are bound.
 */
package activation;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.Ids;
import app.resources.ids.Layouts;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.LinkViewHolder> {

    private SpanList items;


    @Override
    public void onBindViewHolder(LinkViewHolder holder, int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element

        SpanList spanList = items;
        // checkNotNull throws if items is null, but binding only happens for positions below
        // getItemCount, which is 0 while items is null.
        Intrinsics.checkNotNull(spanList);
        int first = spanList.getSpans().get(position).getStart();
        String text = holder.itemView.getContext().getString(first);

        SpanList spanList2 = items;
        Intrinsics.checkNotNull(spanList2);
        int resIcon = spanList2.getSpans().get(position).getEnd();
        ImageView imageView = holder.getIcon();
        imageView.setImageResource(resIcon);

        TextView textView = holder.getLabel();
        textView.setText(text);

    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The second argument is ignored, so every row uses the same layout; attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(Layouts.linkItem, viewGroup, false);

        return new LinkViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setItems(SpanList spanList) {
        items = spanList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List<TextSpan> spans = null;
        if (items != null) {
            SpanList spanList = items;
            spans = spanList.getSpans();
        }
        int size = 0;
        if (spans != null) {
            size = spans.size();
        }
        return size;
    }

    /**
     * Finds the label and icon views once at creation, so binding does not search the view
     * hierarchy again.
     */
    public static final class LinkViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final ImageView icon;


        public LinkViewHolder(View view) {
            super(view);

            label = view.findViewById(Ids.itemLabel);
            icon = view.findViewById(Ids.itemIcon);
        }

        public final ImageView getIcon() {
            return icon;
        }

        public final TextView getLabel() {
            return label;
        }
    }


}
