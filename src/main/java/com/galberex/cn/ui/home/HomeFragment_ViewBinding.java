/*
 * Connects a HomeFragment to the views under a root view and wires two click handlers, and unbind
 * undoes all of it. The constructor looks up each required view by id, assigns it to the matching
 * fragment field, and attaches debouncing listeners that call the fragment's toAnnouncementUI and
 * toSearchUI. The two clicked views are also kept in this object so that unbind can detach their
 * listeners after it has nulled the fragment's fields. The fragment is held in target between bind
 * and unbind, and unbind works only once.
 */
package com.galberex.cn.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.galberex.cn.R;
import com.galberex.cn.view.ScrollGridView;
import com.galberex.cn.view.ScrollListView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept only so unbind can remove the click listener, since the fragment field pointing at the
   * same view is nulled first.
   */
  private View announcementLayoutView;

  private View searchHeadLayoutView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_home, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mContentBanner = Utils.findRequiredViewAsType(source, R.id.banner_guide_content, "field 'mContentBanner'", BGABanner.class);
    target.announcementTv = Utils.findRequiredViewAsType(source, R.id.announcement_tv, "field 'announcementTv'", TextView.class);
    // A single lookup serves both the announcementLayout field and the toAnnouncementUI click, so
    // the view is found once and cast on the next line.
    view = Utils.findRequiredView(source, R.id.announcement_layout, "field 'announcementLayout' and method 'toAnnouncementUI'");
    target.announcementLayout = Utils.castView(view, R.id.announcement_layout, "field 'announcementLayout'", RelativeLayout.class);
    announcementLayoutView = view;
    // The listener captures target, so the view keeps the fragment reachable until unbind clears
    // the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAnnouncementUI();
      }
    });
    target.homeMenuGridview = Utils.findRequiredViewAsType(source, R.id.home_menu_gridview, "field 'homeMenuGridview'", ScrollGridView.class);
    target.homeImageListview = Utils.findRequiredViewAsType(source, R.id.home_image_listview, "field 'homeImageListview'", ScrollListView.class);
    target.homeRecommendGridview = Utils.findRequiredViewAsType(source, R.id.home_recommend_gridview, "field 'homeRecommendGridview'", ScrollGridView.class);
    // The search header is bound only for its click; the fragment gets no field for it, so this
    // object's reference is the only way to reach it in unbind.
    view = Utils.findRequiredView(source, R.id.public_search_head_layout, "method 'toSearchUI'");
    searchHeadLayoutView = view;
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
    HomeFragment target = this.target;
    // A second unbind finds target already null and throws instead of touching the cleared views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes unbind one-shot even if a later step throws.
    this.target = null;

    target.refreshLayout = null;
    target.toolbar = null;
    target.mContentBanner = null;
    target.announcementTv = null;
    target.announcementLayout = null;
    target.homeMenuGridview = null;
    target.homeImageListview = null;
    target.homeRecommendGridview = null;

    // Listeners are removed after the fields are nulled, which works because these references are
    // held here and not in the fragment.
    announcementLayoutView.setOnClickListener(null);
    announcementLayoutView = null;
    searchHeadLayoutView.setOnClickListener(null);
    searchHeadLayoutView = null;
  }
}
