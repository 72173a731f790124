/*
 * Lists the member's unused cash coupons for the current canteen. init styles the status bar, sets
 * the title and sends one GET to the coupon endpoint on the app-wide Volley queue, tagged
 * "Coupon". A reply with code 100 replaces couponList, using a fresh empty list when the server
 * sends no data. setCouponAdapter then shows the list through CouponAdapter, with no row click
 * handling on this screen. Only the back view is bound. onDestroy cancels pending coupon requests
 * and releases the status bar styling.
 */
package com.galberex.cn.ui.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Coupon;
import com.galberex.cn.bean.CouponBean;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;

    @BindView(R.id.coupon_listview)
    ListView couponListview;

    CouponAdapter couponAdapter;

    /**
     * Replaced rather than mutated on each load; the adapter receives whichever list is current.
     */
    List<Coupon> couponList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Must follow setContentView so the bound views exist; init uses headTitle right after.
        ButterKnife.bind(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        ImmersionBar.with(CouponActivity.this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        headTitle.setText("現金券");

        getCouponList();
    }

    /**
     * 获取现金券列表
     */
    private void getCouponList() {
        // Shown for the duration of the request; the success and error listeners each cancel it.
        final ACProgressFlower dialog=new ACProgressFlower.Builder(CouponActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        // Filters by the stored canteen and member and asks only for status=UnUsed. For example,
        // canteenId 3 and memberId 42 give canteenId=3&memberId=42&status=UnUsed.
        String path=UrlUtils.apiDomain+"cashcoupon/cashcoupon/findCashCouponSubList?" +
                "canteenId="+ SharedPreferencesUtils.getCanteenId(CouponActivity.this)+
                "&memberId="+SharedPreferencesUtils.getMemberId(CouponActivity.this)+
                "&status=UnUsed";
        JsonObjectRequest JsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.cancel();
                LogUtils.setTag("TAG", response + "--Coupon");
                try {
                    Gson gson = new Gson();
                    CouponBean couponBean=gson.fromJson(response.toString(),CouponBean.class);
                    if(couponBean!=null){
                        if(couponBean.code==100){
                            // Resetting to an empty list first means a code-100 reply without data
                            // still refreshes the adapter and clears rows from an earlier load.
                            couponList=new ArrayList<>();
                            if(couponBean.data!=null&&couponBean.data.cashCouponList.size()>0){
                                couponList=couponBean.data.cashCouponList;
                            }
                            // Runs for every code-100 reply, including empty ones. Other codes
                            // change nothing and show no message.
                            setCouponAdapter();
                        }
                    }
                } catch (Exception e) {
                    // Parse or adapter errors are only logged; the dialog was already cancelled at
                    // the top of onResponse.
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString()+"catch--Coupon");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                LogUtils.setTag("TAG", error.toString()+"--Coupon");
            }
        });
        // UseCouponActivity uses the same "Coupon" tag on the shared queue and cancels it in its
        // own onDestroy; the two screens are never open together.
        JsonObjectRequest.setTag("Coupon");
        // One attempt with a 500000 ms (500-second) timeout and no retries.
        JsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(JsonObjectRequest);
    }

    /**
     * 顶部返回
     */
    @OnClick(R.id.public_head_back)
    void btnBack(){
        finish();
    }

    private void setCouponAdapter() {
        // The adapter is created once, on the first load. Later loads swap the list and notify the
        // ListView so it redraws.
        if(couponAdapter==null){
            couponListview.setAdapter(couponAdapter=new CouponAdapter(CouponActivity.this,getLayoutInflater(),"",couponList));
        }else{
            couponAdapter.setCouponList(couponList);
            couponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ImmersionBar init call in init.
        ImmersionBar.with(CouponActivity.this).destroy();
        // Cancels pending coupon requests once the screen closes. Volley then delivers no
        // callback for them; while the screen is only stopped they still answer.
        DeboApp.getHttpQueues().cancelAll("Coupon");
    }
}
