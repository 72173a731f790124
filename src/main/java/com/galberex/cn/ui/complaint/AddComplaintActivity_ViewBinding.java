/*
 * Finds the complaint screen's views by id and stores them in its fields, and routes taps on the
 * back and submit views to btnBack and sumbitComplaint. unbind undoes both and can succeed only
 * once.
 */
package com.galberex.cn.ui.complaint;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

/**
 * 添加投诉建议
 */
public class AddComplaintActivity_ViewBinding implements Unbinder {
    private AddComplaintActivity target;

    private View view2131624151;
    private View view2131624153;

    @UiThread
    public AddComplaintActivity_ViewBinding(AddComplaintActivity target) {
        // With only the activity given, its window's decor view is the root searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddComplaintActivity_ViewBinding(final AddComplaintActivity target, View source) {
        this.target = target;

        View view;
        target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
        target.comalaintContent = Utils.findRequiredViewAsType(source, R.id.comalaint_content, "field 'comalaintContent'", EditText.class);
        target.complaintImage01 = Utils.findRequiredViewAsType(source, R.id.complaint_image_01, "field 'complaintImage01'", ImageView.class);
        target.complaintImage02 = Utils.findRequiredViewAsType(source, R.id.complaint_image_02, "field 'complaintImage02'", ImageView.class);
        target.complaintImage03 = Utils.findRequiredViewAsType(source, R.id.complaint_image_03, "field 'complaintImage03'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
        // The back and submit views are kept so that unbind can remove their listeners.
        view2131624151 = view;
        // DebouncingOnClickListener drops clicks that follow too quickly on an earlier one, so a
        // fast double tap on submit does not call sumbitComplaint twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.sumbit_complaint, "method 'sumbitComplaint'");
        view2131624153 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sumbitComplaint();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared first, so a second unbind finds null and throws instead of clearing
        // the fields again.
        AddComplaintActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.headTitle = null;
        target.comalaintContent = null;
        target.complaintImage01 = null;
        target.complaintImage02 = null;
        target.complaintImage03 = null;

        view2131624151.setOnClickListener(null);
        view2131624151 = null;
        view2131624153.setOnClickListener(null);
        view2131624153 = null;
    }
}
