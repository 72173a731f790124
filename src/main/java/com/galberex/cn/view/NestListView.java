/*
 * Vertical LinearLayout that lays out rows nested in an outer list item. createNestListView asks
 * BindViewGroupListener for each row, offering the existing child at the same index as
 * convertView. When reuse is off, all children are removed first, so every convertView is null. A
 * returned view that differs from the old row replaces it at the same index, and rows beyond count
 * are removed.
 */
package com.galberex.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 嵌在列表条目里的竖直列表（如订单里的商品行）。每一行由 BindViewGroupListener.getNestView 提供，
 * setReuse(true) 时把已有的行作为 convertView 交回去复用。
 */
public class NestListView extends LinearLayout {

    private BindViewGroupListener bindViewGroupListener;
    //是否复用已有的行
    private boolean reuse;

    public NestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setBindViewGroupListener(BindViewGroupListener listener) {
        this.bindViewGroupListener = listener;
    }

    public void setReuse(boolean reuse) {
        this.reuse = reuse;
    }

    /**
     * 按 count 生成行：第 i 行取自 getNestView(positionInList, i, convertView)，多余的旧行移除。
     */
    public void createNestListView(int positionInList, int count) {
        // With no listener nothing changes and any old rows stay on screen.
        if (bindViewGroupListener == null) {
            return;
        }
        if (!reuse) {
            removeAllViews();
        }
        for (int i = 0; i < count; i++) {
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View view = bindViewGroupListener.getNestView(positionInList, i, convertView);
            // Getting convertView back means the row was updated in place, so it stays where it
            // is.
            if (view == convertView) {
                continue;
            }
            if (convertView != null) {
                // Removing first and then adding at i keeps later rows at their indexes. A new
                // view must have no parent, or addView throws.
                removeViewAt(i);
            }
            addView(view, i);
        }
        // Example: 3 rows reused with count 2 leaves rows 0 and 1, then removes row 2.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }

    /**
     * 提供嵌套列表的行：positionInList 为外层列表位置，positionInNestList 为行号，
     * convertView 为可复用的旧行（可能为 null）。
     */
    public interface BindViewGroupListener {
        View getNestView(int positionInList, int positionInNestList, View convertView);
    }
}
