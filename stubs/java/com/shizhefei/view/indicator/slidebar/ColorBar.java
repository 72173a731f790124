// Stand-in for ViewPagerIndicator's ColorBar (com.shizhefei.view.indicator.slidebar): a coloured line under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorBar {

    private final Paint paint = new Paint();
    private final int height;

    /** height is in pixels. */
    public ColorBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    /** Draws the bar along the bottom edge, from left to right. */
    public void draw(Canvas canvas, int left, int right, int bottom) {
        canvas.drawRect(left, bottom - height, right, bottom, paint);
    }
}
