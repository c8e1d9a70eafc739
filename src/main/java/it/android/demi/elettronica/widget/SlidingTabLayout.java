/*
 * setViewPager fills the TabStrip with one tab per adapter page, inflated from the layout and text
 * view ids given to setCustomTabView, so that call must come first; it also starts listening to
 * the pager. Scroll and selection events store the page and fraction in the strip's position and
 * offset and redraw it, and onDraw turns those into the indicator rectangle. Selection also
 * scrolls the row so the chosen tab is centred. Every event is then passed on to the listener set
 * through setOnPageChangeListener.
 */
package it.android.demi.elettronica.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager: tapping a title selects its page, and a bar under the
 * current title follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip strip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs together are narrower than the
        // view.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Only the first colour is used; an empty argument list throws ArrayIndexOutOfBoundsException.
     */
    public void setSelectedIndicatorColors(int... colors) {
        strip.paint.setColor(colors[0]);
        strip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        strip.removeAllViews();
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // position is the page on the left and offset the fraction, 0 to 1, scrolled
                // towards the next page; onDraw interpolates between the two.
                strip.position = position;
                strip.offset = offset;
                strip.invalidate();
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                strip.position = position;
                strip.offset = 0;
                strip.invalidate();
                View tab = strip.getChildAt(position);
                if (tab != null)
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }
        });
        // The pager needs its adapter before this call; a null adapter throws
        // NullPointerException.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated against the strip so the layout's own parameters apply, but not attached
            // until addView below.
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
            TextView title = tab.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            final int position = i;
            // Each click handler captures its own final copy of the index.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            strip.addView(tab);
        }
        // Places the indicator on the current page before any pager event arrives.
        strip.position = pager.getCurrentItem();
    }

    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout normally skips onDraw; without this the indicator would never be drawn.
            setWillNotDraw(false);
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // Before any tabs exist, nothing is drawn.
            if (tab == null)
                return;
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            // Interpolates both edges towards the next tab: a tab at 0..100, the next at 100..250
            // and offset 0.25 give a bar from 25 to 137.5.
            if (next != null && offset > 0) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // 3 dp in pixels, e.g. 9 px at density 3, drawn along the bottom edge of the strip.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
        }
    }
}
