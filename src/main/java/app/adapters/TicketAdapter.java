/*
 * Lists Session records from a live Realm collection as sales tickets showing folio, sales
 * channel, timestamp with a cancelled mark, total, sync state, an optional employee, client
 * details from the session's Profile and the linked order's date. Most labels come from the
 * MessageLabels singleton, and several of its results are parsed as HTML before display.
 * onBindViewHolder sets the visibility of every optional view on each bind and the text of each
 * one it shows, so a recycled holder does not keep another ticket's data visible. The holder hides
 * all client views when it is created. A tap on the row reports the session when a listener was
 * given.
 */
package app.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Profile;
import app.model.Session;

public class TicketAdapter extends RealmRecyclerViewAdapter<Session, TicketAdapter.TicketViewHolder> {
    public interface TicketListener {
        public void onSelected(Session order);
    }

    TicketAdapter.TicketListener listener;

    public TicketAdapter(OrderedRealmCollection<Session> data, TicketAdapter.TicketListener listener) {
        super(data, true);
        // true enables Realm auto-update, so ticket changes refresh the rows without manual notify
        // calls.
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TicketAdapter.TicketViewHolder holder, int position) {
        // Every field below reads from this record, so the position must map to an existing
        // session.
        Session order = getData().get(position);
        Profile client = order.getFirstComment();
        // The priority is turned into a string before being formatted as the ticket number; the
        // channel is the first tag's name.
        holder.folioText.setText(MessageLabels.getInstance().formatSalesTicketNumber("" + order.getPriority()));
        holder.channelText.setText(MessageLabels.getInstance().formatSalesChannel((order.getFirstTag().getName())));
        // Android DateFormat pattern: two-digit day and month, four-digit year, then 24-hour time
        // with seconds.
        CharSequence s = DateFormat.format("dd-MM-yyyy HH:mm:ss", order.getFecha());
        // getBillable drives the cancelled mark: true appends " (cancelado)" and turns the stamp
        // red, while false leaves it plain and grey. Both branches set the colour, so recycled
        // rows are reset.
        holder.stampText.setText(s + (order.getBillable() ? " (cancelado)" : ""));
        holder.stampText.setTextColor(order.getBillable() ? Color.RED : Color.GRAY);
        // The total comes from getCompletedHours with a dollar-prefixed pattern.
        holder.totalText.setText(AppUtils.formatNumber(order.getCompletedHours(), "$#,##0.##"));
        // Sync state for tickets is read from getNotified, shown in the primary colour when true
        // and the warning colour otherwise.
        if (order.getNotified()) {
            holder.syncText.setText(R.string.sincronizado_label);
            holder.syncText.setTextColor(holder.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.syncText.setText(R.string.no_sincronizado_label);
            holder.syncText.setTextColor(holder.getResources().getColor(R.color.colorWarning));
        }
        // The employee line appears only when the session has a first attachment; its name is
        // wrapped by MessageLabels and rendered as HTML, so the formatter's markup shows as
        // styling.
        if (order.getFirstAttachment() != null) {
            holder.employeeText.setVisibility(View.VISIBLE);
            holder.employeeText.setText(Html.fromHtml(MessageLabels.getInstance().formatTicketEmployeeName(order.getFirstAttachment().getName())));
        } else {
            holder.employeeText.setVisibility(View.GONE);
        }
        // Each client field is shown only when non-null and non-empty, with its text set before it
        // becomes visible; an empty string hides the line just as null does. Code and name are
        // shown as plain text, and the rest go through MessageLabels and HTML.
        if (client != null) {
            if (client.getCode() != null && client.getCode().length() > 0) {
                holder.clientCodeText.setText(client.getCode());
                holder.clientCodeText.setVisibility(View.VISIBLE);
            } else
                holder.clientCodeText.setVisibility(View.GONE);

            if (client.getName() != null && client.getName().length() > 0) {
                holder.clientNameText.setText(client.getName());
                holder.clientNameText.setVisibility(View.VISIBLE);
            } else
                holder.clientNameText.setVisibility(View.GONE);

            if (client.getDescription() != null && client.getDescription().length() > 0) {
                holder.clientDescText.setText(Html.fromHtml(MessageLabels.getInstance().formatTicketDescription(client.getDescription())));
                holder.clientDescText.setVisibility(View.VISIBLE);
            } else
                holder.clientDescText.setVisibility(View.GONE);

            if (client.getAddress() != null && client.getAddress().length() > 0) {
                holder.clientAddressText.setText(Html.fromHtml(MessageLabels.getInstance().formatTicketAddress(client.getAddress())));
                holder.clientAddressText.setVisibility(View.VISIBLE);
            } else
                holder.clientAddressText.setVisibility(View.GONE);

            if (client.getPhone() != null && client.getPhone().length() > 0) {
                holder.clientPhoneText.setText(Html.fromHtml(MessageLabels.getInstance().formatTicketPhone(client.getPhone())));
                holder.clientPhoneText.setVisibility(View.VISIBLE);
            } else
                holder.clientPhoneText.setVisibility(View.GONE);

            if (client.getOptional() != null && client.getOptional().length() > 0) {
                holder.clientOptionalText.setText(Html.fromHtml(MessageLabels.getInstance().formatTicketOptional(client.getOptional())));
                holder.clientOptionalText.setVisibility(View.VISIBLE);
            } else
                holder.clientOptionalText.setVisibility(View.GONE);

            if (client.getEmail() != null && client.getEmail().length() > 0) {
                holder.clientEmailText.setText(Html.fromHtml(MessageLabels.getInstance().formatTicketEmail(client.getEmail())));
                holder.clientEmailText.setVisibility(View.VISIBLE);
            } else
                holder.clientEmailText.setVisibility(View.GONE);
        } else {
            // Without a client, every client line is hidden, matching the holder's initial state.
            holder.clientCodeText.setVisibility(View.GONE);
            holder.clientNameText.setVisibility(View.GONE);
            holder.clientDescText.setVisibility(View.GONE);
            holder.clientAddressText.setVisibility(View.GONE);
            holder.clientPhoneText.setVisibility(View.GONE);
            holder.clientOptionalText.setVisibility(View.GONE);
            holder.clientEmailText.setVisibility(View.GONE);
        }
        // The order line appears only when a Reminder is linked, showing its date after a fixed
        // label.
        if (order.getLocation() != null) {
            holder.orderText.setVisibility(View.VISIBLE);
            holder.orderText.setText("Pedido: " + AppUtils.formatDateTime(order.getLocation().getDate()));
        } else {
            holder.orderText.setVisibility(View.GONE);
        }
        // Overwrites the previous click handler of this recycled row when a listener exists.
        if (this.listener != null) holder.bind(order, listener);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TicketAdapter.TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ticket_layout, parent, false);
        return new TicketAdapter.TicketViewHolder(v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class TicketViewHolder extends RecyclerView.ViewHolder {
        TextView folioText, channelText, stampText, totalText;
        TextView clientCodeText, clientNameText, clientDescText, clientAddressText, clientPhoneText, clientOptionalText, clientEmailText;
        TextView syncText, employeeText, orderText;
        Resources resources;

        TicketViewHolder(View v) {
            super(v);
            folioText = (TextView) v.findViewById(R.id.row_ticket_folio_textview);
            channelText = (TextView) v.findViewById(R.id.row_ticket_canal_textview);
            stampText = (TextView) v.findViewById(R.id.row_ticket_estampa_textview);
            totalText = (TextView) v.findViewById(R.id.row_ticket_total_textview);
            clientCodeText = (TextView) v.findViewById(R.id.row_ticket_cliente_codigo_textview);
            clientNameText = (TextView) v.findViewById(R.id.row_ticket_cliente_nombre_textview);
            clientDescText = (TextView) v.findViewById(R.id.row_ticket_cliente_descripcion_textview);
            clientAddressText = (TextView) v.findViewById(R.id.row_ticket_cliente_direccion_textview);
            clientPhoneText = (TextView) v.findViewById(R.id.row_ticket_cliente_telefono_textview);
            clientOptionalText = (TextView) v.findViewById(R.id.row_ticket_cliente_opcional_textview);
            clientEmailText = (TextView) v.findViewById(R.id.row_ticket_cliente_correo_textview);
            syncText = (TextView) v.findViewById(R.id.row_ticket_sincronizado_textview);
            employeeText = (TextView) v.findViewById(R.id.row_ticket_empleado_textview);
            orderText = (TextView) v.findViewById(R.id.row_ticket_pedido_textview);
            // Client lines start hidden, and onBindViewHolder reveals those that have data.
            clientCodeText.setVisibility(View.GONE);
            clientNameText.setVisibility(View.GONE);
            clientDescText.setVisibility(View.GONE);
            clientAddressText.setVisibility(View.GONE);
            clientPhoneText.setVisibility(View.GONE);
            clientOptionalText.setVisibility(View.GONE);
            clientEmailText.setVisibility(View.GONE);
            // Cached so binding can resolve the sync colours.
            resources = v.getResources();
        }

        /**
         * Replaces any earlier click handler so a tap reports the session bound last.
         */
        public void bind(final Session order, final TicketAdapter.TicketListener listener) {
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
