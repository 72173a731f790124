/*
 * Connects QuestionnaireListActivity's annotated fields and back-button method to views under a
 * root view. The one-argument constructor uses the window's decor view as that root; the other
 * looks up the title and list views by id, failing when one is missing or of the wrong type, and
 * gives the back view a click listener that calls btnBack. unbind clears the fields and the
 * listener, and a second call throws IllegalStateException.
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

public class QuestionnaireListActivity_ViewBinding implements Unbinder {
  private QuestionnaireListActivity target;

  private View publicHeadBack;

  @UiThread
  public QuestionnaireListActivity_ViewBinding(QuestionnaireListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionnaireListActivity_ViewBinding(final QuestionnaireListActivity target,
      View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
    target.questionnaireListview = Utils.findRequiredViewAsType(source, R.id.questionnaire_listview, "field 'questionnaireListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
    // Kept so unbind can remove the click listener later.
    publicHeadBack = view;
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
    QuestionnaireListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.headTitle = null;
    target.questionnaireListview = null;

    publicHeadBack.setOnClickListener(null);
    publicHeadBack = null;
  }
}
