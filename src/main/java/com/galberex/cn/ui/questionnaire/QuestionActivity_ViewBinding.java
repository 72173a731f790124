/*
 * Connects QuestionActivity to its layout. The title, submit button and question list are found by
 * id and stored in the activity, and clicks on the back view call btnBack through a debouncing
 * listener. unbind nulls those fields, detaches the back listener, and throws if it is called a
 * second time. The submit button's own click handler is set in the activity, not here.
 */
package com.galberex.cn.ui.questionnaire;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class QuestionActivity_ViewBinding implements Unbinder {
  private QuestionActivity target;

  /**
   * Held only so unbind can remove the back view's listener.
   */
  private View view2131624151;

  @UiThread
  public QuestionActivity_ViewBinding(QuestionActivity target) {
    // The activity's decor view serves as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionActivity_ViewBinding(final QuestionActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once, naming the field, if the id is absent from the layout or has
    // another view type.
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.btnSubmitTv = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmitTv'", TextView.class);
    target.questionListview = Utils.findRequiredViewAsType(source, R.id.question_listview, "field 'questionListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    view2131624151 = view;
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
    QuestionActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.btnSubmitTv = null;
    target.questionListview = null;

    view2131624151.setOnClickListener(null);
    view2131624151 = null;
  }
}
