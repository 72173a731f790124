/*
 * Connects SearchProductActivity to its layout. The constructor looks up the refresh layout, grid
 * and search box by id, stores them in the activity's fields, and routes clicks on the back view
 * to btnBack. unbind reverses this by nulling those fields and the click listener; it may run only
 * once, since a second call throws.
 */
package com.galberex.cn.ui.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SearchProductActivity_ViewBinding implements Unbinder {
  private SearchProductActivity target;

  /**
   * Kept only so unbind can detach the back view's listener.
   */
  private View view2131624151;

  @UiThread
  public SearchProductActivity_ViewBinding(SearchProductActivity target) {
    // With only the activity given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchProductActivity_ViewBinding(final SearchProductActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of another type, fails here with the quoted field name in the
    // message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.productGridview = Utils.findRequiredViewAsType(source, R.id.product_gridview, "field 'productGridview'", GridView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    // The debouncing listener drops clicks that arrive before its own re-enable has run, so a
    // quick double tap calls btnBack once.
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
    SearchProductActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.productGridview = null;
    target.searchEdit = null;

    view2131624151.setOnClickListener(null);
    view2131624151 = null;
  }
}
