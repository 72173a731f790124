/*
 * Lets the user pick one of their unused cash coupons for the current canteen and reports the
 * choice. init reads the pre-selected id from the starting Intent, installs a row click handler
 * and loads the coupon list with a GET on the app-wide Volley queue. setCouponAdapter shows the
 * list through CouponAdapter with the selected coupon marked. Tapping a row updates the selection,
 * posts a CouponEvent carrying its cashCouponId on the default EventBus and closes the screen. The
 * back view closes the screen without posting anything.
 */
package com.galberex.cn.ui.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galberex.cn.event.CouponEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UseCouponActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;

    @BindView(R.id.coupon_listview)
    ListView couponListview;

    CouponAdapter couponAdapter;

    List<Coupon> couponList=new ArrayList<>();

    /**
     * Starts as the Intent extra and changes only on a row tap. It is passed to the adapter on
     * every refresh, so the check mark follows it.
     */
    String selectCashCouponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        ButterKnife.bind(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        ImmersionBar.with(UseCouponActivity.this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        headTitle.setText("使用現金券");
        // Null when the caller passed no extra. TextUtils.equals then matches only a coupon whose
        // own cashCouponId is null.
        selectCashCouponId=getIntent().getStringExtra("selectCashCouponId");
        couponListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's coupon becomes the selection, and the following
                // setCouponAdapter call moves the mark to it.
                selectCashCouponId=couponList.get(position).cashCouponId;
                setCouponAdapter();
                // The event is posted before finish, so the chosen id goes out while this screen
                // is still alive.
                CouponEvent couponEvent=new CouponEvent();
                couponEvent.couponId=selectCashCouponId;
                EventBus.getDefault().post(couponEvent);
                finish();
            }
        });
        getCouponList();
    }

    /**
     * 获取现金券列表
     */
    private void getCouponList() {
        final ACProgressFlower dialog=new ACProgressFlower.Builder(UseCouponActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        // The same query as CouponActivity: the stored canteen and member ids with status=UnUsed.
        String path=UrlUtils.apiDomain+"cashcoupon/cashcoupon/findCashCouponSubList?" +
                "canteenId="+ SharedPreferencesUtils.getCanteenId(UseCouponActivity.this)+
                "&memberId="+SharedPreferencesUtils.getMemberId(UseCouponActivity.this)+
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
                            // An empty list replaces the old one first, so a code-100 reply
                            // without data clears the rows instead of keeping the previous ones.
                            couponList=new ArrayList<>();
                            if(couponBean.data!=null&&couponBean.data.cashCouponList.size()>0){
                                couponList=couponBean.data.cashCouponList;
                            }
                            setCouponAdapter();
                        }else{
                            // Any other code shows the server's reason text as a toast and leaves
                            // the list as it was.
                            Toast.makeText(UseCouponActivity.this,couponBean.reason,Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse or adapter errors are only logged; the dialog has already been
                    // cancelled.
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
        // CouponActivity uses the same "Coupon" tag on the shared queue and cancels it in its own
        // onDestroy; the two screens are never open together.
        JsonObjectRequest.setTag("Coupon");
        // A 500000 ms timeout with 0 retries gives one attempt that may wait up to 500 seconds.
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
        if(couponAdapter==null){
            // The first call creates the adapter with the current selection. Later calls push both
            // the list and the selection, then ask the ListView to redraw.
            couponListview.setAdapter(couponAdapter=new CouponAdapter(UseCouponActivity.this,getLayoutInflater(),selectCashCouponId,couponList));
        }else{
            couponAdapter.setCouponList(couponList);
            couponAdapter.setSelectCashCouponId(selectCashCouponId);
            couponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(UseCouponActivity.this).destroy();
        // Pending coupon loads are dropped when the screen is destroyed, and Volley then calls
        // neither listener.
        DeboApp.getHttpQueues().cancelAll("Coupon");
    }

}
