/*
 * Connects MeFragment's annotated fields and click methods to the views of its inflated layout.
 * The constructor looks up each view by id, assigns it to the fragment field and attaches a
 * debouncing click listener that calls the matching fragment method. Views with click listeners
 * are also kept in fields of this class so the listeners can be removed later. unbind reverses all
 * of this once and throws if it is called a second time.
 */
package com.galberex.cn.ui.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

/**
 * Keeps the fragment and every clicked view reachable between construction and unbind, which
 * releases them.
 */
public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already released.
   */
  private MeFragment target;

  /**
   * One field per view that gets a click listener, filled in the order the listeners are attached;
   * unbind uses them to remove each listener.
   */
  private View view2131624206;
  private View view2131624208;
  private View view2131624354;
  private View view2131624198;
  private View view2131624351;
  private View view2131624355;
  private View view2131624356;
  private View view2131624358;
  private View view2131624360;
  private View view2131624362;
  private View view2131624285;
  private View view2131624365;
  private View view2131624367;
  private View view2131624341;
  private View view2131624368;

  /**
   * Runs on the UI thread with source as the inflated root. Every lookup below is required, so a
   * layout missing any id fails here with an exception naming the field or method.
   */
  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    // Fields without a click handler are looked up and cast in one step.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.memberView = Utils.findRequiredViewAsType(source, R.id.member_view, "field 'memberView'", RelativeLayout.class);
    target.loginView = Utils.findRequiredViewAsType(source, R.id.login_view, "field 'loginView'", RelativeLayout.class);
    // Views that are both a field and a click target are found once and then cast, so the field
    // and the listener share one instance; the description names both for the error message.
    View view = Utils.findRequiredView(source, R.id.head_image, "field 'headImageIv' and method 'toMemberDetail1'");
    target.headImageIv = Utils.castView(view, R.id.head_image, "field 'headImageIv'", ImageView.class);
    view2131624206 = view;
    // DebouncingOnClickListener ignores a click that follows another before the main thread resets
    // it, so a double tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMemberDetail1();
      }
    });
    view = Utils.findRequiredView(source, R.id.member_name, "field 'memberNameTv' and method 'toMemberDetail2'");
    target.memberNameTv = Utils.castView(view, R.id.member_name, "field 'memberNameTv'", TextView.class);
    view2131624208 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMemberDetail2();
      }
    });
    view = Utils.findRequiredView(source, R.id.canteen_name, "field 'canteenNameTv' and method 'toMemberDetail3'");
    target.canteenNameTv = Utils.castView(view, R.id.canteen_name, "field 'canteenNameTv'", TextView.class);
    view2131624354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMemberDetail3();
      }
    });
    target.couponNumberTv = Utils.findRequiredViewAsType(source, R.id.coupon_number, "field 'couponNumberTv'", TextView.class);
    target.orderPaymentBubbleNumberTv = Utils.findRequiredViewAsType(source, R.id.order_payment_bubble_number, "field 'orderPaymentBubbleNumberTv'", TextView.class);
    target.orderShipBubbleNumberTv = Utils.findRequiredViewAsType(source, R.id.order_ship_bubble_number, "field 'orderShipBubbleNumberTv'", TextView.class);
    target.orderCommentBubbleNumberTv = Utils.findRequiredViewAsType(source, R.id.order_comment_bubble_number, "field 'orderCommentBubbleNumberTv'", TextView.class);
    target.integralValueTv = Utils.findRequiredViewAsType(source, R.id.integral_value, "field 'integralValueTv'", TextView.class);
    target.canteenName2Tv = Utils.findRequiredViewAsType(source, R.id.canteen_name2, "field 'canteenName2Tv'", TextView.class);
    // Views used only for clicks, such as the login button, are not cast and not stored on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'toLoginUI'");
    view2131624198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLoginUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'toSettingUI'");
    view2131624351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSettingUI();
      }
    });
    // The all-orders layout calls the no-argument toOrderUI, which passes status 0.
    view = Utils.findRequiredView(source, R.id.order_all_layout, "method 'toOrderUI'");
    view2131624355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOrderUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_payment_layout, "method 'toOrderUI1'");
    view2131624356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOrderUI1();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_ship_layout, "method 'toOrderUI2'");
    view2131624358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOrderUI2();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_comment_layout, "method 'toOrderUI3'");
    view2131624360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOrderUI3();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_receive_layout, "method 'toOrderUI4'");
    view2131624362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOrderUI4();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_layout, "method 'toCouponUI'");
    view2131624285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toCouponUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bind_canteen, "method 'toBindCanteenUI'");
    view2131624365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toBindCanteenUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.questionnaire_layout, "method 'toQuestionnaireUI'");
    view2131624367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toQuestionnaireUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.announcement_layout, "method 'toAnnouncementUI'");
    view2131624341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAnnouncementUI();
      }
    });
    view = Utils.findRequiredView(source, R.id.complaint_layout, "method 'toComplaintUI'");
    view2131624368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toComplaintUI();
      }
    });
  }

  /**
   * CallSuper requires any overriding subclass to call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // A second unbind throws here instead of working on views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail the check above, even if a step below
    // throws.
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a destroyed layout.
    target.toolbar = null;
    target.refreshLayout = null;
    target.memberView = null;
    target.loginView = null;
    target.headImageIv = null;
    target.memberNameTv = null;
    target.canteenNameTv = null;
    target.couponNumberTv = null;
    target.orderPaymentBubbleNumberTv = null;
    target.orderShipBubbleNumberTv = null;
    target.orderCommentBubbleNumberTv = null;
    target.integralValueTv = null;
    target.canteenName2Tv = null;

    // Removing each listener drops the view's reference to the anonymous listener that holds the
    // fragment; the view field is then cleared as well.
    view2131624206.setOnClickListener(null);
    view2131624206 = null;
    view2131624208.setOnClickListener(null);
    view2131624208 = null;
    view2131624354.setOnClickListener(null);
    view2131624354 = null;
    view2131624198.setOnClickListener(null);
    view2131624198 = null;
    view2131624351.setOnClickListener(null);
    view2131624351 = null;
    view2131624355.setOnClickListener(null);
    view2131624355 = null;
    view2131624356.setOnClickListener(null);
    view2131624356 = null;
    view2131624358.setOnClickListener(null);
    view2131624358 = null;
    view2131624360.setOnClickListener(null);
    view2131624360 = null;
    view2131624362.setOnClickListener(null);
    view2131624362 = null;
    view2131624285.setOnClickListener(null);
    view2131624285 = null;
    view2131624365.setOnClickListener(null);
    view2131624365 = null;
    view2131624367.setOnClickListener(null);
    view2131624367 = null;
    view2131624341.setOnClickListener(null);
    view2131624341 = null;
    view2131624368.setOnClickListener(null);
    view2131624368 = null;
  }
}
