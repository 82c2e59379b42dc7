/*
 * Lets an app bar start a nested scroll only for a list whose layout manager is linear and which
 * holds more than two items; otherwise it refuses before the default behavior is asked.
 */
package com.zalsavel.payments.android.ui.readers;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class ScrollBehavior extends AppBarLayout.Behavior {
    private final RecyclerView recyclerView;

    public ScrollBehavior(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Only lets the app bar scroll when the list holds more than two items
    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, final View directTargetChild, final View target, final int nestedScrollAxes, final int type) {
        final RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and passes; any other manager, or none,
        // refuses.
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // Example: two items return false without asking the parent; three items leave the
        // decision to AppBarLayout.Behavior.
        return adapter != null && adapter.getItemCount() > 2 && super.onStartNestedScroll(coordinatorLayout, appBarLayout, directTargetChild, target, nestedScrollAxes, type);
    }
}
