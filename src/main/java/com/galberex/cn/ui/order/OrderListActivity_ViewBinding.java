/*
 * Binds OrderListActivity's header title, indicator and pager fields to their views by id, and
 * wires the back view to btnBack. unbind clears those fields and the click listener, and may be
 * called only once.
 */
package com.galberex.cn.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;
import com.shizhefei.view.indicator.FixedIndicatorView;

public class OrderListActivity_ViewBinding implements Unbinder {
  private OrderListActivity target;

  private View view2131624151;

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target) {
    // Without an explicit root, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderListActivity_ViewBinding(final OrderListActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.orderIndicator = Utils.findRequiredViewAsType(source, R.id.order_indicator, "field 'orderIndicator'", FixedIndicatorView.class);
    target.orderViewPager = Utils.findRequiredViewAsType(source, R.id.order_viewPager, "field 'orderViewPager'", ViewPager.class);
    // Kept in a field so unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap calls btnBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderListActivity target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.orderIndicator = null;
    target.orderViewPager = null;

    view2131624151.setOnClickListener(null);
    view2131624151 = null;
  }
}
