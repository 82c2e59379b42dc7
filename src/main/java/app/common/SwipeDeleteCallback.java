/*
 * Lets projects in a RecyclerView be swiped left. The swiped row is mapped to a Project from a
 * Realm query and handed to a listener, while a red strip and a trash icon are painted behind the
 * moving row. Dragging is off and onMove refuses every move. The enabled flag, switched by enable
 * and disable, controls whether rows can be swiped. The callback removes nothing itself, so
 * updating the data and the list is left to the listener.
 */
package app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.telrirex.vendeya.R;

import io.realm.RealmQuery;

import app.model.Project;

/**
 * Adds support for swipe-to-delete projects.
 */

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    public interface OnItemSwipedListener {
         void onItemSwiped(Project project);
    }

    /**
     * Loaded once in the constructor and given new bounds on each draw.
     */
    private Drawable trashIcon;

    private final ColorDrawable background;

    private RealmQuery query;

    private OnItemSwipedListener listener;
    private boolean enabled = true;

    public SwipeDeleteCallback(RealmQuery argQuery, Context context, OnItemSwipedListener argListener) {
        // Allows no drag directions and only left swipes.
        super(0, ItemTouchHelper.LEFT);

        query = argQuery;

        trashIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_trash);

        background = new ColorDrawable(Color.RED);

        listener = argListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // The adapter position indexes straight into query.findAll(), so the adapter's order must match
        // that list.
        int index = viewHolder.getAdapterPosition();
        Project project = (Project) query.findAll().get(index);

        listener.onItemSwiped(project);
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

     /**
      * ItemTouchHelper consults this, so disable stops every row from starting a swipe.
      */
     @Override
    public boolean isItemViewSwipeEnabled() {
        return enabled;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The base class moves the row by dX before the background and icon are drawn around it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int backgroundCornerOffset = 20;

        // Centres the icon vertically; e.g. a 100 px row and a 40 px icon give a 30 px margin,
        // which also sets the horizontal gap from the row edge.
        int iconMargin = (itemView.getHeight() -  trashIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() -  trashIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop +  trashIcon.getIntrinsicHeight();

        if (dX > 0) {
            // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin +  trashIcon.getIntrinsicWidth();
            int iconRight = itemView.getLeft() + iconMargin;
            trashIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getLeft(), itemView.getTop(),
                    itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
        } else if (dX < 0) {
            // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin -  trashIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            trashIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // For dX = -200 on a row ending at x = 1080, the red strip spans 860 to 1080, reaching
            // 20 px under the row's corner, and a 40 px icon sits at 1010 to 1050.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // view is unSwiped
            background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first so that the icon shows on top of it.
        background.draw(c);
        trashIcon.draw(c);
    }

}
