/*
 * Shows an order confirmation screen for a product list passed in the intent, keeps its prices in
 * step with the server, and places the order. On create it binds views, registers with EventBus
 * and, for a non-empty list, fills the list view, requests a price calculation and fetches the
 * member's points. Each price response sets maxOrderIntegery and may clear the chosen coupon or
 * points; the points dialog caps its input with that value and integralAvailable, then asks for a
 * new price, as a CouponEvent does. Submitting posts the coupon, points and fuller product data,
 * and on success opens PayActivity and finishes; onDestroy cancels every request tagged
 * "SubmitOrder".
 */
package com.galberex.cn.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.galberex.cn.bean.LoginBean;
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.SubmitOrderBean;
import com.galberex.cn.event.CartEvent;
import com.galberex.cn.event.CouponEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.coupon.UseCouponActivity;
import com.galberex.cn.ui.member.SendCodeActivity;
import com.galberex.cn.ui.product.OrderProductAdapter;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.utils.StrUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SubmitOrderActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields, so the layout must contain each id and
     * nothing may read them before that call.
     */
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.product_total_money)
    TextView productTotalMoneyTv;
    @BindView(R.id.integral_money)
    TextView integralMoneyTv;
    @BindView(R.id.coupon_money)
    TextView couponMoneyTv;
    @BindView(R.id.order_total_money)
    TextView orderTotalMoneyTv;
    @BindView(R.id.order_remark)
    EditText orderRemarkEd;
    @BindView(R.id.submit_product_listview)
    ListView submitProductListview;

    OrderProductAdapter orderProductAdapter;
    /**
     * Replaced in init by the intent's list, which can be null when the extra is missing.
     */
    ArrayList<Product> productList = new ArrayList<>();

    /**
     * Stays 0 until the member request succeeds, so until then the points dialog allows at most 0.
     */
    int integralAvailable = 0; //会员可用积分
    /**
     * Recomputed from every price response; 0 before the first one arrives.
     */
    int maxOrderIntegery = 0; //最大使用积分
    /**
     * Sent with both the price and the order request; the dialog clamps it, and a price response
     * with no points deduction resets it to 0.
     */
    int useIntegral; //使用积分
    /**
     * Empty means no coupon. A CouponEvent sets it, and a price response with zero deduction
     * clears it again.
     */
    private String selectCashCouponId = "";
    /**
     * Taken from the intent; only the value "cart" makes a successful order remove the bought
     * items from the stored cart.
     */
    String from = ""; //从哪里跳转过来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before binding because ButterKnife searches it for every bound
        // id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        ButterKnife.bind(this);
        init();
    }

    private void init() {

        // White status bar with dark icons; the ImmersionBar state is released in onDestroy.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        headTitle.setText("确认订单");

        // Registered before any request is sent, so a CouponEvent can reach this screen; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // An unchecked cast of the serialized extra; a missing extra leaves productList null and
        // skips all three calls below.
        productList = (ArrayList<Product>)intent.getSerializableExtra("productList");
        // With an empty or null list the screen shows no products and no prices, and no request is
        // made.
        if (productList != null && productList.size() > 0) {
            setProductAdapter();
            getOrderMoney();
            getMemberIntegery();
        }
    }

    private void setProductAdapter() {
        try {
            if (productList != null && productList.size() > 0) {
                // The adapter is created once; later calls only swap in the list and refresh the
                // ListView.
                if (orderProductAdapter == null) {
                    orderProductAdapter = new OrderProductAdapter(SubmitOrderActivity.this, getLayoutInflater(), productList);
                    submitProductListview.setAdapter(orderProductAdapter);
                } else {
                    orderProductAdapter.setProductList(productList);
                    orderProductAdapter.notifyDataSetChanged();
                }
            } else {
                // Shown when the list is null or empty, since there is nothing to display.
                Toast.makeText(SubmitOrderActivity.this, "获取商品错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Product");
            Toast.makeText(SubmitOrderActivity.this, "获取商品错误", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @OnClick(R.id.select_integer_layout)
    void useIntegral() {
        // Points cap, the least of the points available, 500 and maxOrderIntegery: e.g. 800
        // available with maxOrderIntegery 1999 gives 500; 800 with 600 gives 500; 800 with 299
        // gives 299; 300 with 1999 gives 300. Before the first price response maxOrderIntegery is
        // 0, so the cap is 0.
        final int maxUseIntegral;
        //最多使用500积分
        if (integralAvailable > 500 && integralAvailable > maxOrderIntegery)
            maxUseIntegral = Math.min(maxOrderIntegery, 500);
        else if (integralAvailable > 500 && integralAvailable <= maxOrderIntegery)
            maxUseIntegral = 500;
        else if (integralAvailable <= 500 && integralAvailable > maxOrderIntegery)
            maxUseIntegral = maxOrderIntegery;
        else {
            maxUseIntegral = integralAvailable;
        }
        // The input field is built in code and prefilled with the points already in use, or left
        // empty when none are used.
        final EditText et = new EditText(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        et.setPadding(30,60,30,60);
        et.setSingleLine();
        et.setMinHeight(200);
        et.setHintTextColor(ContextCompat.getColor(this,R.color.gray));
        et.setTextSize(13);
        et.setText(useIntegral==0?"":useIntegral+"");

        AlertDialog.Builder builder = new AlertDialog.Builder(SubmitOrderActivity.this)
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputIntegral = "" + et.getText().toString();
                        try {
                            // Non-numeric or empty text falls to 0 in the catch, and negatives
                            // also become 0; then the cap applies. For example, with a cap of 299,
                            // typing 450 stores 299.
                            useIntegral = Integer.parseInt(inputIntegral);
                        } catch (NumberFormatException e) {
                            useIntegral = 0;
                        }
                        if (useIntegral <= 0)
                            useIntegral = 0;
                        if (useIntegral > maxUseIntegral) {
                            useIntegral = maxUseIntegral;
                        }
                        // The new points value goes to the server, whose answer may reset it to 0
                        // if no points deduction results.
                        getOrderMoney();
                    }
                })
                .setNegativeButton("取消",null);
        et.setLayoutParams(params);
        builder.show();

    }

    @OnClick(R.id.coupon_layout)
    void selectCoupon() {
        // Passes the current coupon so the picker can mark it. This screen learns of a new choice
        // only through the CouponEvent handler, not from an activity result.
        Intent intent = new Intent(this, UseCouponActivity.class);
        intent.putExtra("selectCashCouponId",selectCashCouponId);
        startActivity(intent);
    }

    @OnClick(R.id.submit_order)
    void btnSubmitOrder() {
        // Posts the coupon and points values currently held, which the last price response may
        // already have reset.
        submitOrder2Web();
    }

    //计算订单金额
    private void getOrderMoney() {
        // A fresh progress dialog for each call; both response listeners cancel it.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(SubmitOrderActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // The JSON array is built by hand, with ids escaped by JSONObject.quote and quantities
        // sent as quoted strings. Products A (quantity 2) and B (quantity 1) give
        // [{"productId":"A","quantity":"2"},{"productId":"B","quantity":"1"}].
        String productInfo = "[";
        for (int i = 0; i < productList.size(); i++) {
            String pItem = "{" +
                    "\"productId\"" + ":" + JSONObject.quote(productList.get(i).productId) + "," +
                    "\"quantity\"" + ":" + "\"" + productList.get(i).quantity + "\"" +
                    "}";
            // A comma goes before every item except the first, so the array has no leading or
            // trailing comma.
            if (i > 0 && i < productList.size()) {
                productInfo = productInfo + ",";
            }
            productInfo = productInfo + pItem;
        }
        productInfo = productInfo + "]";
        LogUtils.setTag("TAG", productInfo + "--SubmitOrder");
        String url = UrlUtils.apiDomain + "order/order/calculateOrderPrice";

        // Every value is a string. The map and the url go through ParamsUtils.appendParameter to
        // form the POST parameters.
        Map<String,String> requestMap = new HashMap<>();
        requestMap.put("memberId", SharedPreferencesUtils.getMemberId(SubmitOrderActivity.this));
        requestMap.put("canteenId", SharedPreferencesUtils.getCanteenId(SubmitOrderActivity.this));
        // An empty string is sent when no coupon is chosen.
        requestMap.put("cashCouponId", selectCashCouponId);
        requestMap.put("useIntegral", useIntegral+"");
        requestMap.put("productInfo", productInfo);

        CustomJsonObjectRequest postRequest = new CustomJsonObjectRequest(
                Request.Method.POST, url, ParamsUtils.appendParameter(url,requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before parsing, so it goes away even when parsing
                        // throws.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        LogUtils.setTag("TAG", response + "--SubmitOrder");
                        try {
                            Gson gson = new Gson();
                            SubmitOrderBean submitOrderBean = gson.fromJson(response.toString(), SubmitOrderBean.class);
                            // The data fields are read without a null check; any exception,
                            // including a missing data object, ends in the catch and the price
                            // error toast.
                            if (submitOrderBean != null) {
                                //商品小计
                                productTotalMoneyTv.setText("商品小计：" + StrUtils.getTwoDecimal(submitOrderBean.data.productMoney));
                                //回显优惠券金额
                                if (submitOrderBean.data.decuctionMoney > 0) {
                                    couponMoneyTv.setText("" + StrUtils.getTwoDecimal(submitOrderBean.data.decuctionMoney));
                                } else {
                                    // A zero deduction clears the local coupon choice, so later
                                    // price and order requests send no coupon.
                                    selectCashCouponId = "";
                                    couponMoneyTv.setText("");
                                }
                                //最大可用积分：（商品金额 - 优惠券金额）* 100 - 1
                                maxOrderIntegery = (int) ((submitOrderBean.data.productMoney - submitOrderBean.data.decuctionMoney)*100) - 1;
                                //使用积分抵扣金额
                                if (submitOrderBean.data.integralMoney > 0) {
                                    integralMoneyTv.setText("￥ " + StrUtils.getTwoDecimal(submitOrderBean.data.integralMoney));
                                } else {
                                    // With no points deduction the stored points fall back to 0,
                                    // so the next dialog opens empty and the order sends 0.
                                    useIntegral = 0;
                                    integralMoneyTv.setText("");
                                }
                                //订单总计
                                orderTotalMoneyTv.setText("总计：￥ " + StrUtils.getTwoDecimal(submitOrderBean.data.orderMoney));
                                //错误提示
                                if (submitOrderBean.code != 100) {
                                    Toast.makeText(SubmitOrderActivity.this, submitOrderBean.reason, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(SubmitOrderActivity.this, "计算订单价钱错误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--SubmitOrder");
                            Toast.makeText(SubmitOrderActivity.this, "计算订单价钱错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // On a network error the coupon, points and displayed amounts keep their
                        // previous values.
                        Toast.makeText(SubmitOrderActivity.this, "计算订单价钱错误", Toast.LENGTH_SHORT).show();
                        LogUtils.setTag("TAG", error.toString() + "--SubmitOrder");
                    }
                }
        );
        //设置请求的编号
        postRequest.setTag("SubmitOrder");
        // DefaultRetryPolicy takes the timeout in milliseconds, the retry count and a backoff
        // multiplier: one attempt with a 500-second timeout and no retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,1.0f));
        // The "SubmitOrder" tag lets onDestroy cancel this request.
        DeboApp.getHttpQueues().add(postRequest);
    }

    //获取会员积分
    private void getMemberIntegery() {
        // The member id is taken from stored preferences and placed in the query string of a GET
        // request.
        String path = UrlUtils.apiDomain + "member/memberUser/findMemberUserById?id=" + SharedPreferencesUtils.getMemberId(this);
        LogUtils.setTag("TAG", "path=" + path + "--Me");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.setTag("TAG", response.toString() + "onResponse--Me");
                try {
                    Gson gson = new Gson();
                    final LoginBean loginBean = gson.fromJson(response.toString(), LoginBean.class);
                    if (loginBean != null) {
                        // Only a response whose data carries a non-empty id updates the stored
                        // member and the available points; otherwise integralAvailable keeps its
                        // old value.
                        if (loginBean.data != null && !TextUtils.isEmpty(loginBean.data.id)) {
                            SharedPreferencesUtils.saveMember(SubmitOrderActivity.this, loginBean);
                            // The points are read back from preferences after saveMember, not
                            // taken from the bean directly.
                            integralAvailable = SharedPreferencesUtils.getIntegralValue(SubmitOrderActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--Me");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure leaves integralAvailable unchanged, so the points cap stays 0
                        // if the first fetch fails.
                        LogUtils.setTag("TAG", error.toString() + "--Me");
                    }
                });
        // Tagged as this screen's own request: the Me tab's "Me" cancel, run when the tab host
        // stops beneath this screen, does not reach it.
        jsonObjectRequest.setTag("SubmitOrder");
        // Same single-attempt policy as the price request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,1.0f));
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * 提交订单
     * */
    private void submitOrder2Web() {
        // Built the same way as the price dialog and cancelled by both listeners of this request.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(SubmitOrderActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // Unlike the price request, sellingPrice and quantity go out as JSON numbers, while id,
        // name and image are quoted and escaped strings.
        String productInfo = "[";
        for (int i = 0; i < productList.size(); i++) {
            String pItem = "{" +
                    "\"productId\"" + ":" + JSONObject.quote(productList.get(i).productId) + "," +
                    "\"productName\"" + ":" + JSONObject.quote(productList.get(i).productName) + "," +
                    "\"productImage\"" + ":" + JSONObject.quote(productList.get(i).productImage) + "," +
                    "\"sellingPrice\"" + ":" + productList.get(i).sellingPrice + "," +
                    "\"quantity\"" + ":" + productList.get(i).quantity +
                    "}";
            if (i > 0 && i < productList.size()) {
                productInfo = productInfo + ",";
            }
            productInfo = productInfo + pItem;
        }
        productInfo = productInfo + "]";

        // The remark may be empty; in that case an empty string is sent.
        String remark = orderRemarkEd.getText().toString();

        LogUtils.setTag("TAG", productInfo + "--SubmitOrder");
        String url = UrlUtils.apiDomain + "order/order/placeOrder";

        Map<String,String> requestMap = new HashMap<>();
        requestMap.put("memberId", SharedPreferencesUtils.getMemberId(SubmitOrderActivity.this));
        requestMap.put("canteenId", SharedPreferencesUtils.getCanteenId(SubmitOrderActivity.this));
        requestMap.put("cashCouponId", selectCashCouponId);
        requestMap.put("useIntegral", useIntegral+"");
        requestMap.put("remarks", TextUtils.isEmpty(remark)?"":remark);
        requestMap.put("productInfo", productInfo);

        LogUtils.setTag("TAG",url + "/n" + requestMap.toString());

        CustomJsonObjectRequest postRequest = new CustomJsonObjectRequest(
                Request.Method.POST, url, ParamsUtils.appendParameter(url,requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        LogUtils.setTag("TAG", response + "--SubmitOrder");
                        try {
                            Gson gson = new Gson();
                            SubmitOrderBean submitOrderBean = gson.fromJson(response.toString(), SubmitOrderBean.class);
                            if (submitOrderBean != null) {
                                // Code 100 means success and 101 means a phone number must be
                                // bound first; any other code shows the server's reason and keeps
                                // the screen open.
                                if (submitOrderBean.code == 100) {
                                    //删除购物车里面已经购买的产品
                                    if (TextUtils.equals("cart",from)) {
                                        // Only the products of this order are passed for removal
                                        // from the stored cart.
                                        SharedPreferencesUtils.deleteProductByCart(SubmitOrderActivity.this, productList);
                                        //删除成功后发送事件
                                        EventBus.getDefault().post(new CartEvent());
                                    }
                                    Toast.makeText(SubmitOrderActivity.this, "订单提交成功!", Toast.LENGTH_SHORT).show();
                                    //跳转到支付页面
                                    Intent intent = new Intent(SubmitOrderActivity.this, PayActivity.class);
                                    // PayActivity receives the order id, order number and order
                                    // money from the response.
                                    intent.putExtra("orderId",submitOrderBean.data.orderId);
                                    intent.putExtra("orderNo",submitOrderBean.data.orderNo);
                                    intent.putExtra("orderMoney",submitOrderBean.data.orderMoney);
                                    startActivity(intent);
                                    // Finishing removes this screen, so going back from payment
                                    // does not return to the confirmation page.
                                    finish();
                                } else if (submitOrderBean.code == 101) {
                                    // Opens a dialog that offers the phone-binding screen; the
                                    // order is not placed.
                                    bindPhone("必须要先绑定手机号，否则无法购物！");
                                } else {
                                    Toast.makeText(SubmitOrderActivity.this, submitOrderBean.reason, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(SubmitOrderActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--SubmitOrder");
                            Toast.makeText(SubmitOrderActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        Toast.makeText(SubmitOrderActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
                        LogUtils.setTag("TAG", error.toString() + ",error--SubmitOrder");
                        error.printStackTrace();
                    }
                }
        );
        //设置请求的编号
        postRequest.setTag("SubmitOrder");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,1.0f));
        DeboApp.getHttpQueues().add(postRequest);
    }

    /**
     * Runs on the main thread because the recalculation it starts shows a dialog and later updates
     * views. A new coupon triggers a recalculation that keeps the current points.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CouponEvent couponEvent) {
        selectCashCouponId = couponEvent.couponId;
        getOrderMoney();
    }

    /**
     * Cancel only dismisses the dialog. Confirm opens SendCodeActivity in binding mode while this
     * screen stays open, so the user can submit again afterwards.
     */
    private void bindPhone(String dialogMessage) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(SubmitOrderActivity.this)
                .setMessage(dialogMessage)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(SubmitOrderActivity.this, SendCodeActivity.class);
                        intent.putExtra("heaTitle", "绑定手机号码");
                        intent.putExtra("type", "BindingPhone");
                        startActivity(intent);
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        //请求的停止
        DeboApp.getHttpQueues().cancelAll("SubmitOrder");
        // Checked first so that unregister runs only for a subscriber that is actually registered.
        if (EventBus.getDefault().isRegistered(SubmitOrderActivity.this)) {
            EventBus.getDefault().unregister(SubmitOrderActivity.this);
        }
    }
}
