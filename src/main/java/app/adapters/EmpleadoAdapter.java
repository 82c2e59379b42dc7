/*
 * Lists Category2 records from a live Realm collection as rows showing code and name, highlights
 * at most one chosen row, and reports row taps. onCreateViewHolder inflates a row. Its holder
 * caches the text views and the row's original background. onBindViewHolder then fills the text,
 * picks either the highlight or that original background from selectedPosition, and attaches a
 * click handler that passes the bound record to the listener. Passing true to the superclass makes
 * the adapter follow changes to the collection by itself. setItems swaps in another collection.
 */
package app.adapters;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import app.model.Category2;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class EmpleadoAdapter extends RealmRecyclerViewAdapter<Category2, EmpleadoAdapter.EmpleadoViewHolder> {

    EmpleadoClickListener listener;
    /**
     * Null means no row is highlighted. The field holds an adapter position, not a record, so
     * after the collection changes it still points at the same index.
     */
    Integer selectedPosition = null;

    public EmpleadoAdapter(OrderedRealmCollection<Category2> data, EmpleadoClickListener listener) {
        super(data, true);
        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setItems(OrderedRealmCollection<Category2> items) {
        updateData(items);
    }


    @Override
    public void onBindViewHolder(EmpleadoViewHolder holder, int position) {

        Category2 empleado = getData().get(position);

        if (empleado != null) {
            holder.codigoText.setText(empleado.getCode());
            holder.nombreText.setText(empleado.getName());

            // Both branches set the background because holders are recycled. Without the else
            // branch, a row reused from the highlighted position would keep the light blue.
            if (selectedPosition != null && selectedPosition == position)
                holder.rowLayout.setBackground(new ColorDrawable(holder.getResources().getColor(R.color.colorLightBlue)));
            else
                holder.rowLayout.setBackground(holder.defaultBackground);

            if (listener != null) {
                holder.bindClickListener(empleado, listener);
            }
        }
    }

    @Override
    public EmpleadoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_empleado_layout, parent, false);

        return new EmpleadoViewHolder(v);
    }

    /**
     * Only records the index. The highlight appears when rows are next bound, and this method does
     * not request a rebind itself. Example: after setSelectedPosition(3) and a refresh, the row at
     * position 3 turns light blue and the other rows show their original background.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    class EmpleadoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView codigoText;
        TextView nombreText;
        Resources resources;
        Drawable defaultBackground;

        EmpleadoViewHolder(View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(R.id.row_empleado_linearlayout);
            codigoText = itemView.findViewById(R.id.row_empleado_codigo_textview);
            nombreText = itemView.findViewById(R.id.row_empleado_nombre_textview);
            resources = itemView.getResources();
            // Captured before any binding, so it is the layout's own background, which
            // onBindViewHolder restores on unselected rows.
            defaultBackground = rowLayout.getBackground();

        }

        /**
         * Replaces the previous handler on every bind, so a recycled row reports the record it
         * shows now.
         */
        public void bindClickListener(final Category2 empleado, final EmpleadoClickListener listener) {

            itemView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onEmpleadoClick(empleado);
                        }
                    });

        }

        public Resources getResources() {
            return resources;
        }
    }

    public interface EmpleadoClickListener {
        public void onEmpleadoClick(Category2 empleado);
    }
}
