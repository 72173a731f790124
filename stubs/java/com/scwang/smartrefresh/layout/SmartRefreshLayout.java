// Stand-in for SmartRefreshLayout 1.1's SmartRefreshLayout (com.scwang.smartrefresh.layout): pull to refresh, load more at the end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps the one scrolling child declared in the layout. Pulling down while the child is at its top
 * refreshes; reaching the child's end, or pulling up there, loads more.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int triggerHeight;
    private View content;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private int state = IDLE;
    private float downY;

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (state == IDLE && content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = newIndicator(context);
        footer = newIndicator(context);
    }

    private static TextView newIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.GRAY);
        indicator.setTextSize(14);
        return indicator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (content != null) {
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == REFRESHING) {
                    state = IDLE;
                    setIndicatorHeight(header, 0);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == LOADING) {
                    state = IDLE;
                    setIndicatorHeight(footer, 0);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - downY);
            default:
                break;
        }
        return false;
    }

    /** Starts a pull when the child cannot scroll further in the finger's direction. */
    private boolean startPull(float dy) {
        if (state == IDLE && dy > touchSlop && onRefreshListener != null && !content.canScrollVertically(-1)) {
            state = PULL_DOWN;
        } else if (state == IDLE && dy < -touchSlop && onLoadMoreListener != null && !content.canScrollVertically(1)) {
            state = PULL_UP;
        }
        return state == PULL_DOWN || state == PULL_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = Math.abs(ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null) {
                    startPull(ev.getY() - downY);
                }
                if (state == PULL_DOWN) {
                    header.setText(pulled >= triggerHeight ? "释放立即刷新" : "下拉可以刷新");
                    setIndicatorHeight(header, (int) Math.min(pulled, 2 * triggerHeight));
                } else if (state == PULL_UP) {
                    footer.setText(pulled >= triggerHeight ? "释放立即加载" : "上拉加载更多");
                    setIndicatorHeight(footer, (int) Math.min(pulled, 2 * triggerHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= triggerHeight;
                if (state == PULL_DOWN) {
                    state = IDLE;
                    setIndicatorHeight(header, 0);
                    if (trigger) {
                        startRefresh();
                    }
                } else if (state == PULL_UP) {
                    state = IDLE;
                    setIndicatorHeight(footer, 0);
                    if (trigger) {
                        startLoadMore();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setText("正在刷新...");
        setIndicatorHeight(header, triggerHeight);
        onRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (onLoadMoreListener == null) {
            return;
        }
        state = LOADING;
        footer.setText("正在加载...");
        setIndicatorHeight(footer, triggerHeight);
        onLoadMoreListener.onLoadMore(this);
    }

    private void setIndicatorHeight(TextView indicator, int height) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
    }
}
