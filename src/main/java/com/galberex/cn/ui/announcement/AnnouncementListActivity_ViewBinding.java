/*
 * ButterKnife binding for AnnouncementListActivity. The constructor finds the title TextView and
 * the ListView under the given root and assigns them to the activity. It also attaches a debounced
 * click listener on the back view that calls btnBack. unbind clears those fields and the listener,
 * and a second unbind throws IllegalStateException.
 */
package com.galberex.cn.ui.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class AnnouncementListActivity_ViewBinding implements Unbinder {
  private AnnouncementListActivity target;

  private View publicHeadBackView;

  @UiThread
  public AnnouncementListActivity_ViewBinding(AnnouncementListActivity target) {
    // The decor view is used as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnnouncementListActivity_ViewBinding(final AnnouncementListActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.announcementListview = Utils.findRequiredViewAsType(source, R.id.announcement_listview, "field 'announcementListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    publicHeadBackView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap triggers btnBack
    // only once.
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
    AnnouncementListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before the fields are cleared, so a repeated unbind fails the check
    // above.
    this.target = null;

    target.headTitle = null;
    target.announcementListview = null;

    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
  }
}
