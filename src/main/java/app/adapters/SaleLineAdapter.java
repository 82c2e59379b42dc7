/*
 * Lists Project records from a live Realm collection as sale lines with name, quantity, amount,
 * plus and minus buttons and a nested list of extras built from the line's note and tasks. Three
 * flags given at construction, two of them changeable later, decide whether the code prefix, the
 * buttons and the minus button appear. onCreateViewHolder stores a LayoutInflater in a field that
 * onBindViewHolder reuses for each extra row; RecyclerView creates a holder before binding it, so
 * the field is set by then. Button taps call onIncrease or onDecrease and a row tap calls
 * onSelected.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;

import app.common.AppUtils;
import app.model.Cart;
import app.model.Project;

public class SaleLineAdapter extends RealmRecyclerViewAdapter<Project, SaleLineAdapter.SaleLineViewHolder> {
    /**
     * Set in onCreateViewHolder from the parent's context and reused while binding; it is null
     * until the first holder is created.
     */
    LayoutInflater inflater;
    SaleLineAdapter.SaleLineListener listener;
    /**
     * showControls shows or hides both buttons, showCode prefixes the name with the sort index,
     * and hideDecrease hides only the minus button and matters only while showControls is true.
     */
    boolean showControls, showCode, hideDecrease;

    public SaleLineAdapter(OrderedRealmCollection<Project> data, SaleLineAdapter.SaleLineListener listener, boolean showControls, boolean showCode, boolean hideDecrease) {
        super(data, true);
        this.listener = listener;
        this.showControls = showControls;
        this.showCode = showCode;
        this.hideDecrease = hideDecrease;
    }

    /** Shows another collection (a new query or search). */
    public void setSaleLines(OrderedRealmCollection<Project> items) {
        updateData(items);
    }


    // Create a Layout Inflator
    private LayoutInflater inflaterFor(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    // Bind values to the views (before they are displayed)
    @Override
    public void onBindViewHolder(SaleLineAdapter.SaleLineViewHolder holder, final int position) {
        final Project line = getData().get(position);
        // With showCode on, a line with sort index 3 whose first milestone is named Café shows
        // "(3) Café"; with it off, it shows just "Café".
        if (line != null) {
            // Bind the values
            if (showCode)
                holder.nameText.setText("(" + line.getSortIndex() + ") " + line.getFirstMilestone().getName());
            else
                holder.nameText.setText(line.getFirstMilestone().getName());
            // Quantity comes from getMarginRate and amount from getSpentAmount, the latter with a
            // dollar-prefixed pattern.
            holder.quantityText.setText(AppUtils.formatNumber(line.getMarginRate(), "#,##0.##"));
            holder.amountText.setText(AppUtils.formatNumber(line.getSpentAmount(), "$#,##0.##"));
            // INVISIBLE rather than GONE keeps the buttons' space in the row layout; both
            // visibilities are set on every bind because holders are recycled.
            if (!showControls) {
                holder.plusButton.setVisibility(View.INVISIBLE);
                holder.minusButton.setVisibility(View.INVISIBLE);
            } else {
                holder.plusButton.setVisibility(View.VISIBLE);
                if (hideDecrease)
                    holder.minusButton.setVisibility(View.INVISIBLE);
                else
                    holder.minusButton.setVisibility(View.VISIBLE);
            }
            RealmList<Cart> complementos = line.getTasks();
            // The holder may be recycled from another line, so old extra rows are removed before
            // this line's extras are added.
            holder.complementsLayout.removeAllViews();
            if (line.getNote() != null && line.getNote().length() > 0) {
                // Inflating with a null root means the item layout's own layout parameters are not
                // applied when it is added below.
                View complementView = inflater.inflate(R.layout.item_complemento_layout, null);
                TextView nameView = complementView.findViewById(R.id.item_complemento_nombre_textview);
                nameView.setText(line.getNote());
                TextView priceView = complementView.findViewById(R.id.item_complemento_precio_textview);
                priceView.setVisibility(View.GONE);
                holder.complementsLayout.addView(complementView, 0);
            }
            // Each extra is inserted at index 0, so the final order reverses insertion: note N and
            // tasks A and B end up as B, A, N, with the note at the bottom. Price views are hidden
            // for both kinds.
            for (Cart complemento : complementos) {
                View complementView = inflater.inflate(R.layout.item_complemento_layout, null);
                TextView nameView = complementView.findViewById(R.id.item_complemento_nombre_textview);
                nameView.setText(complemento.getName());
                TextView priceView = complementView.findViewById(R.id.item_complemento_precio_textview);
                priceView.setVisibility(View.GONE);
                holder.complementsLayout.addView(complementView, 0);
            }
            // Bind the events
            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the line captured at this bind; both handlers are replaced on every
                    // bind, so a recycled row reports its current line.
                    SaleLineAdapter.this.listener.onIncrease(line);
                }
            });
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SaleLineAdapter.this.listener.onDecrease(line);
                }
            });
            if (this.listener != null) holder.bind(line, listener);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SaleLineAdapter.SaleLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = inflaterFor(parent);
        View v = inflater.inflate(R.layout.row_venta_layout, parent, false);
        return new SaleLineViewHolder(v);
    }

    /**
     * Only changes the flag; rows already on screen keep their buttons until they are rebound,
     * because no notify call is made here.
     */
    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    /**
     * Like setShowControls, this takes effect only for rows bound afterwards.
     */
    public void setHideDecrease(boolean hideDecrease) {
        this.hideDecrease = hideDecrease;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class SaleLineViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, quantityText, amountText;
        ImageButton plusButton, minusButton;
        ViewGroup complementsLayout;

        SaleLineViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.row_venta_nombre_textview);
            quantityText = (TextView) v.findViewById(R.id.row_venta_cantidad_textview);
            amountText = (TextView) v.findViewById(R.id.row_venta_importe_textview);
            plusButton = (ImageButton) v.findViewById(R.id.row_venta_cantida_mas_button);
            minusButton = (ImageButton) v.findViewById(R.id.row_venta_cantida_menos_button);
            complementsLayout = (ViewGroup) v.findViewById(R.id.row_venta_complemento_lista_layout);
        }

        public void bind(final Project line, final SaleLineAdapter.SaleLineListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelected(line);
                }
            });
        }
    }

    public interface SaleLineListener {
        public void onIncrease(Project line);

        public void onDecrease(Project line);

        public void onSelected(Project line);
    }


}
