/*
 * Shows Order records in a RecyclerView as section header rows mixed with item rows, on top of
 * RealmSectionedAdapter. The base class decides which positions are headers. getItemViewType maps
 * that to type 0 for headers and 1 for items, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder casts back to that holder, so all three must agree on the type numbers. The
 * grid flag, fixed at construction, picks a grid or a row layout for items. Taps on item rows go
 * to the ArticuloClickListener passed in.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;

import app.common.AppUtils;
import app.model.Order;
import app.ui.base.RealmSectionedAdapter;

// ArticuloAdapter
public class ArticuloAdapter extends RealmSectionedAdapter<Order, RecyclerView.ViewHolder> {

    /**
     * Set only in the constructor, so every item view this adapter creates uses the same layout.
     */
    private boolean grid;

    /**
     * May be null; item rows are then bound without a click handler.
     */
    ArticuloClickListener listener;

    public ArticuloAdapter(OrderedRealmCollection<Order> collection, ArticuloClickListener listener, boolean grid)
    {
        // The second argument goes to RealmSectionedAdapter unchanged, and its meaning is defined
        // there.
        super(collection, false);

        this.listener = listener;

        this.grid = grid;
    }

    /** Shows another collection (a new query or search). */
    public void updateArticles(OrderedRealmCollection<Order> items) {
        updateData(items);
    }


    @Override
    public CharSequence getSectionTitle(Order element)
    {
        // Header text is the name of the order's first line, upper-cased in the default locale, so
        // a first line named "bebidas" yields "BEBIDAS".
        return element.getFirstLine().getName().toUpperCase();
    }

    @Override
    public int getItemViewType(int position)
    {
        // 0 and 1 are the only types, and the other two methods test for 0 to tell headers from
        // items.
        return isSectionHeader(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Relies on the type that onCreateViewHolder gave this holder, so each cast below matches
        // the layout that was inflated.
        if (holder.getItemViewType() == 0)
        {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(getSection(position).getTitle());

            // Set full line width
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            // New params are built on each bind, so a recycled header view always gets them; full
            // span stretches the header across every column of a StaggeredGridLayoutManager
            // instead of one cell.
            layoutParams.setFullSpan(true);

            holder.itemView.setLayoutParams(layoutParams);
        }
        else
        {
            ArticuloHolder articuloHolder = (ArticuloHolder) holder;

            Order item = (Order) getItem(position);

            if (item != null)
            {
                articuloHolder.nameView.setText(item.getName());
                articuloHolder.descriptionView.setText(item.getReference());
                // Formats with the pattern $###,##0.## through AppUtils.formatNumber; the text is
                // set even when the view is hidden just after.
                articuloHolder.priceView.setText(AppUtils.formatNumber(item.getPrice(), "$###,##0.##"));

                // Hide the price when the total is zero and there are lines
                if (item.getPrice() == 0 && item.getLines() != null && item.getLines().size() > 0)
                {
                    // For example, a price of 0 with two lines hides the price, while a price of 0
                    // with null or empty lines still shows the formatted zero. INVISIBLE keeps the
                    // view's space, so the row layout does not shift.
                    articuloHolder.priceView.setVisibility(View.INVISIBLE);
                } else {
                    // Both branches set visibility because a recycled holder may still be hidden
                    // from an earlier item.
                    articuloHolder.priceView.setVisibility(View.VISIBLE);
                }

                if (listener != null)
                {
                    // Rebinding replaces the holder's earlier click handler, so a tap reports the
                    // item bound last.
                    articuloHolder.bindClickListener(item, listener);
                }

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 0)
        {
            // attachToRoot is false because RecyclerView adds the view itself; the parent is still
            // passed so the layout params are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_layout, parent, false);
            return new HeaderHolder(view);
        }
        else
        {
            View view;

            if(grid){
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_articulo_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_articulo_layout, parent, false);
            }

            return new ArticuloHolder(view);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;

        HeaderHolder(View itemView)
        {
            super(itemView);

            titleView = itemView.findViewById(R.id.titulo_textview);
        }
    }

    class ArticuloHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        TextView descriptionView;
        TextView priceView;

        ArticuloHolder(View itemView)
        {
            super(itemView);

            nameView = itemView.findViewById(R.id.articulo_nombre_textview);
            descriptionView = itemView.findViewById(R.id.articulo_descripcion_textview);
            priceView = itemView.findViewById(R.id.articulo_precio_textview);
        }

        public void bindClickListener(final Order item, final ArticuloClickListener listener)
        {
            // The anonymous listener captures item, so a tap reports the Order bound at that time,
            // not one looked up by the current position.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }

            });
        }
    }

    public interface ArticuloClickListener
    {
        /**
         * Receives the Order of the tapped item row; header rows never get a handler.
         */
        void onItemClick(Order item);
    }

}
