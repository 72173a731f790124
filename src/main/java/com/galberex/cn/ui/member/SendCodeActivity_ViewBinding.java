/*
 * Connects SendCodeActivity's annotated fields and click handlers to the views in its layout, and
 * detaches them again in unbind. The constructor looks up each view by id, failing with the quoted
 * field or method description if a view is missing or of the wrong type. It then attaches
 * listeners that forward clicks to sendVerificationCode, btnBack and SendCodeToWeb. The three
 * clicked views are kept so unbind can remove their listeners.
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

public class SendCodeActivity_ViewBinding implements Unbinder {
  private SendCodeActivity target;

  private View view2131624261;

  private View view2131624151;

  private View view2131624234;

  @UiThread
  public SendCodeActivity_ViewBinding(SendCodeActivity target) {
    // Searches from the window's decor view, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendCodeActivity_ViewBinding(final SendCodeActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.phoneEd = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneEd'", EditText.class);
    target.verificationCodeEd = Utils.findRequiredViewAsType(source, R.id.verification_code, "field 'verificationCodeEd'", EditText.class);
    // The send-code view is both a bound field and a click target, so it is looked up once and
    // then cast separately.
    view = Utils.findRequiredView(source, R.id.send_verification_code, "field 'sendVerificationCodeTv' and method 'sendVerificationCode'");
    target.sendVerificationCodeTv = Utils.castView(view, R.id.send_verification_code, "field 'sendVerificationCodeTv'", TextView.class);
    view2131624261 = view;
    // The debouncing listener ignores clicks that arrive too quickly after one it has just
    // handled.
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
    view = Utils.findRequiredView(source, R.id.btn_sure, "method 'SendCodeToWeb'");
    view2131624234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SendCodeToWeb();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendCodeActivity target = this.target;
    // Because target is cleared first, a second call to unbind throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.phoneEd = null;
    target.verificationCodeEd = null;
    target.sendVerificationCodeTv = null;

    view2131624261.setOnClickListener(null);
    view2131624261 = null;
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
    view2131624234.setOnClickListener(null);
    view2131624234 = null;
  }
}
