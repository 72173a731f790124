/*
 * ButterKnife binding for SettingActivity. The constructor fills headTitle and logoutTv from the
 * view tree. It wires clicks on the logout, back and security-center views to logout, btnBack and
 * toSecurityCenter through DebouncingOnClickListener. Each clicked view is kept in a field so
 * unbind can detach its listener. unbind clears the target's fields, and a second call throws
 * IllegalStateException.
 */
package com.galberex.cn.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View publicHeadBackView;

  private View settingSecurityCenterView;

  private View settingLogoutView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // The one-argument form searches the whole window decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    // One required lookup serves both the logoutTv field and the logout handler; a missing id
    // fails with this description in the message.
    view = Utils.findRequiredView(source, R.id.setting_logout, "field 'logoutTv' and method 'logout'");
    target.logoutTv = Utils.castView(view, R.id.setting_logout, "field 'logoutTv'", TextView.class);
    settingLogoutView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not run
    // logout twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    publicHeadBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_security_center, "method 'toSecurityCenter'");
    settingSecurityCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSecurityCenter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // target doubles as the "still bound" flag: it is nulled first, so a second unbind stops here
    // instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.logoutTv = null;

    // Removing the listeners drops the anonymous classes, which hold the activity through target.
    settingLogoutView.setOnClickListener(null);
    settingLogoutView = null;
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
    settingSecurityCenterView.setOnClickListener(null);
    settingSecurityCenterView = null;
  }
}
