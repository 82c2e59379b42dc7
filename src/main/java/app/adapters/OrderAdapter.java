/*
 * Lists Session records from a live Realm collection as order rows, each drawn from the Reminder
 * returned by the session's getLocation. onBindViewHolder fills folio, timestamp, client name,
 * address, phone, a sync label and a status whose text, colour, button tint and icon depend on the
 * code of the reminder's first item. The row's action button calls onOpenDialog and a tap on the
 * row calls onSelected, both with that reminder. Rows without a session or reminder are blanked
 * and lose their click handlers. The holder records the layout's default status colours and action
 * icon at construction so that unrecognised codes can restore them.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import app.common.AppUtils;
import app.model.Reminder;
import app.model.Session;

public class OrderAdapter extends RealmRecyclerViewAdapter<Session, OrderAdapter.OrderViewHolder> {

    public interface OrderListener {
        public void onOpenDialog(Reminder order);

        public void onSelected(Reminder order);
    }

    /**
     * Receives onOpenDialog from the action button and onSelected from a row tap.
     */
    OrderAdapter.OrderListener listener;
    PosRepository state = new PosRepository();

    public OrderAdapter(OrderedRealmCollection<Session> data, OrderAdapter.OrderListener listener) {
        // true enables Realm auto-update, so collection changes refresh the rows automatically.
        super(data, true);
        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setItems(OrderedRealmCollection<Session> items) {
        updateData(items);
    }


    @Override
    public void onBindViewHolder(OrderAdapter.OrderViewHolder holder, int position) {
        Session order = getData().get(position);
        // A row is filled only when both the session and its reminder exist; otherwise the else
        // branch clears it.
        if (order != null && order.getLocation() != null) {
            // Final so the anonymous button handler below can capture the reminder of this
            // binding.
            final Reminder reminder = order.getLocation();

            // The folio line shows the session's priority after a fixed label; for example,
            // priority 12 gives "Ficha: 12".
            holder.folioText.setText("Ficha: " + order.getPriority());
            holder.stampText.setText(AppUtils.formatDateTime(reminder.getDate()));
            holder.clientNameText.setText("Nombre: " + order.getFirstComment().getName());
            holder.addressText.setText("Dirección: " + reminder.getAddress());
            holder.phoneText.setText("Teléfono: " + reminder.getPhone());

            // Both branches set text and colour, so a recycled row always reflects this reminder's
            // sync state.
            if (reminder.isSynced()) {
                holder.syncText.setText(R.string.sincronizado_label);
                holder.syncText.setTextColor(holder.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.syncText.setText(R.string.no_sincronizado_label);
                holder.syncText.setTextColor(holder.getResources().getColor(R.color.colorWarning));
            }

            // EST_CONFIRMADO shows the fixed label Nuevo. Any other code shows the first item's
            // name, and EST_ENPROCESO and EST_ENCAMINO each get their own colour, tint and icon.
            // The tint multiplies the button background by the status colour.
            if (reminder.getFirstItem().getCode().equals("EST_CONFIRMADO")) {
                holder.statusText.setText("Nuevo");
                holder.statusText.setTextColor(holder.getResources().getColor(R.color.colorEstadoPedidoConfirmado));
                holder.actionButton.getBackground().setColorFilter(holder.getResources().getColor(R.color.colorEstadoPedidoConfirmado), PorterDuff.Mode.MULTIPLY);
                holder.actionButton.setImageDrawable(holder.getResources().getDrawable(R.drawable.ic_status_confirmado));
            } else {
                holder.statusText.setText(reminder.getFirstItem().getName());
                if (reminder.getFirstItem().getCode().equals("EST_ENPROCESO")) {
                    holder.statusText.setTextColor(holder.getResources().getColor(R.color.colorEstadoPedidoEnProceso));
                    holder.actionButton.getBackground().setColorFilter(holder.getResources().getColor(R.color.colorEstadoPedidoEnProceso), PorterDuff.Mode.MULTIPLY);
                    holder.actionButton.setImageDrawable(holder.getResources().getDrawable(R.drawable.ic_status_enproceso));
                } else if (reminder.getFirstItem().getCode().equals("EST_ENCAMINO")) {
                    holder.statusText.setTextColor(holder.getResources().getColor(R.color.colorEstadoPedidoEnCamino));
                    holder.actionButton.getBackground().setColorFilter(holder.getResources().getColor(R.color.colorEstadoPedidoEnCamino), PorterDuff.Mode.MULTIPLY);
                    holder.actionButton.setImageDrawable(holder.getResources().getDrawable(R.drawable.ic_status_encamino));
                } else {
                    // Unrecognised codes restore the defaults saved by the holder; without this, a
                    // recycled row would keep the colour, tint and icon of the previous order's
                    // status.
                    holder.statusText.setTextColor(holder.defaultStatusColors);
                    holder.actionButton.getBackground().clearColorFilter();
                    holder.actionButton.setImageDrawable(holder.defaultActionIcon);
                }
            }

            // Set on every bind, so the button opens the dialog for the reminder shown now and not
            // one from an earlier binding.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderAdapter.this.listener.onOpenDialog(reminder);
                }
            });

            if (this.listener != null) holder.bind(reminder, listener);
        } else {
            // Clears every text and both click handlers so a recycled row neither shows nor reacts
            // for the order it displayed before; colours, tint and icon are left as they were.
            holder.folioText.setText("");
            holder.stampText.setText("");
            holder.clientNameText.setText("");
            holder.addressText.setText("");
            holder.phoneText.setText("");
            holder.syncText.setText("");
            holder.statusText.setText("");
            holder.actionButton.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OrderAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pedido_layout, parent, false);
        return new OrderAdapter.OrderViewHolder(v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class OrderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView folioText, clientNameText, addressText, phoneText, stampText, statusText, syncText;
        ImageButton actionButton;
        /**
         * Read from the freshly inflated layout before any bind changes them; these are the values
         * restored for unrecognised status codes.
         */
        ColorStateList defaultStatusColors;
        Drawable defaultActionIcon;
        Resources resources;

        OrderViewHolder(View v) {
            super(v);
            layout = (LinearLayout) v.findViewById(R.id.row_pedido_linearlayout);
            folioText = (TextView) v.findViewById(R.id.row_pedido_ficha_textview);
            clientNameText = (TextView) v.findViewById(R.id.row_pedido_cliente_nombre_textview);
            addressText = (TextView) v.findViewById(R.id.row_pedido_cliente_direccion_textview);
            phoneText = (TextView) v.findViewById(R.id.row_pedido_cliente_telefono_textview);
            statusText = (TextView) v.findViewById(R.id.row_pedido_estado_textview);
            stampText = (TextView) v.findViewById(R.id.row_pedido_estampa_textview);
            syncText = (TextView) v.findViewById(R.id.row_pedido_sincronizado_textview);
            actionButton = (ImageButton) v.findViewById(R.id.row_pedido_abrir_dialogo_button);
            // Cached so onBindViewHolder can resolve colours and drawables for this row.
            resources = v.getResources();
            defaultStatusColors = statusText.getTextColors();
            defaultActionIcon = actionButton.getDrawable();
        }

        /**
         * Overwrites the row's previous click handler so a tap reports the reminder of the latest
         * binding.
         */
        public void bind(final Reminder order, final OrderListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelected(order);
                }
            });
        }

        public Resources getResources() {
            return resources;
        }
    }

}
