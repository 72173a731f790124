/*
 * Caches child lookups for one list row. getView searches the row for an id once and serves later
 * calls from a SparseArray. setConvertView empties that cache whenever the row view changes.
 */
package com.galberex.cn.view;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder 基类：保存条目根布局，按 id 查找子 View 并缓存结果。
 */
public class CacheHolder {

    private View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public void setConvertView(View convertView) {
        this.convertView = convertView;
        // Cached children belong to the previous row; clearing them stops getView from returning
        // views of another row.
        views.clear();
    }

    public View getView(int id) {
        View view = views.get(id);
        // Before setConvertView, null is returned. A missing id is stored as null, but it is
        // searched again on each call, because the check is on null.
        if (view == null && convertView != null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
