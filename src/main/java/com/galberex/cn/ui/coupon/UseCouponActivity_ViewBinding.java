/*
 * Connects UseCouponActivity to its layout. The constructor resolves the title and coupon list
 * views into the activity's fields and routes back-view clicks to btnBack. Row clicks are set in
 * the activity itself. unbind clears the fields, detaches the listener and drops the target, and
 * may run only once.
 */
package com.galberex.cn.ui.coupon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class UseCouponActivity_ViewBinding implements Unbinder {
	private UseCouponActivity target;

	private View view2131624151;

	@UiThread
	public UseCouponActivity_ViewBinding(UseCouponActivity target) {
		// Searches from the window's decor view, so setContentView must run before binding.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public UseCouponActivity_ViewBinding(final UseCouponActivity target, View source) {
		this.target = target;

		View view;
		// Throws with the field name in its message if the id is missing or the view has another
		// type.
		target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
		target.couponListview = Utils.findRequiredViewAsType(source, R.id.coupon_listview, "field 'couponListview'", ListView.class);
		view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
		view2131624151 = view;
		// Debounced: a click arriving before the previous one has been handled is ignored.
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
		UseCouponActivity target = this.target;
		// A second unbind throws, because the first call has already nulled target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.headTitle = null;
		target.couponListview = null;

		view2131624151.setOnClickListener(null);
		view2131624151 = null;
	}
}
