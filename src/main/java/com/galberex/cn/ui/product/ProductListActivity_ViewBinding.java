/*
 * Binds a ProductListActivity to its layout. It sets the title and grid fields and wires the back
 * and search views to btnBack and toSearchUI through debounced click listeners. The one-argument
 * constructor searches the activity's window, so the content view must already be set. unbind
 * releases the fields and listeners once; a second call throws.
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

public class ProductListActivity_ViewBinding implements Unbinder {
  private ProductListActivity target;

  /**
   * Kept only so unbind can detach the listener, because the activity has no field for this view.
   */
  private View publicHeadBackView;

  private View srarchView;

  @UiThread
  public ProductListActivity_ViewBinding(ProductListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductListActivity_ViewBinding(final ProductListActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.productGridview = Utils.findRequiredViewAsType(source, R.id.product_gridview, "field 'productGridview'", GridView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    publicHeadBackView = view;
    // The debounced listener ignores taps until the first one has been handled, so a double tap on
    // back calls btnBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.srarch, "method 'toSearchUI'");
    srarchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSearchUI();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulls the stored target before clearing anything, so a repeated unbind throws instead of
    // touching views that were already released.
    ProductListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.productGridview = null;

    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
    srarchView.setOnClickListener(null);
    srarchView = null;
  }
}
