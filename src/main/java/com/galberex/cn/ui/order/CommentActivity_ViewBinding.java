/*
 * ButterKnife binding for CommentActivity. It fills the title, rating bar and comment field, and
 * wires the back and submit views to btnBack and send. The clickable views are kept in fields so
 * that unbind can detach their listeners as well as clear the activity's fields. unbind may run
 * only once.
 */
package com.galberex.cn.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cb.ratingbar.CBRatingBar;
import com.galberex.cn.R;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  private View publicHeadBackView;

  private View submitCommentView;

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentActivity_ViewBinding(final CommentActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.cBRatingBar = Utils.findRequiredViewAsType(source, R.id.cb_ratingbar, "field 'cBRatingBar'", CBRatingBar.class);
    target.commentTextEdit = Utils.findRequiredViewAsType(source, R.id.comment_text_edit, "field 'commentTextEdit'", EditText.class);
    // findRequiredView throws if the id is missing, and names the bound method in the message.
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    publicHeadBackView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has run again
    // after the first, so a quick double tap on submit calls send once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_comment, "method 'send'");
    submitCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call throw.
    this.target = null;

    target.headTitle = null;
    target.cBRatingBar = null;
    target.commentTextEdit = null;

    // Removing the listeners drops the anonymous classes that still hold a reference to the
    // activity.
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
    submitCommentView.setOnClickListener(null);
    submitCommentView = null;
  }
}
