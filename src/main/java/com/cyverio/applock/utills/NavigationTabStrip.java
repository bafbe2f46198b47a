/*
 * Draws one title per ViewPager page in equal-width columns, with a bar under the active title,
 * and maps taps back to pages. setViewPager registers the strip as a page-change listener and
 * copies the current item. After that, onPageSelected keeps activeIndex in sync, including after a
 * tap calls setCurrentItem. Until a pager with an adapter is set, tabCount is 0, nothing is drawn
 * and touches are not consumed.
 */
package com.cyverio.applock.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A bottom tab strip joined to a ViewPager: one tab a page, titled with the adapter's page title.
 * A tap on a tab shows its page, and a page change marks its tab active.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int activeIndex;
    private int activeColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels, so the text follows the user's font-size setting.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // activeIndex is copied only here; later changes arrive through onPageSelected.
        activeIndex = viewPager.getCurrentItem();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    private int tabCount() {
        // Read fresh on every draw and tap, so a changed adapter count shows on the next
        // invalidate.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = tabCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        // Shifting by the average of ascent and descent centers the text vertically on the view's
        // middle line.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == activeIndex ? activeColor : inactiveColor);
            // Each title is centered in its column; String.valueOf turns a null title into the
            // text "null".
            canvas.drawText(String.valueOf(viewPager.getAdapter().getPageTitle(i)), tabWidth * (i + 0.5f), baseline, paint);
        }
        paint.setColor(activeColor);
        // The bar is 3 dp high, spans exactly the active tab's width and sits on the bottom edge.
        canvas.drawRect(tabWidth * activeIndex, getHeight() - 3 * getResources().getDisplayMetrics().density,
                tabWidth * (activeIndex + 1), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = tabCount();
        if (count == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The column comes from x: with 3 tabs on a 300 px strip, x = 250 gives 250 / 100 = 2.
            // The clamp keeps x = 300 on tab 2 and x = -150 on tab 0.
            int index = (int) (event.getX() / (getWidth() / (float) count));
            viewPager.setCurrentItem(Math.max(0, Math.min(count - 1, index)));
        }
        // Every event is consumed so the UP of a tap arrives, but only UP switches pages.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activeIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
