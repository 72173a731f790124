// Stand-in for SmartRefreshLayout 1.1's RefreshLayout (com.scwang.smartrefresh.layout.api).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Closes the header after delayed milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Closes the footer after delayed milliseconds. */
    RefreshLayout finishLoadMore(int delayed);
}
