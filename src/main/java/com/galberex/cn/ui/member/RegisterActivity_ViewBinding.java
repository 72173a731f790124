/*
 * Connects RegisterActivity's annotated fields and click methods to views found under a root view,
 * and undoes those links in unbind. The constructor looks up each required view by id, assigns it
 * to the matching activity field, and attaches a DebouncingOnClickListener that calls
 * sendVerificationCode, btnBack or registerToWeb. The three clickable views are kept in fields so
 * unbind can detach their listeners and drop the references.
 */
package com.galberex.cn.ui.member;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View view2131624261;

  private View view2131624151;

  private View view2131624199;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content view must
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if a view id is missing from the layout, naming the field in the
    // message.
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.memberNameEd = Utils.findRequiredViewAsType(source, R.id.member_name, "field 'memberNameEd'", EditText.class);
    target.phoneEd = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneEd'", EditText.class);
    target.verificationCodeEd = Utils.findRequiredViewAsType(source, R.id.verification_code, "field 'verificationCodeEd'", EditText.class);
    target.passwordEd = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEd'", EditText.class);
    // One lookup serves both the field and the click handler for the send-code button, so both
    // refer to the same view.
    view = Utils.findRequiredView(source, R.id.send_verification_code, "field 'sendVerificationCodeTv' and method 'sendVerificationCode'");
    target.sendVerificationCodeTv = Utils.castView(view, R.id.send_verification_code, "field 'sendVerificationCodeTv'", TextView.class);
    view2131624261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVerificationCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'registerToWeb'");
    view2131624199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerToWeb();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding no longer holds the activity once
    // unbind returns.
    this.target = null;

    target.headTitle = null;
    target.memberNameEd = null;
    target.phoneEd = null;
    target.verificationCodeEd = null;
    target.passwordEd = null;
    target.sendVerificationCodeTv = null;

    // Removing the listeners drops the anonymous classes' reference to target held by each view.
    view2131624261.setOnClickListener(null);
    view2131624261 = null;
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
    view2131624199.setOnClickListener(null);
    view2131624199 = null;
  }
}
