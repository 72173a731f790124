/*
 * Shows one order fetched by id. initViews binds the views, subscribes to EventBus and posts a
 * detail request carrying the member id and the order id from the launching intent. A reply with
 * code 100 is parsed into orderDetailBean, and its data fills the text views, decides which of the
 * pay, comment and delete buttons show, and feeds the product list adapter. Pay passes fields of
 * that bean to PayActivity, comment passes only orderId, and delete asks for confirmation before
 * posting its own request and closing on success. Each OrderEvent re-runs the fetch, and onDestroy
 * cancels requests tagged "OrderDetail" and unsubscribes.
 */
package com.galberex.cn.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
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
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.OrderDetailBean;
import com.galberex.cn.bean.Product;
import com.galberex.cn.event.OrderEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.product.OrderProductAdapter;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.utils.StrUtils;
import com.galberex.cn.view.ScrollListView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.order_detail_status)
    TextView orderDetailStatusTv;
    @BindView(R.id.order_remarks)
    TextView orderRemarksTv;
    @BindView(R.id.order_product_listview)
    ScrollListView orderProductListview;
    @BindView(R.id.order_total_money)
    TextView orderTotalMoneyTv;
    @BindView(R.id.product_money_tv)
    TextView productMoneyTv;
    @BindView(R.id.integral_money_tv)
    TextView integralMoneyTv;
    @BindView(R.id.coupon_money_tv)
    TextView couponMoneyTv;
    @BindView(R.id.fraction_tv)
    TextView fractionTv;
    @BindView(R.id.comment_tv)
    TextView commentTv;
    @BindView(R.id.pay_type)
    TextView orderPayTypeTv;
    @BindView(R.id.pay_time)
    TextView orderPayTimeTv;
    @BindView(R.id.order_no)
    TextView orderNoTv;
    @BindView(R.id.order_create_time)
    TextView orderCreateTimeTv;
    @BindView(R.id.order_canteen)
    TextView orderCanteenTv;
    @BindView(R.id.btn_comment)
    TextView btnComment;
    @BindView(R.id.btn_pay)
    TextView btnPay;
    @BindView(R.id.btn_delete)
    TextView btnDelete;
    @BindView(R.id.order_detail_bottom_layout)
    RelativeLayout orderDetailBottomLayout;

    /**
     * Read once from the "orderId" intent extra in initViews. It is reused for the fetch, the
     * comment screen, the delete request and every refetch started by Event.
     */
    private String orderId;
    /**
     * Created for the first non-empty product list and reused afterwards, so a refetch updates the
     * same list view instead of setting a new adapter.
     */
    OrderProductAdapter orderProductAdapter;
    ArrayList<Product> productList = new ArrayList<Product>();
    /**
     * Holds the most recent parsed detail reply and is assigned whatever the reply's code is;
     * toPayUI reads its data.
     */
    OrderDetailBean orderDetailBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setContentView(R.layout.activity_order_detail);
        // Binding has to follow setContentView so that the annotated fields can find their views;
        // the generated binding also wires the back view to btnBack.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        // Stays registered until onDestroy, and while registered any OrderEvent posted anywhere
        // triggers a refetch of this order.
        EventBus.getDefault().register(this);//订阅
        headTitle.setText("订单详情");
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // request map unchanged.
        orderId = getIntent().getStringExtra("orderId");
        getOrderDetail(orderId);
        // The three action buttons get plain listeners here. Whether each one is visible is
        // decided later by setOrderUIValue, once the order status is known.
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCommentUI();
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPayUI();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOrder();
            }
        });
    }

    /**
     * Called from the generated binding class through its debouncing listener, not from the
     * listeners set in initViews.
     */
    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    /**
     * 去评论界面
     */
    private void toCommentUI() {
        // Only orderId is passed, so this works even before the detail fetch has returned.
        Intent intent=new Intent(this,CommentActivity.class);
        intent.putExtra("orderId",orderId);
        startActivity(intent);
    }

    /**
     * 去付款界面
     */
    private void toPayUI() {
        Intent intent = new Intent(this, PayActivity.class);
        // These extras read orderDetailBean.data, which a successful fetch fills in.
        intent.putExtra("orderId", orderDetailBean.data.orderId);
        intent.putExtra("orderNo", orderDetailBean.data.orderNo);
        intent.putExtra("orderMoney", orderDetailBean.data.orderMoney);
        startActivity(intent);
    }

    /*
    * 获取订单详情
    * */
    private void getOrderDetail(final String orderId) {
        LogUtils.setTag("TAG", "orderId=" + orderId);

        // A new dialog is built for each call, so every refetch shows its own spinner, and both
        // listeners close it before they handle the reply.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // The "OrderDetail" tag lets onDestroy cancel this request. Volley delivers neither
        // listener for a cancelled request, so no UI update follows the close. The order list's
        // "Order" tag differs, so neither screen's cancel drops the other's requests.
        String orderUrl = UrlUtils.apiDomain + "order/order/findOrderDetaileById";
        Map<String, String> orderRequestMap = new HashMap<String, String>();
        // memberId is read from shared preferences on each call rather than being stored in the
        // activity.
        orderRequestMap.put("memberId", SharedPreferencesUtils.getMemberId(this));
        orderRequestMap.put("orderId", orderId);
        CustomJsonObjectRequest orderRequest = new CustomJsonObjectRequest(Request.Method.POST, orderUrl, ParamsUtils.appendParameter(orderUrl, orderRequestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.cancel();
                }
                LogUtils.setTag("TAG", response + "--Order");
                try {
                    Gson gson = new Gson();
                    orderDetailBean = gson.fromJson(response.toString(), OrderDetailBean.class);
                    if (orderDetailBean != null) {
                        // Only code 100 fills the views. Any other code shows the server's reason
                        // text and leaves the earlier view contents as they were.
                        if (orderDetailBean.code == 100) {
                            setOrderUIValue(orderDetailBean.data);
                        } else {
                            Toast.makeText(OrderDetailActivity.this, orderDetailBean.reason, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OrderDetailActivity.this, "获取订单错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--Order");
                    Toast.makeText(OrderDetailActivity.this, "获取订单错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.cancel();
                }
                // Network errors and timeouts show the same generic message as a parse failure.
                Toast.makeText(OrderDetailActivity.this, "获取订单错误，请稍后再试", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Order");
            }
        });
        orderRequest.setTag("OrderDetail");
        // DefaultRetryPolicy(50000, 0, 1f) means a 50-second timeout with zero retries, so a slow
        // request fails once instead of being sent again; the backoff multiplier has no effect
        // without retries.
        orderRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
        DeboApp.getHttpQueues().add(orderRequest);
    }

    /*
   * 删除订单
   * */
    private void deleteOrder() {
        // The delete request is built only inside the positive button's handler, so choosing 取消
        // sends nothing.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认要刪除訂單嗎？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogUtils.setTag("TAG", "orderId=" + orderId);

                        final ACProgressFlower loadingDialog = new ACProgressFlower.Builder(OrderDetailActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .text("加载中...")
                                .fadeColor(Color.DKGRAY).build();
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        String orderUrl = UrlUtils.apiDomain + "order/order/deleteMoreOrder";
                        Map<String, String> orderRequestMap = new HashMap<String, String>();
                        orderRequestMap.put("memberId", SharedPreferencesUtils.getMemberId(OrderDetailActivity.this));
                        // The parameter key is orderIds, and this screen sends the single current
                        // id as its value.
                        orderRequestMap.put("orderIds", orderId);
                        CustomJsonObjectRequest orderRequest = new CustomJsonObjectRequest(Request.Method.POST, orderUrl, ParamsUtils.appendParameter(orderUrl, orderRequestMap), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                LogUtils.setTag("TAG", response + "--Order");
                                try {
                                    Gson gson = new Gson();
                                    // The delete reply is parsed apart from the loaded detail,
                                    // which the pay button still reads; only code and reason are
                                    // read from it.
                                    OrderDetailBean deleteBean = gson.fromJson(response.toString(), OrderDetailBean.class);
                                    if (deleteBean != null) {
                                        // The server's reason is shown for every parsed reply,
                                        // successful or not. Only code 100 goes on to notify
                                        // subscribers and close the screen; any other code leaves
                                        // it open.
                                        Toast.makeText(OrderDetailActivity.this, deleteBean.reason, Toast.LENGTH_SHORT).show();
                                        if (deleteBean.code == 100) {
                                            // This activity is itself subscribed, and a
                                            // ThreadMode.MAIN post from the main thread runs Event
                                            // at once. That starts a refetch just before finish(),
                                            // which onDestroy then cancels by the "OrderDetail"
                                            // tag; the order list's reload keeps its own tag.
                                            EventBus.getDefault().post(new OrderEvent());
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(OrderDetailActivity.this, "操作错误，请稍等再试！", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.setTag("TAG", e.toString() + "catch--Order");
                                    Toast.makeText(OrderDetailActivity.this, "操作错误，请稍等再试！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                Toast.makeText(OrderDetailActivity.this, "操作错误，请稍等再试！", Toast.LENGTH_SHORT).show();
                                LogUtils.setTag("TAG", error.toString() + "--Order");
                            }
                        });
                        orderRequest.setTag("OrderDetail");
                        orderRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
                        DeboApp.getHttpQueues().add(orderRequest);
                    }
                }).create();
        dialog.show();

    }

    /*
    * 设置订单内容
    * */
    private void setOrderUIValue(OrderDetailBean.OrderDetail orderDetail) {
        // The subtotal is computed locally as the sum of sellingPrice × quantity over the
        // products. For example, 2 × 12.5 plus 1 × 8 gives 33.0, which is passed to
        // StrUtils.getTwoDecimal for display.
        double pMoney = 0;
        for (int i = 0; i < orderDetail.productInfo.size(); i++) {
            pMoney += orderDetail.productInfo.get(i).sellingPrice * orderDetail.productInfo.get(i).quantity;
        }
        // The status text returned here drives button visibility below, so those comparisons
        // depend on the exact strings StrUtils.changeOrderEnum returns.
        String strOrdrStatus = StrUtils.changeOrderEnum(orderDetail.orderStatueEnum, orderDetail.payStatueEnum);

        // The "" + prefix turns a null remark into the text "null", but the next line hides the
        // view for a null or empty remark, so that text is never seen.
        orderRemarksTv.setText("" + orderDetail.remarks);
        orderRemarksTv.setVisibility(TextUtils.isEmpty(orderDetail.remarks) ? View.GONE : View.VISIBLE);
        orderDetailStatusTv.setText(strOrdrStatus);
        productMoneyTv.setText("商品小计：￥ " + StrUtils.getTwoDecimal(pMoney));
        integralMoneyTv.setText("积分抵扣金额：￥ " + StrUtils.getTwoDecimal(orderDetail.integralMoney));
        couponMoneyTv.setText("现金券抵扣金额：￥ " + StrUtils.getTwoDecimal(orderDetail.cashCouponMoney));
        orderTotalMoneyTv.setText("订单金额：￥ " + StrUtils.getTwoDecimal(orderDetail.orderMoney));
        String strPayType = StrUtils.changePayEnum(orderDetail.payTypeEnum);
        // Payment type and payment time are set only when changePayEnum returns a non-empty name.
        // Otherwise both views keep whatever text they already had.
        if (!TextUtils.isEmpty(strPayType)) {
            orderPayTypeTv.setText("付款方式：" + strPayType);
            orderPayTimeTv.setText("付款时间：" + orderDetail.payT);
        }
        String strFraction = "";
        // An empty fraction or "0" displays as blank after 订单评分：, while a value such as "4"
        // becomes "4分".
        if (!TextUtils.isEmpty(orderDetail.fraction) && !orderDetail.fraction.equals("0")) {
            strFraction = orderDetail.fraction + "分";
        }
        fractionTv.setText("订单评分：" + strFraction);
        commentTv.setText("订单评价：" + orderDetail.comment);
        orderNoTv.setText("订单编号：" + orderDetail.orderNo);
        orderCreateTimeTv.setText("创建时间：" + orderDetail.createT);
        orderCanteenTv.setText("订单食堂：" + orderDetail.canteenName);

        if (TextUtils.equals("待付款", strOrdrStatus) || TextUtils.equals("待评论", strOrdrStatus)) {
            orderDetailBottomLayout.setVisibility(View.VISIBLE);
        } else {
            orderDetailBottomLayout.setVisibility(View.GONE);
        }
        // Pay shows only for 待付款, comment only for 待评论, and delete for 待付款 or 已完成. A status
        // matching none of these hides all three buttons.
        btnPay.setVisibility(TextUtils.equals("待付款", strOrdrStatus) ? View.VISIBLE : View.GONE);
        btnComment.setVisibility(TextUtils.equals("待评论", strOrdrStatus) ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(TextUtils.equals("待付款", strOrdrStatus) || TextUtils.equals("已完成", strOrdrStatus) ? View.VISIBLE : View.GONE);
        boolean isBottom = true;
        if (isBottom) {
            orderDetailBottomLayout.setVisibility(View.VISIBLE);
        } else {
            orderDetailBottomLayout.setVisibility(View.GONE);
        }
        // The adapter receives the bean's own list object, so the field and the adapter share that
        // list until the next fetch replaces it.
        productList = orderDetail.productInfo;
        setProductAdapter();
    }

    /*
* 设置商品列表
* */
    private void setProductAdapter() {
        LogUtils.setTag("TAG", "productList.size()=" + productList.size());


        try {
            // An empty product list skips the adapter update, so any existing adapter keeps
            // showing the previous products.
            if (productList != null && productList.size() > 0) {
                if (orderProductAdapter == null) {
                    orderProductAdapter = new OrderProductAdapter(this, getLayoutInflater(), productList);
                    orderProductListview.setAdapter(orderProductAdapter);
                } else {
                    // Later fetches pass the new list to the existing adapter and then notify it,
                    // so the list view keeps the same adapter.
                    orderProductAdapter.setProductList(productList);
                    orderProductAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Order");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that initViews set up for this activity.
        ImmersionBar.with(this).destroy();
        // This cancels every request tagged "OrderDetail" on the shared app queue, including a
        // pending delete. While the screen is only stopped they still answer.
        DeboApp.getHttpQueues().cancelAll("OrderDetail");
        // The check avoids unregistering a subscriber that is not currently registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 更新订单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OrderEvent orderEvent) {
        getOrderDetail(orderId);
    }
}
