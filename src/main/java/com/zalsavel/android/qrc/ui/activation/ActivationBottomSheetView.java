package com.zalsavel.android.qrc.ui.activation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.telrirex.vendeya.R;
import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;

import kotlin.Unit;

/**
 * The activation screen's bottom sheet: a handle, the header view and the content view. Tapping
 * the handle opens the content and reports the action to a listener bound to a lifecycle.
 */
public final class ActivationBottomSheetView extends LinearLayout {
    private final ViewGroup header;
    private final ViewGroup content;
    private OnActionListener listener;

    public ActivationBottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        inflate(context, R.layout.activ_bottom_sheet, this);
        header = findViewById(R.id.activ_sheet_header);
        content = findViewById(R.id.activ_sheet_content);
        findViewById(R.id.activ_sheet_handle).setOnClickListener(v -> {
            content.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onAction();
            }
        });
    }

    public void setHeaderView(View view) {
        header.removeAllViews();
        header.addView(view);
    }

    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setOnActionListener(LifecycleOwner owner, OnActionListener actionListener) {
        LifecycleObserverExtKt.doOnDestroy(owner.getLifecycle(), () -> {
            if (listener == actionListener) {
                listener = null;
            }
            return Unit.INSTANCE;
        });
        listener = actionListener;
    }

    public interface OnActionListener {
        void onAction();
    }
}
