/*
 * Lists the titles of RealmSectionedAdapter sections held in a SparseArray, one row per entry, and
 * hands the tapped Section to the listener. It is a plain RecyclerView.Adapter over the array
 * passed to the constructor. Changes to that array therefore appear only after the caller notifies
 * the adapter.
 */
package app.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import app.ui.base.RealmSectionedAdapter;
import app.ui.base.RealmSectionedAdapter.Section;

public class GrupoAdapter extends RecyclerView.Adapter<GrupoAdapter.GrupoViewHolder> {

    private SparseArray<RealmSectionedAdapter.Section> groups;
    GrupoClickListener listener;

    public GrupoAdapter(SparseArray<RealmSectionedAdapter.Section> groups, GrupoClickListener listener) {
        this.groups = groups;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(GrupoViewHolder holder, int position) {
        // valueAt indexes entries in ascending key order, not by key. With keys 0, 4 and 9,
        // position 1 shows the section stored under key 4.
        Section section = groups.valueAt(position);

        if (section != null) {

            holder.nombreText.setText(section.getTitle());

            if (listener != null) {
                holder.bindClickListener(section, listener);
            }
        }
    }

    @Override
    public GrupoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grupo_layout, parent, false);
        return new GrupoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The row count is the number of array entries, not the highest key, so gaps between keys
        // produce no empty rows.
        return groups.size();
    }

    class GrupoViewHolder extends RecyclerView.ViewHolder {

        TextView nombreText;

        GrupoViewHolder(View itemView) {
            super(itemView);
            nombreText = itemView.findViewById(R.id.row_grupo_nombre_textview);
        }

        /**
         * Set on every bind so that a recycled row reports the section it shows now.
         */
        public void bindClickListener(final Section section, final GrupoClickListener listener) {
            itemView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onGrupoClick(section);
                        }
                    });

        }

    }

    public interface GrupoClickListener {
        public void onGrupoClick(Section section);
    }
}
