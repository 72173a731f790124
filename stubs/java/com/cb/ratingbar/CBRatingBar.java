// Stand-in for CodeBear's CBRatingBar (com.cb.ratingbar): five tappable stars.
package com.cb.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CBRatingBar extends View {

    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int starSize;
    private final int starSpace;
    /** 点亮的星数; 0 until a star is tapped. */
    private int touchCount = 0;

    public CBRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = (int) (30 * density);
        starSpace = (int) (8 * density);
        setClickable(true);
    }

    public int getTouchCount() {
        return touchCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpace;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int count = (int) ((event.getX() - getPaddingLeft()) / (starSize + starSpace)) + 1;
                touchCount = Math.max(1, Math.min(STAR_COUNT, count));
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = starSize / 2f;
        float innerRadius = radius * 0.4f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + i * (starSize + starSpace) + radius;
            float cy = getPaddingTop() + radius;
            star.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : innerRadius;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < touchCount ? Color.parseColor("#FFB400") : Color.parseColor("#DDDDDD"));
            canvas.drawPath(star, paint);
        }
    }
}
