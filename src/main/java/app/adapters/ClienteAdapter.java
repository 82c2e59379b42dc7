/*
 * Lists Profile records as rows showing a code and name, labelled optional detail lines, a sync
 * state and an optional highlight. onBindViewHolder reads the profile at the position from the
 * Realm collection and shows each of the five optional fields only when it is non-empty. It colors
 * the sync label by isSynced and paints the background when the position equals the one stored by
 * setSelectedPosition. Taps go to the ClienteListener. The adapter never changes the selection by
 * itself, so the caller must call setSelectedPosition. Realm auto-update is on, so changes to the
 * collection refresh the list.
 */
package app.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import app.model.Profile;

// ClienteAdapter
public class ClienteAdapter extends RealmRecyclerViewAdapter<Profile, ClienteAdapter.ClienteHolder> {

    /**
     * Null means no row is highlighted. Otherwise it holds a list position, not a profile, so the
     * highlight stays on the same index when rows are inserted or removed.
     */
    Integer selectedPosition = null;

    /**
     * May be null; rows then get no click handler.
     */
    ClienteListener listener;

    public ClienteAdapter(OrderedRealmCollection<Profile> collection, ClienteListener listener)
    {
        // true enables Realm auto-update, so changes to the collection notify the RecyclerView.
        super(collection, true);

        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setItems(OrderedRealmCollection<Profile> items) {
        updateData(items);
    }


    @Override
    public void onBindViewHolder(ClienteHolder holder, final int position)
    {
        // getData is the collection the adapter currently shows, the one last passed in through
        // the constructor or setItems.
        final Profile item = getData().get(position);

        if (item != null)
        {
            holder.codeView.setText(item.getCode());
            holder.nameView.setText(item.getName());

            // Null and empty strings both hide the line. For example, a description "VIP" is shown
            // as the description label, a colon, a space and "VIP".
            if (item.getDescription() != null && item.getDescription().length() > 0)
            {
                holder.descriptionView.setText(holder.getResources().getString(R.string.agregar_cliente_descripcion_label)  + ": " + item.getDescription());
                holder.descriptionView.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE rather than INVISIBLE, so an absent field takes no space and the row
                // shrinks. Each field sets both states because holders are recycled.
                holder.descriptionView.setVisibility(View.GONE);
            }

            if (item.getAddress() != null && item.getAddress().length() > 0)
            {
                holder.addressView.setText(holder.getResources().getString(R.string.agregar_cliente_direccion_label)  + ": " + item.getAddress());
                holder.addressView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.addressView.setVisibility(View.GONE);
            }

            if (item.getPhone() != null && item.getPhone().length() > 0)
            {
                holder.phoneView.setText(holder.getResources().getString(R.string.agregar_cliente_telefono_label)  + ": " + item.getPhone());
                holder.phoneView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.phoneView.setVisibility(View.GONE);
            }

            if (item.getOptional() != null && item.getOptional().length() > 0)
            {
                holder.optionalView.setText(holder.getResources().getString(R.string.agregar_cliente_opcional_label)  + ": " + item.getOptional());
                holder.optionalView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.optionalView.setVisibility(View.GONE);
            }

            if (item.getEmail() != null && item.getEmail().length() > 0)
            {
                holder.emailView.setText(holder.getResources().getString(R.string.agregar_cliente_email_label) + ": " + item.getEmail());
                holder.emailView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.emailView.setVisibility(View.GONE);
            }

            // Unsynced profiles get the warning color so they stand apart from synced ones.
            if (item.isSynced())
            {
                holder.syncView.setText(R.string.sincronizado_label);
                holder.syncView.setTextColor(holder.getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                holder.syncView.setText(R.string.no_sincronizado_label);
                holder.syncView.setTextColor(holder.getResources().getColor(R.color.colorWarning));
            }

            // The null check must come first, because comparing a null Integer with the int
            // position would unbox it and throw a NullPointerException. For example, after
            // setSelectedPosition(2) only the row bound at position 2 gets the light blue
            // background.
            if (selectedPosition != null && selectedPosition == position) {
                holder.container.setBackgroundColor(holder.getResources().getColor(R.color.colorLightBlue));
            } else {
                // Other rows are reset to transparent, so a recycled holder drops an earlier
                // highlight.
                holder.container.setBackgroundColor(Color.TRANSPARENT);
            }

            if (listener != null)
            {
                // Rebound on every bind so the handler reports the profile now shown in this
                // holder.
                holder.bindClickListener(item, listener);
            }
        }
    }

    @Override
    public ClienteHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cliente_layout, parent, false);
        return new ClienteHolder(view);
    }

    class ClienteHolder extends RecyclerView.ViewHolder
    {
        LinearLayout container;

        TextView codeView;
        TextView nameView;

        TextView descriptionView;
        TextView addressView;
        TextView phoneView;
        TextView optionalView;
        TextView emailView;

        TextView syncView;

        /**
         * Cached in the constructor so bind code can read strings and colors through the holder.
         */
        Resources resources;

        ClienteHolder(View itemView)
        {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.row_cliente_linearlayout);

            codeView = (TextView) itemView.findViewById(R.id.row_cliente_codigo_textview);
            nameView = (TextView) itemView.findViewById(R.id.row_cliente_nombre_textview);

            descriptionView = (TextView) itemView.findViewById(R.id.row_cliente_descripcion_textview);
            addressView = (TextView) itemView.findViewById(R.id.row_cliente_direccion_textview);
            phoneView = (TextView) itemView.findViewById(R.id.row_cliente_telefono_textview);
            optionalView = (TextView) itemView.findViewById(R.id.row_cliente_opcional_textview);
            emailView = (TextView) itemView.findViewById(R.id.row_cliente_correo_textview);

            syncView = (TextView) itemView.findViewById(R.id.row_cliente_sincronizado_textview);

            resources = itemView.getResources();
        }

        public void bindClickListener(final Profile item, final ClienteListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the profile captured at bind time, not one looked up by the current
                    // position.
                    listener.onItemClick(item);
                }

            });
        }

        public Resources getResources()
        {
            return resources;
        }
    }

    public void setSelectedPosition(int position){
        // Only stores the position. Rows change color when they are next bound, for example after
        // the caller notifies the adapter.
        selectedPosition = position;
    }

    public interface ClienteListener
    {
        void onItemClick(Profile item);
    }

}
