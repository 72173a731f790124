/*
 * Wires a ProductDetailActivity to its layout. The constructor looks up views by id, stores ten of
 * them into the activity's fields, and attaches click listeners that call five of the activity's
 * methods. The clickable views are kept here so that unbind can detach their listeners later. The
 * constructor must run after the content view exists, and unbind may run only once; a second call
 * throws.
 */
package com.galberex.cn.ui.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.galberex.cn.R;
import com.galberex.cn.view.ObservableScrollView;

public class ProductDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; a null value marks the bindings as already cleared.
   */
  private ProductDetailActivity target;

  /**
   * Kept only so unbind can remove its listener, because the activity has no field for this view.
   */
  private View productDetailBackView;

  private View productDetailHomeView;

  private View productDetailCartView;

  private View addCartView;

  private View btnBuyNowView;

  /**
   * Searches the window's whole decor view, so the activity's content view must already be set
   * when this runs.
   */
  @UiThread
  public ProductDetailActivity_ViewBinding(ProductDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductDetailActivity_ViewBinding(final ProductDetailActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws an exception whose message contains the quoted description when the
    // id is missing from the layout or the view has another type, so a broken layout fails here
    // and not later as a null field.
    target.productDetailBanner = Utils.findRequiredViewAsType(source, R.id.product_detail_banner, "field 'productDetailBanner'", BGABanner.class);
    target.productDetailNameTv = Utils.findRequiredViewAsType(source, R.id.product_detail_name, "field 'productDetailNameTv'", TextView.class);
    target.productDetailIntroductionTv = Utils.findRequiredViewAsType(source, R.id.product_detail_introduction, "field 'productDetailIntroductionTv'", TextView.class);
    target.productDetailPriceTv = Utils.findRequiredViewAsType(source, R.id.product_detail_price, "field 'productDetailPriceTv'", TextView.class);
    target.productDetailDescWebView = Utils.findRequiredViewAsType(source, R.id.product_detail_desc, "field 'productDetailDescWebView'", WebView.class);
    target.mHeaderContent = Utils.findRequiredViewAsType(source, R.id.product_detail_head_root, "field 'mHeaderContent'", RelativeLayout.class);
    target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.product_detail_scroll_view, "field 'mObservableScrollView'", ObservableScrollView.class);
    target.btnMinus = Utils.findRequiredViewAsType(source, R.id.btn_minus, "field 'btnMinus'", ImageView.class);
    target.productQuantityEd = Utils.findRequiredViewAsType(source, R.id.product_quantity, "field 'productQuantityEd'", EditText.class);
    target.btnPlus = Utils.findRequiredViewAsType(source, R.id.btn_plus, "field 'btnPlus'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.product_detail_back, "method 'btnBack'");
    productDetailBackView = view;
    // The debounced listener ignores further taps until the main thread re-enables it after the
    // first one, so a rapid double tap calls btnBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.product_detail_home, "method 'toHomeUI'");
    productDetailHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toHomeUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.product_detail_cart, "method 'toCartUI'");
    productDetailCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toCartUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_cart, "method 'addCart'");
    addCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCart();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy_now, "method 'toSubmit'");
    btnBuyNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and nulls the field before clearing anything, so a second
    // unbind sees null and throws.
    ProductDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each bound field, so the activity no longer holds references to its views.
    target.productDetailBanner = null;
    target.productDetailNameTv = null;
    target.productDetailIntroductionTv = null;
    target.productDetailPriceTv = null;
    target.productDetailDescWebView = null;
    target.mHeaderContent = null;
    target.mObservableScrollView = null;
    target.btnMinus = null;
    target.productQuantityEd = null;
    target.btnPlus = null;

    // Each anonymous listener holds the target, so its listener is removed before its reference is
    // dropped. Otherwise the views would keep the activity reachable.
    productDetailBackView.setOnClickListener(null);
    productDetailBackView = null;
    productDetailHomeView.setOnClickListener(null);
    productDetailHomeView = null;
    productDetailCartView.setOnClickListener(null);
    productDetailCartView = null;
    addCartView.setOnClickListener(null);
    addCartView = null;
    btnBuyNowView.setOnClickListener(null);
    btnBuyNowView = null;
  }
}
