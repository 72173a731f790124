/*
 * Binds the views of an AgentWebActivity. The constructor looks up the title text view, the web
 * layout container and the back button under a root view. It stores the first two in the
 * activity's fields and sends debounced clicks on the back button to btnBack. unbind clears those
 * fields and the click listener, and it works only once per binding: a second call throws
 * IllegalStateException.
 */
package com.galberex.cn.ui.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class AgentWebActivity_ViewBinding implements Unbinder {
  private AgentWebActivity target;

  private View publicHeadBackView;

  @UiThread
  public AgentWebActivity_ViewBinding(AgentWebActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgentWebActivity_ViewBinding(final AgentWebActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.mldzChufanginfoWeblayout = Utils.findRequiredViewAsType(source, R.id.mldz_chufanginfo_weblayout, "field 'mldzChufanginfoWeblayout'", LinearLayout.class);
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
    AgentWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.mldzChufanginfoWeblayout = null;

    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
  }
}
