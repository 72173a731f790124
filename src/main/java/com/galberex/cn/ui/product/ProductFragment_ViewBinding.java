/*
 * Binds a ProductFragment to its inflated view. It assigns the toolbar and both category views
 * into the fragment and makes the search header call toSearchUI. unbind clears those fields and
 * the header's listener, and throws if called a second time.
 */
package com.galberex.cn.ui.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class ProductFragment_ViewBinding implements Unbinder {
  private ProductFragment target;

  private View searchHeadView;

  /**
   * Takes the fragment's inflated root as the source, so inflation must already have happened when
   * this runs.
   */
  @UiThread
  public ProductFragment_ViewBinding(final ProductFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.category1Listview = Utils.findRequiredViewAsType(source, R.id.category_1_listview, "field 'category1Listview'", ListView.class);
    target.category2GridView = Utils.findRequiredViewAsType(source, R.id.category_2_gridview, "field 'category2GridView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.public_search_head_layout, "method 'toSearchUI'");
    searchHeadView = view;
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
    ProductFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.category1Listview = null;
    target.category2GridView = null;

    // Removing the listener drops the header's route back to the fragment, which the anonymous
    // listener holds.
    searchHeadView.setOnClickListener(null);
    searchHeadView = null;
  }
}
