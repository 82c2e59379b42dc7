/*
 * Shows Group2 records in a sectioned list. RealmSectionedAdapter supplies the positions, section
 * headers and items, and this class turns them into header rows and detail rows. getItemViewType
 * marks header positions as type 0 and all other positions as 1. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder by that same type. A detail row shows the
 * record's label, the summed monto of its gastos and whether every one of them is synced; tapping
 * the row passes the record to the listener.
 */
package app.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import app.common.AppUtils;
import app.model.Group2;
import app.ui.base.RealmSectionedAdapter;

import io.realm.OrderedRealmCollection;

public class GastoConceptoAdapter extends RealmSectionedAdapter<Group2, RecyclerView.ViewHolder> {


    GastoConceptoClickListener listener;

    public GastoConceptoAdapter(OrderedRealmCollection<Group2> data, GastoConceptoClickListener listener) {
        super(data, false);
        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setItems(OrderedRealmCollection<Group2> items) {
        updateData(items);
    }


    @Override
    public CharSequence getSectionTitle(Group2 category) {

        // The header text is the label of the group's first item in upper case. For example, a
        // label of "Renta" gives the header "RENTA".
        return category.getFirstItem().getLabel().toUpperCase();

    }

    @Override
    public int getItemViewType(int position) {
        // These 0 and 1 codes must match the ones tested in onCreateViewHolder and
        // onBindViewHolder. If they differed, the casts in onBindViewHolder would fail.
        return isSectionHeader(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Reading the type back from the holder keeps the cast in line with the layout that
        // onCreateViewHolder built for it.
        if (holder.getItemViewType() == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleText.setText(getSection(position).getTitle());
        } else {
            GastoConceptoViewHolder gastoConceptoViewHolder = (GastoConceptoViewHolder) holder;
            Group2 gastoConcepto = getItem(position);

            if (gastoConcepto != null) {
                gastoConceptoViewHolder.nombreText.setText(gastoConcepto.getLabel());

                // Realm sums the monto field over the linked gastos list. With montos of 150 and
                // 49.5 the total is 199.5, and an empty list gives 0.
                Double total = gastoConcepto.getGastos()
                        .sum("monto")
                        .doubleValue();

                gastoConceptoViewHolder.totalText.setText(AppUtils.formatNumber(total, "$#,##0.##"));

                // A row counts as synced only when none of its gastos has sincronizado false. An
                // empty list also counts 0, so it is shown as synced.
                if (gastoConcepto.getGastos().where().equalTo("sincronizado", false).count() == 0) {
                    gastoConceptoViewHolder.sincronizadoText.setText(R.string.sincronizado_label);
                    gastoConceptoViewHolder.sincronizadoText.setTextColor(gastoConceptoViewHolder.getResources().getColor(R.color.colorPrimary));
                } else {
                    gastoConceptoViewHolder.sincronizadoText.setText(R.string.no_sincronizado_label);
                    gastoConceptoViewHolder.sincronizadoText.setTextColor(gastoConceptoViewHolder.getResources().getColor(R.color.colorWarning));
                }

                // The handler is reattached on every bind, so a recycled holder reports the record
                // at its current position.
                if (listener != null) {
                    gastoConceptoViewHolder.bindClickListener(gastoConcepto, listener);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than 0 falls through to the detail row layout below.
        if (viewType == 0) {
            // Here we inflate the corresponding layout of the viewType we specified
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_layout, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gastoconcepto_layout, parent, false);
        return new GastoConceptoViewHolder(view);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titulo_textview);
        }
    }

    class GastoConceptoViewHolder extends RecyclerView.ViewHolder {

        TextView nombreText;
        TextView totalText;
        TextView sincronizadoText;
        /**
         * Cached from the item view so that onBindViewHolder can look up the primary and warning
         * colors.
         */
        Resources resources;

        GastoConceptoViewHolder(View itemView) {
            super(itemView);

            nombreText = itemView.findViewById(R.id.gastoconcepto_nombre_textview);
            totalText = itemView.findViewById(R.id.gastoconcepto_total_textview);
            sincronizadoText = itemView.findViewById(R.id.gastoconcepto_sincronizado_textview);
            resources = itemView.getResources();

        }

        public void bindClickListener(final Group2 gastoConcepto, final GastoConceptoClickListener listener) {

            itemView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onGastoConceptoClick(gastoConcepto);
                        }
                    });

        }

        public Resources getResources() {
            return resources;
        }
    }

    public interface GastoConceptoClickListener {
        public void onGastoConceptoClick(Group2 gastoConcepto);
    }
}
