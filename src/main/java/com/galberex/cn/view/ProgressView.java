/*
 * An always-indeterminate ProgressBar whose onAttachedToWindow is made public, so code outside the
 * view system can call it; the override only calls the superclass.
 */
package com.galberex.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 图片加载中的小圆圈（不确定进度的 ProgressBar），隐藏后自动停止转动。
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * 公开给外部调用以开始转动（HomeFragment 在页面加入容器后调用）；
     * 系统挂到窗口时也会调用，重复调用只会重新开始转动。
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
