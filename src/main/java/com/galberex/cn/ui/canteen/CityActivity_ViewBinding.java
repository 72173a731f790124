/*
 * Binds CityActivity's title text, two city list views and back button from a view tree, and
 * releases them again in unbind. The constructor fills the target's fields and wires the back
 * view's click to btnBack. Calling unbind detaches the target, so it may run only once.
 */
package com.galberex.cn.ui.canteen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class CityActivity_ViewBinding implements Unbinder {

  private CityActivity target;

  private View headBackView;

  @UiThread
  public CityActivity_ViewBinding(CityActivity target) {
    // Searches the activity's whole window through its decor view, so the content layout must
    // already be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CityActivity_ViewBinding(final CityActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.city1Listview = Utils.findRequiredViewAsType(source, R.id.city_1_listview, "field 'city1Listview'", ListView.class);
    target.city2Listview = Utils.findRequiredViewAsType(source, R.id.city_2_listview, "field 'city2Listview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    headBackView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // calls btnBack only once.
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
    CityActivity target = this.target;
    // Clearing this.target below makes a second unbind fail here with a clear message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.city1Listview = null;
    target.city2Listview = null;

    headBackView.setOnClickListener(null);
    headBackView = null;
  }
}
