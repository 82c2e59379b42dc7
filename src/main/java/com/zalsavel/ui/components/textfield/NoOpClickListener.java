/*
 * Click listener whose onClick does nothing; its shared INSTANCE is used wherever a tap must be
 * swallowed.
 */
package com.zalsavel.ui.components.textfield;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public final static NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
