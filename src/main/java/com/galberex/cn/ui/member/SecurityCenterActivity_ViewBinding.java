/*
 * Connects SecurityCenterActivity's annotated fields and click methods to its views. The
 * constructor looks up each required view under a root view, assigns the six view fields, and
 * attaches click listeners that call the activity's five handler methods. The clicked views are
 * kept in fields so that unbind can detach their listeners and then null every reference. Calling
 * unbind a second time throws.
 */
package com.galberex.cn.ui.member;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

/**
 * Holds the activity until unbind so the click listeners can call back into it.
 */
public class SecurityCenterActivity_ViewBinding implements Unbinder {
  private SecurityCenterActivity target;

  /**
   * Each view field is kept only so unbind can remove its listener.
   */
  private View view2131624151;

  private View view2131624262;

  private View view2131624264;

  private View view2131624267;

  private View view2131624269;

  @UiThread
  public SecurityCenterActivity_ViewBinding(SecurityCenterActivity target) {
    // Uses the window's decor view as the lookup root, so every bound id must be inside this
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecurityCenterActivity_ViewBinding(final SecurityCenterActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type fails immediately with an exception that names
    // the field.
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.changePasswordTitleTv = Utils.findRequiredViewAsType(source, R.id.change_password_title, "field 'changePasswordTitleTv'", TextView.class);
    target.memberPhoneTv = Utils.findRequiredViewAsType(source, R.id.bind_phone_tv, "field 'memberPhoneTv'", TextView.class);
    target.memberPhoneIv = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'memberPhoneIv'", ImageView.class);
    target.bindWechatIv = Utils.findRequiredViewAsType(source, R.id.bind_wechat, "field 'bindWechatIv'", ImageView.class);
    target.bindQQIv = Utils.findRequiredViewAsType(source, R.id.bind_qq, "field 'bindQQIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    // DebouncingOnClickListener ignores further clicks until the current click is handled, so a
    // double tap cannot start two screens or two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password, "method 'changePassword'");
    view2131624262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_phone_layout, "method 'bindPhone'");
    view2131624264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_wechat_layout, "method 'bindWeChat'");
    view2131624267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindWeChat();
      }
    });
    // Calls the no-argument bindQQ, which starts login, not the overload that sends the bind
    // request.
    view = Utils.findRequiredView(source, R.id.bind_qq_layout, "method 'bindQQ'");
    view2131624269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindQQ();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityCenterActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first so the instance is marked unbound before the field cleanup runs.
    this.target = null;

    target.headTitle = null;
    target.changePasswordTitleTv = null;
    target.memberPhoneTv = null;
    target.memberPhoneIv = null;
    target.bindWechatIv = null;
    target.bindQQIv = null;

    // Detaching the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
    view2131624262.setOnClickListener(null);
    view2131624262 = null;
    view2131624264.setOnClickListener(null);
    view2131624264 = null;
    view2131624267.setOnClickListener(null);
    view2131624267 = null;
    view2131624269.setOnClickListener(null);
    view2131624269 = null;
  }
}
