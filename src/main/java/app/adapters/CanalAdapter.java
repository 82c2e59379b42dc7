/*
 * Lists Category records as cards and marks each one active or inactive based on the sessions it
 * holds. For each bound category, onBindViewHolder queries its items for the first Session whose
 * activo field is true. If one exists, the card uses the primary colors and shows that session's
 * number, its first reminder, an optional first attachment and a move button. Otherwise every
 * extra view is hidden or cleared. Row taps and move-button taps both go to the CanalListener, and
 * Realm auto-update keeps the list in step with the collection.
 */
package app.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import app.common.MessageLabels;
import app.model.Category;
import app.model.Session;

// CanalAdapter
public class CanalAdapter extends RealmRecyclerViewAdapter<Category, CanalAdapter.CanalHolder> {

    /**
     * May be null; then neither the row nor the move button gets a click handler.
     */
    CanalListener listener;

    public CanalAdapter(OrderedRealmCollection<Category> collection, CanalListener listener)
    {
        // true turns on Realm auto-update, so the adapter listens to the collection and notifies
        // RecyclerView when its results change.
        super(collection, true);

        this.listener = listener;
    }

    /** Shows another collection (a new query or search). */
    public void setCanalList(OrderedRealmCollection<Category> items) {
        // updateData swaps in the new collection and refreshes the whole list.
        updateData(items);
    }


    @Override
    public void onBindViewHolder(CanalHolder holder, int position)
    {
        Category item = getItem(position);

        if (item != null)
        {
            holder.nameView.setText(item.getName());

            // Check for active session within this Category
            Session activeSession = item.getItems().where().equalTo("activo", true).findFirst();

            // findFirst returns null when no session is active, which selects the inactive branch
            // below. When several are active, only the first in list order is shown.
            if (activeSession != null)
            {
                holder.cardView.setCardBackgroundColor(holder.getResources().getColor(R.color.colorPrimary));
                holder.nameView.setTextColor(holder.getResources().getColor(R.color.colorLight));

                holder.detailView.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);

                // The session priority is turned into text before MessageLabels builds the label,
                // so priority 7 is passed as "7".
                holder.detailView.setText(MessageLabels.getInstance().formatSalesTicketNumber(String.valueOf(activeSession.getPriority())));
                holder.detailView.setTextColor(holder.getResources().getColor(R.color.colorLight));

                // Shown as the status line; the first reminder is read again below to decide on
                // the move button.
                String lastActionName = activeSession.getFirstReminder().getName();

                holder.statusView.setText(lastActionName);
                holder.statusView.setTextColor(holder.getResources().getColor(R.color.colorLight));

                holder.activeView.setText(R.string.activo);
                holder.activeView.setTextColor(holder.getResources().getColor(R.color.colorLight));

                // Without an attachment, the employee line is set to GONE so it takes no space.
                if (activeSession.getFirstAttachment() != null)
                {
                    holder.employeeView.setText(activeSession.getFirstAttachment().getName());
                    holder.employeeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.employeeView.setVisibility(View.GONE);
                }

                // The move button is hidden for reminder type 3
                if (activeSession.getFirstReminder().getId() != 3L)
                {
                    holder.moveTicketButton.setVisibility(View.VISIBLE);
                    holder.moveTicketButton.setText(MessageLabels.getInstance().formatChangeChannel());
                }
                else
                {
                    holder.moveTicketButton.setVisibility(View.GONE);
                }
            }
            else
            {
                // Every view touched in the active branch is reset here, because holders are
                // recycled and would otherwise keep an active card's colors and texts.
                holder.cardView.setCardBackgroundColor(holder.getResources().getColor(R.color.colorMute));
                holder.nameView.setTextColor(holder.getResources().getColor(R.color.colorDark));

                holder.detailView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);

                // Text and color are reset even though the view is GONE, so the holder carries no
                // earlier card's values.
                holder.detailView.setText(null);
                holder.detailView.setTextColor(holder.getResources().getColor(R.color.colorGray));

                holder.statusView.setText(null);
                holder.statusView.setTextColor(holder.getResources().getColor(R.color.colorGray));

                holder.employeeView.setVisibility(View.GONE);

                holder.activeView.setText(R.string.inactivo);
                holder.activeView.setTextColor(holder.getResources().getColor(R.color.colorGray));

                holder.moveTicketButton.setVisibility(View.GONE);
            }

            if (listener != null)
            {
                // Rebound on every bind so both handlers refer to the category now shown in this
                // holder.
                holder.bindClickListeners(item, listener);
            }
        }
    }

    @Override
    public CanalHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_canal_layout, parent, false);
        return new CanalHolder(view);
    }

    class CanalHolder extends RecyclerView.ViewHolder
    {
        CardView cardView;
        TextView nameView;
        TextView detailView;
        TextView statusView;
        TextView activeView;
        TextView employeeView;

        Button moveTicketButton;

        /**
         * Cached from the item view in the constructor, so onBindViewHolder can read colors
         * through the holder.
         */
        Resources resources;

        CanalHolder(View itemView)
        {
            super(itemView);

            nameView = itemView.findViewById(R.id.canal_nombre_textview);
            detailView = itemView.findViewById(R.id.canal_ficha_textview);
            statusView = itemView.findViewById(R.id.canal_estado_textview);
            activeView = itemView.findViewById(R.id.canal_activo_textview);
            employeeView = itemView.findViewById(R.id.canal_empleado_textview);

            cardView = itemView.findViewById(R.id.canal_card_cardview);

            moveTicketButton = itemView.findViewById(R.id.canal_mover_ticket_button);

            resources = itemView.getResources();
        }

        public void bindClickListeners(final Category item, final CanalListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }

            });

            // Bound even when the button is GONE; a hidden button gets no taps, so onMoveTicket
            // only fires for cards that showed it.
            moveTicketButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMoveTicket(item);
                }

            });
        }

        public Resources getResources()
        {
            return resources;
        }
    }

    /**
     * Callbacks for the two tap targets of a card; both receive the bound Category.
     */
    public interface CanalListener
    {
        void onItemClick(Category item);
        void onMoveTicket(Category item);
    }

}
