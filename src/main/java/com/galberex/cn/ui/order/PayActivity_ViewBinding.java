/*
 * Connects a PayActivity's views and click handlers to a view tree, then disconnects them on
 * unbind. The constructor looks up six display views into the activity's fields and attaches a
 * click listener to five more views, each forwarding to one activity method. Those five views are
 * kept in fields only so that unbind can later detach their listeners. unbind may run once: it
 * clears the activity fields and listeners, and a second call throws.
 */
package com.galberex.cn.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class PayActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value is how unbind recognises that the bindings are already
   * cleared.
   */
  private PayActivity target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View view2131624151;

  private View view2131624235;

  private View view2131624237;

  private View view2131624239;

  private View view2131624241;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    // Searches the whole window's view tree, so the activity's layout must already be in place
    // when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field in its message, when the id is absent or the
    // view has another type, so a layout mismatch fails here rather than later with a null view.
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.orderNoTv = Utils.findRequiredViewAsType(source, R.id.order_no, "field 'orderNoTv'", TextView.class);
    target.orderTotalMoneyTv = Utils.findRequiredViewAsType(source, R.id.order_total_money, "field 'orderTotalMoneyTv'", TextView.class);
    target.wechatpaySelectIv = Utils.findRequiredViewAsType(source, R.id.wechatpay_select, "field 'wechatpaySelectIv'", ImageView.class);
    target.alipaySelectIv = Utils.findRequiredViewAsType(source, R.id.alipay_select, "field 'alipaySelectIv'", ImageView.class);
    target.cashpaySelectIv = Utils.findRequiredViewAsType(source, R.id.cash_select, "field 'cashpaySelectIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    // The debouncing listener ignores a repeated click that arrives before the first one is
    // handled, so a quick double tap calls the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechatpay_layout, "method 'wechatPayClick'");
    view2131624235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechatPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.alipay_layout, "method 'aliPayClick'");
    view2131624237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aliPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cash_layout, "method 'cashPayClick'");
    view2131624239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cashPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_order, "method 'btnSubmitOrder'");
    view2131624241 = view;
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
    PayActivity target = this.target;
    // Guards against a second unbind, which would otherwise dereference the already cleared view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so any later unbind call hits the check above.
    this.target = null;

    target.headTitle = null;
    target.orderNoTv = null;
    target.orderTotalMoneyTv = null;
    target.wechatpaySelectIv = null;
    target.alipaySelectIv = null;
    target.cashpaySelectIv = null;

    // Removing the listeners drops the references they hold to target, so the activity is no
    // longer reachable through views that outlive it.
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
    view2131624235.setOnClickListener(null);
    view2131624235 = null;
    view2131624237.setOnClickListener(null);
    view2131624237 = null;
    view2131624239.setOnClickListener(null);
    view2131624239 = null;
    view2131624241.setOnClickListener(null);
    view2131624241 = null;
  }
}
