/*
 * Lists Invoice records from a live Realm collection as inventory rows showing barcode, title,
 * available stock, unit and a sync label. onCreateViewHolder inflates the row, and the holder
 * caches its text views and the view's Resources. onBindViewHolder reads the record at the
 * position, fills each view and, when the listener is non-null, wires a row tap back to it.
 * Because holders are recycled, the barcode view's visibility and the sync label's text and colour
 * are set on every bind, not just once.
 */
package app.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import app.common.AppUtils;
import app.model.Invoice;

public class InventoryAdapter extends RealmRecyclerViewAdapter<Invoice, InventoryAdapter.InventoryViewHolder> {
    public interface InventoryListener {
        public void onSelected(Invoice inventory);
    }

    InventoryAdapter.InventoryListener listener;

    public InventoryAdapter(OrderedRealmCollection<Invoice> data, InventoryAdapter.InventoryListener listener) {
        // true enables Realm auto-update, so edits to the collection refresh the list without
        // manual notify calls.
        super(data, true);
        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setItems(OrderedRealmCollection<Invoice> items) {
        // updateData replaces the backing collection and refreshes every row.
        updateData(items);
    }


    @Override
    public void onBindViewHolder(InventoryAdapter.InventoryViewHolder holder, int position) {
        Invoice inventory = getData().get(position);
        if (inventory != null) {
            // The barcode line is hidden when the code is null or empty and made visible
            // otherwise, since a recycled holder may still carry GONE from a previous record.
            if (inventory.getCodigoBarras() != null && inventory.getCodigoBarras().length() > 0) {
                holder.codeText.setText(inventory.getCodigoBarras());
                holder.codeText.setVisibility(View.VISIBLE);
            } else
                holder.codeText.setVisibility(View.GONE);
            holder.nameText.setText(inventory.getTitulo());
            // Negative stock is shown as zero
            Double stock = 0.0;
            // Available stock is existencias plus quantity, floored at zero: existencias 5 and
            // quantity -8 give -3, shown as 0, while existencias 5 and quantity 2 show 7.
            if ((inventory.getExistencias() + inventory.getQuantity()) < 0)
                stock = 0.0;
            else
                stock = inventory.getExistencias() + inventory.getQuantity();
            holder.stockText.setText(AppUtils.formatNumber(stock, "#,##0.##"));
            holder.unitText.setText(inventory.getUnidad());
            // Synced rows get the synced label in the primary colour and others the not-synced
            // label in the warning colour; both branches set text and colour, so a recycled row
            // never keeps the old state.
            if (inventory.isSynced()) {
                holder.syncText.setText(R.string.sincronizado_label);
                holder.syncText.setTextColor(holder.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.syncText.setText(R.string.no_sincronizado_label);
                holder.syncText.setTextColor(holder.getResources().getColor(R.color.colorWarning));
            }
            if (this.listener != null) holder.bind(inventory, listener);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InventoryAdapter.InventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inventario_layout, parent, false);
        return new InventoryAdapter.InventoryViewHolder(v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class InventoryViewHolder extends RecyclerView.ViewHolder {
        TextView codeText, nameText, stockText, unitText, syncText;
        /**
         * Taken from the item view at construction so binding can look up colours without another
         * context.
         */
        Resources resources;

        InventoryViewHolder(View v) {
            super(v);
            codeText = (TextView) v.findViewById(R.id.row_inventario_codigo_textview);
            nameText = (TextView) v.findViewById(R.id.row_inventario_nombre_textview);
            stockText = (TextView) v.findViewById(R.id.row_inventario_existencias_textview);
            unitText = (TextView) v.findViewById(R.id.row_inventario_unidadmedida_textview);
            syncText = (TextView) v.findViewById(R.id.row_inventario_sincronizado_textview);
            resources = v.getResources();
        }

        /**
         * Replaces the click handler from any earlier binding, so a tap reports the record bound
         * most recently.
         */
        public void bind(final Invoice inventory, final InventoryAdapter.InventoryListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelected(inventory);
                }
            });
        }

        public Resources getResources() {
            return resources;
        }
    }

}
