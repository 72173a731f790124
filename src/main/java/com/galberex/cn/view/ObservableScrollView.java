/*
 * A ScrollView that passes every scroll change to one optional listener, after the ScrollView's
 * own handling, with the new and old horizontal and vertical offsets.
 */
package com.galberex.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView，商品详情页据此改变标题栏透明度。
 */
public class ObservableScrollView extends ScrollView {

    private OnObservableScrollViewListener mOnObservableScrollViewListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnObservableScrollViewListener(OnObservableScrollViewListener listener) {
        // Holds a single listener; a new one replaces the old, and null stops the callbacks.
        this.mOnObservableScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, scrolling behaves as a plain ScrollView.
        if (mOnObservableScrollViewListener != null) {
            mOnObservableScrollViewListener.onObservableScrollViewListener(l, t, oldl, oldt);
        }
    }

    /**
     * 滚动监听：l、t 为当前水平、垂直滚动位置，oldl、oldt 为之前的位置。
     */
    public interface OnObservableScrollViewListener {
        void onObservableScrollViewListener(int l, int t, int oldl, int oldt);
    }
}
