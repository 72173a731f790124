/*
 * Connects the submit-order screen's views to a SubmitOrderActivity. The constructor looks up
 * seven views by id and writes them into the activity's fields. It then gives four more views
 * debounced click listeners that call btnBack, useIntegral, selectCoupon and btnSubmitOrder on the
 * activity. Those four views are also kept in this binding's own fields, because unbind needs them
 * to detach the listeners. unbind clears the activity's fields and the listeners and works only
 * once; a second call throws.
 */
package com.galberex.cn.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class SubmitOrderActivity_ViewBinding implements Unbinder {
  private SubmitOrderActivity target;

  private View publicHeadBackView;

  private View integralLayoutView;

  private View couponLayoutView;

  private View submitOrderView;

  @UiThread
  public SubmitOrderActivity_ViewBinding(SubmitOrderActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set; a required lookup that finds no view with its id throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitOrderActivity_ViewBinding(final SubmitOrderActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view in turn; each listener calls the final target,
    // not this variable.
    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.productTotalMoneyTv = Utils.findRequiredViewAsType(source, R.id.product_total_money, "field 'productTotalMoneyTv'", TextView.class);
    target.integralMoneyTv = Utils.findRequiredViewAsType(source, R.id.integral_money, "field 'integralMoneyTv'", TextView.class);
    target.couponMoneyTv = Utils.findRequiredViewAsType(source, R.id.coupon_money, "field 'couponMoneyTv'", TextView.class);
    target.orderTotalMoneyTv = Utils.findRequiredViewAsType(source, R.id.order_total_money, "field 'orderTotalMoneyTv'", TextView.class);
    target.submitProductListview = Utils.findRequiredViewAsType(source, R.id.submit_product_listview, "field 'submitProductListview'", ListView.class);
    target.orderRemarkEd = Utils.findRequiredViewAsType(source, R.id.order_remark, "field 'orderRemarkEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    publicHeadBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.integral_layout, "method 'useIntegral'");
    integralLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useIntegral();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_layout, "method 'selectCoupon'");
    couponLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCoupon();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_order, "method 'btnSubmitOrder'");
    submitOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSubmitOrder();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubmitOrderActivity target = this.target;
    // Nulling target before anything else is cleared makes any later unbind fail at this check
    // instead of calling into view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.productTotalMoneyTv = null;
    target.integralMoneyTv = null;
    target.couponMoneyTv = null;
    target.orderTotalMoneyTv = null;
    target.submitProductListview = null;
    target.orderRemarkEd = null;

    // Each listener is removed before its view reference is dropped, so the views stop holding
    // anonymous listeners that reach back to the activity.
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
    integralLayoutView.setOnClickListener(null);
    integralLayoutView = null;
    couponLayoutView.setOnClickListener(null);
    couponLayoutView = null;
    submitOrderView.setOnClickListener(null);
    submitOrderView = null;
  }
}
