/*
 * Connects a HomeProductActivity to its layout: the constructor looks up the title text, refresh
 * layout and product grid by id and stores them in the activity's fields, then makes clicks on the
 * back view call btnBack. unbind clears those fields and the click listener, and may run only once
 * per binding.
 */
package com.galberex.cn.ui.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HomeProductActivity_ViewBinding implements Unbinder {
  private HomeProductActivity target;

  private View publicHeadBackView;

  @UiThread
  public HomeProductActivity_ViewBinding(HomeProductActivity target) {
    // Binding against the window's decor view searches the whole content hierarchy, so every id
    // below can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeProductActivity_ViewBinding(final HomeProductActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.productGridview = Utils.findRequiredViewAsType(source, R.id.product_gridview, "field 'productGridview'", GridView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    // The back view is kept in a field so unbind can detach its listener later.
    publicHeadBackView = view;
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
    HomeProductActivity target = this.target;
    // A second call finds target already null and throws, so unbind must be called exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.refreshLayout = null;
    target.productGridview = null;

    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
  }
}
