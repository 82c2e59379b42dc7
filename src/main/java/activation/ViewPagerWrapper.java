/*
 * Lets code written for ViewPager drive a ViewPager2. Reads and writes of the current item go
 * straight to pager2, and getAdapter returns a PagerAdapter whose count comes from the
 * LinkAdapter. Page-change listeners are held by a PageChangeDispatcher, which relays pager2's
 * callbacks to them. The wrapper never pages by itself; it is built from pager2's context.
 */
package activation;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Presents a ViewPager2 through the ViewPager API.
 */
@SuppressLint("ViewConstructor")
public final class ViewPagerWrapper extends ViewPager {

    private final ViewPager2 pager2;
    /**
     * Created once, so getAdapter returns the same instance every time.
     */
    private final PagerAdapterImpl adapter;
    private final PageChangeDispatcher dispatcher;

    public ViewPagerWrapper(ViewPager2 pager2, LinkAdapter source) {
        super(pager2.getContext());
        this.pager2 = pager2;
        adapter = new PagerAdapterImpl(source);
        dispatcher = new PageChangeDispatcher(pager2);
    }

    /**
     * Listeners bypass ViewPager's own list, so they hear only page changes from pager2.
     */
    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        dispatcher.addListener(listener);
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        dispatcher.removeListener(listener);
    }

    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        return pager2.getCurrentItem();
    }

    /**
     * Only pager2 moves; the wrapper's own ViewPager item does not change.
     */
    @Override
    public void setCurrentItem(int item) {
        pager2.setCurrentItem(item);
    }

    /**
     * Forwards ViewPager2 page callbacks to the registered ViewPager listeners;
     * stays registered on the pager only while it has listeners.
     */
    public static final class PageChangeDispatcher extends ViewPager2.OnPageChangeCallback {

        private final ViewPager2 pager;
        /**
         * Insertion order sets the callback order, and adding the same listener twice keeps a
         * single entry.
         */
        private final Set<ViewPager.OnPageChangeListener> listeners;

        public PageChangeDispatcher(ViewPager2 pager) {
            this.pager = pager;
            listeners = new LinkedHashSet<>();
        }

        /**
         * Values 0, 1 and 2 pass through unchanged, since ViewPager2's idle, dragging and settling
         * constants match ViewPager's; any other value is not forwarded.
         */
        @Override
        public void onPageScrollStateChanged(int i) {
            Integer integer;
            super.onPageScrollStateChanged(i);
            switch (i) {
                case 0:
                    integer = 0;
                    break;
                case 1:
                    integer = 1;
                    break;
                case 2:
                    integer = 2;
                    break;
                default:
                    integer = null;
                    break;
            }
            if (integer != null) {
                Iterator<ViewPager.OnPageChangeListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onPageScrollStateChanged(integer.intValue());
                }
            }
        }

        /**
         * Passes position, offset fraction and pixel offset unchanged to each listener in
         * registration order.
         */
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            Iterator<ViewPager.OnPageChangeListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onPageScrolled(i, v, i1);
            }
        }

        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            Iterator<ViewPager.OnPageChangeListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onPageSelected(i);
            }
        }

        /**
         * A duplicate add returns false, so pager2 never receives this callback twice.
         */
        public final void addListener(ViewPager.OnPageChangeListener listener) {
            boolean added = listeners.add(listener);
            // Registers with pager2 when the add brings the set from empty to one listener, so an
            // idle wrapper costs pager2 no callback.
            if (added && listeners.size() == 1) {
                pager.registerOnPageChangeCallback(this);
            }
        }

        /**
         * Unregisters whenever the set is empty after the call, even if the listener was never in
         * it.
         */
        public final void removeListener(ViewPager.OnPageChangeListener listener) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                pager.unregisterOnPageChangeCallback(this);
            }
        }
    }


    /**
     * Answers only the page count and treats every view as matching every key; the count is read
     * from the source on each call, so it follows changes in the source.
     */
    public static final class PagerAdapterImpl extends PagerAdapter {

        private final LinkAdapter source;

        public PagerAdapterImpl(LinkAdapter source) {
            this.source = source;
        }

        @Override
        public int getCount() {
            return source.getItemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return true;
        }
    }
}
