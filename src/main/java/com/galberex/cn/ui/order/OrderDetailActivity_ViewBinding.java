/*
 * Looks up the view for each annotated field of OrderDetailActivity inside a root view and assigns
 * it, with Utils.findRequiredViewAsType throwing when an id is missing or has the wrong type. It
 * also hooks the back view to btnBack. unbind reverses this by nulling every field and detaching
 * the back listener, and a second call throws.
 */
package com.galberex.cn.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;
import com.galberex.cn.view.ScrollListView;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private OrderDetailActivity target;

  /**
   * Kept so that unbind can remove the click listener it set on this view.
   */
  private View view2131624151;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // The one-argument form binds against the window's decor view, so every id is searched for
    // across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.orderDetailStatusTv = Utils.findRequiredViewAsType(source, R.id.order_detail_status, "field 'orderDetailStatusTv'", TextView.class);
    target.orderRemarksTv = Utils.findRequiredViewAsType(source, R.id.order_remarks, "field 'orderRemarksTv'", TextView.class);
    target.orderProductListview = Utils.findRequiredViewAsType(source, R.id.order_product_listview, "field 'orderProductListview'", ScrollListView.class);
    target.orderTotalMoneyTv = Utils.findRequiredViewAsType(source, R.id.order_total_money, "field 'orderTotalMoneyTv'", TextView.class);
    target.productMoneyTv = Utils.findRequiredViewAsType(source, R.id.product_money_tv, "field 'productMoneyTv'", TextView.class);
    target.integralMoneyTv = Utils.findRequiredViewAsType(source, R.id.integral_money_tv, "field 'integralMoneyTv'", TextView.class);
    target.couponMoneyTv = Utils.findRequiredViewAsType(source, R.id.coupon_money_tv, "field 'couponMoneyTv'", TextView.class);
    target.fractionTv = Utils.findRequiredViewAsType(source, R.id.fraction_tv, "field 'fractionTv'", TextView.class);
    target.commentTv = Utils.findRequiredViewAsType(source, R.id.comment_tv, "field 'commentTv'", TextView.class);
    target.orderPayTypeTv = Utils.findRequiredViewAsType(source, R.id.pay_type, "field 'orderPayTypeTv'", TextView.class);
    target.orderPayTimeTv = Utils.findRequiredViewAsType(source, R.id.pay_time, "field 'orderPayTimeTv'", TextView.class);
    target.orderNoTv = Utils.findRequiredViewAsType(source, R.id.order_no, "field 'orderNoTv'", TextView.class);
    target.orderCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.order_create_time, "field 'orderCreateTimeTv'", TextView.class);
    target.orderCanteenTv = Utils.findRequiredViewAsType(source, R.id.order_canteen, "field 'orderCanteenTv'", TextView.class);
    target.btnComment = Utils.findRequiredViewAsType(source, R.id.btn_comment, "field 'btnComment'", TextView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btnPay'", TextView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", TextView.class);
    target.orderDetailBottomLayout = Utils.findRequiredViewAsType(source, R.id.order_detail_bottom_layout, "field 'orderDetailBottomLayout'", RelativeLayout.class);
    // findRequiredView throws when public_head_back is absent, and the string names the bound
    // method in that error.
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one's re-enable
    // has run on the main loop, so a quick double tap calls btnBack once.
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
    OrderDetailActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.orderDetailStatusTv = null;
    target.orderRemarksTv = null;
    target.orderProductListview = null;
    target.orderTotalMoneyTv = null;
    target.productMoneyTv = null;
    target.integralMoneyTv = null;
    target.couponMoneyTv = null;
    target.fractionTv = null;
    target.commentTv = null;
    target.orderPayTypeTv = null;
    target.orderPayTimeTv = null;
    target.orderNoTv = null;
    target.orderCreateTimeTv = null;
    target.orderCanteenTv = null;
    target.btnComment = null;
    target.btnPay = null;
    target.btnDelete = null;
    target.orderDetailBottomLayout = null;

    // The listener is detached before the reference is dropped, so the view stops holding the
    // activity through the anonymous listener.
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
  }
}
