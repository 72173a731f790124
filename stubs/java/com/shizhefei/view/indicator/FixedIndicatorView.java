// Stand-in for ViewPagerIndicator's FixedIndicatorView (com.shizhefei.view.indicator): tabs of equal width in a row.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout {

    private OnTransitionTextListener onTransitionListener;
    private ColorBar scrollBar;
    private int currentItem = -1;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        restyle();
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    /** Replaces the tabs; a tap on tab i tells the listener i. */
    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, final OnTabClickListener listener) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getViewForTab(i, null, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTabClick(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        restyle();
    }

    void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        restyle();
    }

    private void restyle() {
        if (onTransitionListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                onTransitionListener.onSelected(getChildAt(i), i == currentItem);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = currentItem >= 0 ? getChildAt(currentItem) : null;
        if (scrollBar != null && selected != null) {
            scrollBar.draw(canvas, selected.getLeft(), selected.getRight(), getHeight());
        }
    }

    interface OnTabClickListener {
        void onTabClick(int position);
    }
}
