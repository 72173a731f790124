/*
 * Connects MemberDetailActivity to its layout for ButterKnife. The constructor fills the four view
 * fields and attaches click handlers to four layouts, each of which calls one of the activity's
 * methods. unbind undoes both. Each clicked view is kept in a field only so that unbind can remove
 * its listener.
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

public class MemberDetailActivity_ViewBinding implements Unbinder {
  private MemberDetailActivity target;

  private View view2131624151;

  private View view2131624207;

  private View view2131624209;

  private View view2131624205;

  @UiThread
  public MemberDetailActivity_ViewBinding(MemberDetailActivity target) {
    // Uses the window's decor view as the root, so every id is looked up in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberDetailActivity_ViewBinding(final MemberDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.headImageIv = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'headImageIv'", ImageView.class);
    target.memberNameTv = Utils.findRequiredViewAsType(source, R.id.member_name, "field 'memberNameTv'", TextView.class);
    target.memberBirthdayTv = Utils.findRequiredViewAsType(source, R.id.member_birthday, "field 'memberBirthdayTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.member_name_layout, "method 'memberNameClick'");
    view2131624207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.memberNameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.member_birthday_layout, "method 'memberBirthdayClick'");
    view2131624209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.memberBirthdayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.member_head_image_layout, "method 'uploadImage'");
    view2131624205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberDetailActivity target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.headImageIv = null;
    target.memberNameTv = null;
    target.memberBirthdayTv = null;

    // Clearing the listeners and the view references stops these views from keeping the activity
    // reachable after unbinding.
    view2131624151.setOnClickListener(null);
    view2131624151 = null;
    view2131624207.setOnClickListener(null);
    view2131624207 = null;
    view2131624209.setOnClickListener(null);
    view2131624209 = null;
    view2131624205.setOnClickListener(null);
    view2131624205 = null;
  }
}
