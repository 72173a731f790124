/*
 * Connects ComplaintListActivity to its layout. The constructor finds the title and list views and
 * stores them in the activity's fields, then wires the back and add views to btnBack and
 * toAddComplaintUI. unbind reverses all of this once, clearing the fields and click listeners and
 * dropping the target.
 */
package com.galberex.cn.ui.complaint;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class ComplaintListActivity_ViewBinding implements Unbinder {
	private ComplaintListActivity target;

	private View view2131624151;
	private View view2131624168;

	@UiThread
	public ComplaintListActivity_ViewBinding(ComplaintListActivity target) {
		// Searches from the activity window's decor view, so setContentView must already have run.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ComplaintListActivity_ViewBinding(final ComplaintListActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws an exception naming the field when the id is absent from
		// the layout or the view has another type.
		target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
		target.complaintListview = Utils.findRequiredViewAsType(source, R.id.complaint_listview, "field 'complaintListview'", ListView.class);
		view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
		view2131624151 = view;
		// DebouncingOnClickListener ignores further clicks until the current one has been handled,
		// so a quick double tap triggers the action once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.btnBack();
			}
		});
		view = Utils.findRequiredView(source, R.id.add_complaint, "method 'toAddComplaintUI'");
		view2131624168 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toAddComplaintUI();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ComplaintListActivity target = this.target;
		// A second call throws, because the first call clears target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.headTitle = null;
		target.complaintListview = null;

		// The stored views let unbind detach the listeners so they stop referring to the activity.
		view2131624151.setOnClickListener(null);
		view2131624151 = null;
		view2131624168.setOnClickListener(null);
		view2131624168 = null;
	}
}
