/*
 * Lists Team records from a live Realm collection as print-point rows showing a name and the
 * assigned printer. onBindViewHolder fetches the record through getItem and fills both text views.
 * When the listener is non-null, it also wires a row tap that reports the record.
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
import app.model.Team;

public class PrintPointAdapter extends RealmRecyclerViewAdapter<Team, PrintPointAdapter.PrintPointViewHolder> {
    public interface PrintPointListener {
        public void onSelected(Team team);
    }

    PrintPointAdapter.PrintPointListener listener;

    public PrintPointAdapter(OrderedRealmCollection<Team> data, PrintPointAdapter.PrintPointListener listener) {
        // true enables Realm auto-update, so changes to the teams refresh the list on their own.
        super(data, true);
        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setItems(OrderedRealmCollection<Team> items) {
        // updateData swaps in the new collection and redraws the rows.
        updateData(items);
    }


    @Override
    public void onBindViewHolder(PrintPointAdapter.PrintPointViewHolder holder, int position) {
        // getItem comes from the Realm adapter base; when it yields null, binding is skipped and
        // the row keeps its previous content.
        Team printpoint = getItem(position);
        if (printpoint != null) {
            holder.nameText.setText(printpoint.getName());
            // The printer line is the label resource filled by formatTemplate from a one-element
            // array holding the printer name, so the label carries a single substitution.
            holder.printerText.setText(AppUtils.formatTemplate(holder.getResources().getString(R.string.punto_impresion_impresora_asiganda_label), new String[]{printpoint.getPrinterName()}));
            if (this.listener != null) holder.bind(printpoint, listener);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PrintPointAdapter.PrintPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_punto_impresion_layout, parent, false);
        return new PrintPointAdapter.PrintPointViewHolder(v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class PrintPointViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, printerText;
        /**
         * Cached at construction for the string lookup in onBindViewHolder.
         */
        Resources resources;

        PrintPointViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.row_punto_impresion_nombre_textview);
            printerText = (TextView) v.findViewById(R.id.row_punto_impresion_impresora_textview);
            resources = v.getResources();
        }

        /**
         * Replaces any click handler from an earlier binding, so a tap always reports the team now
         * shown.
         */
        public void bind(final Team printpoint, final PrintPointAdapter.PrintPointListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelected(printpoint);
                }
            });
        }

        public Resources getResources() {
            return resources;
        }
    }

}
