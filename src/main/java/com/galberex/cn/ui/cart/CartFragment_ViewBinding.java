/*
 * Binds CartFragment's toolbar, refresh layout, cart list, empty and submit layouts, labels,
 * check-all icon, total and recommendation views from a given view tree. It also connects the
 * check-all text label to checkAll. unbind clears each of those fields and removes the click
 * listener, so the view tree no longer refers to the fragment. unbind may run only once.
 */
package com.galberex.cn.ui.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;
import com.galberex.cn.view.ScrollGridView;
import com.galberex.cn.view.ScrollListView;

public class CartFragment_ViewBinding implements Unbinder {

  private CartFragment target;

  /**
   * Kept so that unbind can remove the click listener set in the constructor.
   */
  private View checkAllView;

  @UiThread
  public CartFragment_ViewBinding(final CartFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.cart_refresh, "field 'cartRefreshLayout'", SwipeRefreshLayout.class);
    target.cartListview = Utils.findRequiredViewAsType(source, R.id.cart_listview, "field 'cartListview'", ScrollListView.class);
    target.noneLayout = Utils.findRequiredViewAsType(source, R.id.none_layout, "field 'noneLayout'", LinearLayout.class);
    target.submitLayout = Utils.findRequiredViewAsType(source, R.id.submit_layout, "field 'submitLayout'", LinearLayout.class);
    target.cartTitleTv = Utils.findRequiredViewAsType(source, R.id.cart_title, "field 'cartTitleTv'", TextView.class);
    target.cartEditTv = Utils.findRequiredViewAsType(source, R.id.cart_edit, "field 'cartEditTv'", TextView.class);
    target.submitTv = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submitTv'", TextView.class);
    target.cartTotalCheckAllIv = Utils.findRequiredViewAsType(source, R.id.cart_total_check_all_iv, "field 'cartTotalCheckAllIv'", ImageView.class);
    target.cartTotalMoneyTv = Utils.findRequiredViewAsType(source, R.id.cart_total_money, "field 'cartTotalMoneyTv'", TextView.class);
    target.cartRecommendview = Utils.findRequiredViewAsType(source, R.id.cart_recommend_view, "field 'cartRecommendview'", LinearLayout.class);
    target.cartRecommendGridview = Utils.findRequiredViewAsType(source, R.id.cart_recommend_gridview, "field 'cartRecommendGridview'", ScrollGridView.class);
    view = Utils.findRequiredView(source, R.id.cart_total_check_all_tv, "method 'checkAll'");
    checkAllView = view;
    // Debounced, so a quick double tap on the label runs checkAll once instead of toggling the
    // checks twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkAll();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CartFragment target = this.target;
    // this.target is cleared first, so a second call fails here instead of failing on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.cartRefreshLayout = null;
    target.cartListview = null;
    target.noneLayout = null;
    target.submitLayout = null;
    target.cartTitleTv = null;
    target.cartEditTv = null;
    target.submitTv = null;
    target.cartTotalCheckAllIv = null;
    target.cartTotalMoneyTv = null;
    target.cartRecommendview = null;
    target.cartRecommendGridview = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    checkAllView.setOnClickListener(null);
    checkAllView = null;
  }
}
