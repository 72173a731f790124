/*
 * Connects LoginActivity's layout to its fields and click methods. The one-argument constructor
 * searches the window's decor view. The two-argument constructor assigns three required fields and
 * attaches a debounced click listener to six views. Each listener calls the matching method on the
 * target. Every clickable view is kept in a field so that unbind can detach its listener. unbind
 * clears the target and throws if it is called again.
 */
package com.galberex.cn.ui.member;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each clickable view is kept here only so that unbind can remove its listener.
   */
  private View view2131624194;

  private View view2131624198;

  private View view2131624197;

  private View view2131624199;

  private View view2131624201;

  private View view2131624202;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Using the decor view as root means lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view is not of the given class.
    // The quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.accountEd = Utils.findRequiredViewAsType(source, R.id.account, "field 'accountEd'", EditText.class);
    target.passwordEd = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.head_back, "method 'btnBack'");
    view2131624194 = view;
    // DebouncingOnClickListener ignores a click that comes before the previous click's reset has
    // run, so a double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'loginToWeb'");
    view2131624198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginToWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forgot_password, "method 'toForgotPassword'");
    view2131624197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'toRegister'");
    view2131624199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wechat, "method 'toWechatAuthorized'");
    view2131624201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toWechatAuthorized();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_qq, "method 'toQQAuthorized'");
    view2131624202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toQQAuthorized();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind call throw here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.accountEd = null;
    target.passwordEd = null;

    // Removing the listeners drops the anonymous listeners that hold the activity, so views that
    // outlive it do not keep it alive.
    view2131624194.setOnClickListener(null);
    view2131624194 = null;
    view2131624198.setOnClickListener(null);
    view2131624198 = null;
    view2131624197.setOnClickListener(null);
    view2131624197 = null;
    view2131624199.setOnClickListener(null);
    view2131624199 = null;
    view2131624201.setOnClickListener(null);
    view2131624201 = null;
    view2131624202.setOnClickListener(null);
    view2131624202 = null;
  }
}
