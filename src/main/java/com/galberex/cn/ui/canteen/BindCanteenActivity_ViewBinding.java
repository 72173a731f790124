/*
 * Connects BindCanteenActivity to its layout. The constructor looks up the three annotated views
 * by id, stores them in the activity's fields, and attaches click listeners that call btnBack and
 * changeCity. The one-argument form, used by ButterKnife.bind(this) in onCreate, searches the
 * window's decor view. unbind reverses all of it and may run only once.
 */
package com.galberex.cn.ui.canteen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galberex.cn.R;

public class BindCanteenActivity_ViewBinding implements Unbinder {
    private BindCanteenActivity target;

    private View publicHeadBackView;
    private View cityIconView;

    @UiThread
    public BindCanteenActivity_ViewBinding(BindCanteenActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindCanteenActivity_ViewBinding(final BindCanteenActivity target, View source) {
        this.target = target;

        View view;
        target.headTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'headTitle'", TextView.class);
        target.cityTv = Utils.findRequiredViewAsType(source, R.id.city, "field 'cityTv'", TextView.class);
        target.canteenListview = Utils.findRequiredViewAsType(source, R.id.canteen_listview, "field 'canteenListview'", ListView.class);

        view = Utils.findRequiredView(source, R.id.public_head_back, "method 'btnBack'");
        publicHeadBackView = view;
        // DebouncingOnClickListener ignores further clicks that follow within the same frame, so a
        // double tap does not trigger the action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnBack();
            }
        });

        view = Utils.findRequiredView(source, R.id.city_icon, "method 'changeCity'");
        cityIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeCity();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        BindCanteenActivity target = this.target;
        // A second unbind throws. target is cleared right after the check so that the check holds
        // on the next call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headTitle = null;
        target.cityTv = null;
        target.canteenListview = null;

        // Removing the listeners drops the views' references to the activity, which the anonymous
        // listeners captured.
        publicHeadBackView.setOnClickListener(null);
        publicHeadBackView = null;

        cityIconView.setOnClickListener(null);
        cityIconView = null;
    }
}
