package com.zalsavel.android.qrc.ui.activation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.telrirex.vendeya.R;
import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;

import activation.LinkAdapter;
import activation.SpanList;
import activation.ViewPagerWrapper;
import kotlin.Unit;

/**
 * The activation screen's carousel: one page per span, dots below it, and the selected page
 * reported to a listener bound to a lifecycle.
 */
public final class ActivationPagerView extends LinearLayout {
    private final ViewPager2 pager;
    private final LinkAdapter adapter = new LinkAdapter();
    private OnPageChangeListener listener;

    public ActivationPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.activ_pager_view, this);
        pager = findViewById(R.id.activ_pager);
        pager.setAdapter(adapter);
        TabLayout dots = findViewById(R.id.activ_pager_dots);
        dots.setupWithViewPager(new ViewPagerWrapper(pager, adapter));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageChanged(position, position == adapter.getItemCount() - 1);
                }
            }
        });
    }

    public void setContent(SpanList content) {
        adapter.setItems(content);
    }

    public void setOnPageChangeListener(LifecycleOwner owner, OnPageChangeListener pageListener) {
        LifecycleObserverExtKt.doOnDestroy(owner.getLifecycle(), () -> {
            if (listener == pageListener) {
                listener = null;
            }
            return Unit.INSTANCE;
        });
        listener = pageListener;
    }

    public interface OnPageChangeListener {
        void onPageChanged(int page, boolean isLast);
    }
}
