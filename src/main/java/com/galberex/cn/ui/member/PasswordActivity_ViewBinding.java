/*
 * Connects PasswordActivity's four annotated view fields and its two click handlers to the views
 * in a layout, and undoes that in unbind. The constructor looks up each id in the source view,
 * fails if a view is missing or of the wrong type, and keeps the two clickable views so unbind can
 * detach their listeners. unbind clears its target reference first, so a second call throws.
 */
package com.galberex.cn.ui.member;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class PasswordActivity_ViewBinding implements Unbinder {
    private PasswordActivity target;

    private View publicHeadBackView;
    private View btnSureView;

    @UiThread
    public PasswordActivity_ViewBinding(PasswordActivity target) {
        // This form uses the activity window's decor view as the root, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordActivity_ViewBinding(final PasswordActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has another type, and the description
        // string names the field in that message.
        target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
        target.oldPasswordLayout = Utils.findRequiredViewAsType(source, R.id.old_password_layout, "field 'oldPasswordLayout'", LinearLayout.class);
        target.oldPasswordEd = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPasswordEd'", EditText.class);
        target.newPasswordEd = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPasswordEd'", EditText.class);
        view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
        publicHeadBackView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on
        // the main thread, which limits double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sure, "method 'sure'");
        btnSureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sure();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordActivity target = this.target;
        // A null target means unbind already ran; the reference is cleared before the fields so a
        // repeated call fails at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headTitle = null;
        target.oldPasswordLayout = null;
        target.oldPasswordEd = null;
        target.newPasswordEd = null;

        // Removing the listeners drops their references to the old target, so the views no longer
        // hold the activity.
        publicHeadBackView.setOnClickListener(null);
        publicHeadBackView = null;
        btnSureView.setOnClickListener(null);
        btnSureView = null;
    }
}
