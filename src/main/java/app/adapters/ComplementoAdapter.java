/*
 * Shows Cart records as checkable rows grouped under section headers supplied by
 * RealmSectionedAdapter. The caller's selectedIds list decides which rows are checked: each bind
 * clears the checkbox, then sets it if the row's id appears in that list. A tap proposes the
 * opposite state to the ComplementoCheckListener, and the checkbox changes only when the listener
 * returns true. The adapter itself never edits selectedIds.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.OrderedRealmCollection;

import java.util.ArrayList;

import app.common.AppUtils;
import app.model.Cart;
import app.ui.base.RealmSectionedAdapter;

// ComplementoAdapter
public class ComplementoAdapter extends RealmSectionedAdapter<Cart, RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference and only reads it, so later binds reflect whatever the
     * caller has put in it. It must not be null, because every item bind iterates it.
     */
    ArrayList<Long> selectedIds;

    ComplementoCheckListener listener;

    public ComplementoAdapter(OrderedRealmCollection<Cart> collection, ArrayList<Long> selectedIds, ComplementoCheckListener listener)
    {
        // The second argument goes to RealmSectionedAdapter unchanged.
        super(collection, true);

        this.selectedIds = selectedIds;
        this.listener = listener;
    }

    @Override
    public CharSequence getSectionTitle(Cart element)
    {
        // Header text is the label of the cart's first line, upper-cased, so "extras" becomes
        // "EXTRAS".
        return element.getFirstLine().getLabel().toUpperCase();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 marks headers and 1 marks items; onCreateViewHolder and onBindViewHolder rely on
        // the same numbers.
        return isSectionHeader(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == 0)
        {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(getSection(position).getTitle());
        }
        else
        {
            ComplementoHolder complementoHolder = (ComplementoHolder) holder;

            Cart item = getItem(position);

            if (item != null)
            {
                complementoHolder.nameView.setText(item.getName());
                complementoHolder.descriptionView.setText(item.getCurrency());
                // Formats with the pattern $#,##0.## through AppUtils.formatNumber.
                complementoHolder.priceView.setText(AppUtils.formatNumber((item.getPrice()), "$#,##0.##"));

                if (item.getPrice() == 0)
                {
                    // A zero price is hidden whatever else the cart holds; INVISIBLE keeps its
                    // space so the rows stay aligned.
                    complementoHolder.priceView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    complementoHolder.priceView.setVisibility(View.VISIBLE);
                }

                // Reset first because holders are recycled; without it a row could keep the check
                // of an earlier item.
                complementoHolder.checkBox.setChecked(false);

                // A linear scan over all selected ids on each bind. For example, with selectedIds
                // [4, 9] a cart with id 9 is checked and one with id 5 stays unchecked.
                for (Long contentId : selectedIds)
                {
                    // Check if present
                    if (contentId.equals(item.getId()))
                    {
                        complementoHolder.checkBox.setChecked(true);
                    }
                }


                if (listener != null)
                {
                    complementoHolder.bindClickListener(item, listener);
                }
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 0)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_layout, parent, false);
            return new HeaderHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_complemento_layout, parent, false);
            return new ComplementoHolder(view);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;

        HeaderHolder(View itemView)
        {
            super(itemView);

            titleView = itemView.findViewById(R.id.titulo_textview);
        }
    }

    class ComplementoHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        TextView descriptionView;
        TextView priceView;

        CheckBox checkBox;

        ComplementoHolder(View itemView)
        {
            super(itemView);

            nameView = itemView.findViewById(R.id.row_complemento_nombre_textview);
            descriptionView = itemView.findViewById(R.id.row_complemento_descripcion_textview);
            priceView = itemView.findViewById(R.id.row_complemento_precio_textview);

            checkBox = itemView.findViewById(R.id.row_complemento_check_checkbox);
        }

        public void bindClickListener(final Cart item, final ComplementoCheckListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The proposed state is the flip of what the checkbox shows now, so an
                    // unchecked box proposes true.
                    boolean value = !checkBox.isChecked();

                    // The listener can refuse, and false leaves the checkbox unchanged. An
                    // accepted change that is not mirrored in selectedIds is undone at the next
                    // bind.
                    if (listener.onCheckChange(item, value))
                    {
                        checkBox.setChecked(value);
                    }
                }

            });
        }
    }

    public interface ComplementoCheckListener
    {
        /**
         * Return true to accept value for the tapped cart, or false to keep the checkbox as it is.
         */
        boolean onCheckChange(Cart item, boolean value);
    }

}
