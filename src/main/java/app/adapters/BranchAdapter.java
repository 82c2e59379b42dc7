/*
 * Lists Order2 records as rows of a RecyclerView backed by a live Realm collection, one row per
 * record showing a name and four formatted totals. onCreateViewHolder inflates the row layout, and
 * the holder looks up its five text views once. onBindViewHolder fills them from the record at the
 * position and, if a listener is set, hands the record to the holder so a tap on the row reports
 * it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import app.common.AppUtils;
import app.model.Order2;

public class BranchAdapter extends RealmRecyclerViewAdapter<Order2, BranchAdapter.BranchViewHolder> {
    public interface BranchListener {
        public void onSelected(Order2 branch);
    }

    /**
     * Package-private and null by default; onBindViewHolder attaches the row click handler only
     * while it is non-null.
     */
    BranchAdapter.BranchListener listener = null;

    public BranchAdapter(OrderedRealmCollection<Order2> data) {
        // Passing true turns on Realm auto-update, so changes to the collection notify the adapter
        // and rows refresh without manual notify calls.
        super(data, true);
    }

    /** Shows another collection (a new query or search). */
    public void setData(OrderedRealmCollection<Order2> items) {
        // updateData swaps the backing collection and refreshes the list; with auto-update on,
        // later changes to the new collection are tracked as well.
        updateData(items);
    }


    @Override
    public void onBindViewHolder(BranchAdapter.BranchViewHolder holder, int position) {
        Order2 branch = getData().get(position);
        // A null record skips binding entirely, so the row keeps whatever it showed before.
        if (branch != null) {
            holder.nameText.setText(branch.getName());
            // Billing uses a dollar-prefixed pattern, while VAT and the two counts use a plain
            // grouped pattern; each boxed number is unboxed before formatting, the ticket count as
            // a long.
            holder.billingText.setText(AppUtils.formatNumber(branch.getBilling().doubleValue(), "$#,##0.##"));
            holder.vatText.setText(AppUtils.formatNumber(branch.getTaxBilling().doubleValue(), "#,##0.##"));
            holder.ticketsText.setText(AppUtils.formatNumber(branch.getTicketCount().longValue(), "#,##0.##"));
            holder.itemsText.setText(AppUtils.formatNumber(branch.getTotalArticulos().doubleValue(), "#,##0.##"));
            if (this.listener != null) holder.bind(branch, listener);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BranchAdapter.BranchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sucursal_layout, parent, false);
        return new BranchAdapter.BranchViewHolder(v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class BranchViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, billingText, vatText, ticketsText, itemsText;

        BranchViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.row_sucursal_nombre_textview);
            billingText = (TextView) v.findViewById(R.id.row_sucursal_facturacion_textview);
            vatText = (TextView) v.findViewById(R.id.row_sucursal_facturacion_iva_textview);
            ticketsText = (TextView) v.findViewById(R.id.row_sucursal_tickets_textview);
            itemsText = (TextView) v.findViewById(R.id.row_sucursal_articulos_textview);
        }

        /**
         * Replaces any click handler left from an earlier binding of this recycled row, so a tap
         * reports the record bound last.
         */
        public void bind(final Order2 branch, final BranchAdapter.BranchListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelected(branch);
                }
            });
        }
    }

}
