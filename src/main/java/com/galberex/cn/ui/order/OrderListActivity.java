/*
 * Screen hosting the order tabs. A FixedIndicatorView and a ViewPager are linked through
 * IndicatorViewPager, and the adapter gives each of five tabs an OrderFragment whose argument is
 * its position; that fragment maps the position to a status filter. The page shown first comes
 * from the "orderStatus" intent extra, and the back button finishes the activity.
 */
package com.galberex.cn.ui.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galberex.cn.R;
import com.gyf.barlibrary.ImmersionBar;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class OrderListActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.order_indicator)
    FixedIndicatorView orderIndicator;
    @BindView(R.id.order_viewPager)
    ViewPager orderViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();           //默认状态栏字体颜色为黑色
        headTitle.setText("订单");
        float unSelectSize = 14;
        // The selected tab text is 10% larger, 14 * 1.1 = 15.4, in the primary color, while
        // unselected tabs are gray at 14.
        float selectSize = unSelectSize * 1.1f;
        int selectColor = getResources().getColor(R.color.colorPrimary);
        int unSelectColor = Color.GRAY;
        orderIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
        // Slide bar under the selected tab, in the primary color and 4 thick.
        orderIndicator.setScrollBar(new ColorBar(this, getResources().getColor(R.color.colorPrimary), 4));

        // With five pages, a limit of 4 keeps every page alive from any position. Each tab's
        // fragment therefore keeps its view and stays registered for OrderEvent.
        orderViewPager.setOffscreenPageLimit(4);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(orderIndicator, orderViewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // The extra defaults to 0, the all-orders tab, and must be a tab index from 0 to 4.
        orderViewPager.setCurrentItem(getIntent().getIntExtra("orderStatus",0));

    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * The order must match the status order in OrderFragment.getOrderList: 0 all, 1 unpaid, 2
         * to receive, 3 to review, 4 completed.
         */
        private String[] tabNames = {"全部", "待付款", "待领取", "待评价", "已完成"};
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The root of indicator_top is cast straight to TextView below, so that layout
                // must be a single TextView.
                convertView = inflater.inflate(R.layout.indicator_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            // Starting color only. The transition listener set in init recolors and resizes tabs
            // as the selection changes.
            textView.setTextColor(Color.GRAY);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Creates a new fragment per page, with the position as the argument that
            // OrderFragment.init reads.
            OrderFragment orderFragment = new OrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(OrderFragment.INTENT_INT_POSITION, position);
            orderFragment.setArguments(bundle);
            return orderFragment;
        }
    }
    @OnClick(R.id.public_head_back)
    void btnBack(){
        finish();
    }
}
