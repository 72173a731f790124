/*
 * ButterKnife binding for WebActivity. The constructor fills headTitle and webView from the view
 * tree. It routes clicks on the head back view to btnBack through a DebouncingOnClickListener.
 * unbind nulls both fields and the listener, and a second call throws IllegalStateException.
 */
package com.galberex.cn.ui.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  private View publicHeadBackView;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    // The one-argument form searches the window decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    // The lookup fails with the quoted description if web_webview is absent or is not a WebView,
    // so the layout must provide it.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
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
    WebActivity target = this.target;
    // The target is cleared first and marks the binding as released, so a repeated unbind fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.webView = null;

    // Removing the listener drops the anonymous class that holds the activity.
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
  }
}
