// Stand-in for ViewPagerIndicator's OnTransitionTextListener (com.shizhefei.view.indicator.transition): selected tab text colour and size.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {

    private int selectColor;
    private int unSelectColor;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** Sizes are in sp. */
    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /** Styles a tab whose view is a TextView; other tab views are left as they are. */
    public void onSelected(View tab, boolean selected) {
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            if (selectColor != 0 || unSelectColor != 0) {
                textView.setTextColor(selected ? selectColor : unSelectColor);
            }
            if (selectSize > 0 && unSelectSize > 0) {
                textView.setTextSize(selected ? selectSize : unSelectSize);
            }
        }
    }
}
