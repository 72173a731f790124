/*
 * Payment screen for one order. It reads orderId, orderNo and orderMoney from the Intent, lets the
 * user pick one of three pay types, and posts orderId, memberId and payType to
 * order/order/payOrder. On code 100, a WECHAT payment goes to the WeChat SDK with prepay data
 * parsed from the reply's message XML, and a later successful WxPayEvent closes the screen; other
 * types close at once. Both closing paths post OrderEvent before finish. The activity registers
 * with EventBus in init, and in onDestroy it unregisters and cancels its "Pay" requests.
 */
package com.galberex.cn.ui.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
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
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.event.OrderEvent;
import com.galberex.cn.event.WxPayEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.MD5Util;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.utils.StrUtils;
import com.galberex.cn.utils.WeChatConstants;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 订单支付：选择微信、支付宝或现金，把订单和支付方式提交到服务器
 */
public class PayActivity extends AppCompatActivity {

    //支付方式
    public static final String PAY_WECHAT = "WECHAT";
    /**
     * These strings are sent to the server as payType and also compared with payType to set the
     * selection icons.
     */
    public static final String PAY_ALIPAY = "ALIPAY";
    public static final String PAY_CASH = "CASH";

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.order_no)
    TextView orderNoTv;
    @BindView(R.id.order_total_money)
    TextView orderTotalMoneyTv;
    @BindView(R.id.wechatpay_select)
    ImageView wechatpaySelectIv;
    @BindView(R.id.alipay_select)
    ImageView alipaySelectIv;
    @BindView(R.id.cash_select)
    ImageView cashpaySelectIv;

    /**
     * Set once in init from the Intent extras; orderMoney falls back to 0 when its extra is
     * absent.
     */
    private String orderId;
    private String orderNo;
    private double orderMoney;
    /**
     * 选中的支付方式，空表示还没有选择
     */
    private String payType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Must run before init, which writes into the bound views.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // White status bar with dark icons, so the icons stay visible.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        headTitle.setText("订单支付");

        //微信支付结果由WXPayEntryActivity通过WxPayEvent通知
        EventBus.getDefault().register(this);

        // SubmitOrderActivity and OrderDetailActivity put these three extras.
        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        orderMoney = getIntent().getDoubleExtra("orderMoney", 0);

        orderNoTv.setText("订单编号：" + orderNo);
        orderTotalMoneyTv.setText("订单金额：￥ " + StrUtils.getTwoDecimal(orderMoney));

        // payType is still empty here, so every option shows as unselected.
        setPayTypeUI();
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @OnClick(R.id.wechatpay_layout)
    void wechatPayClick() {
        // Picking a type only updates the icons; nothing is sent until pay_order is tapped.
        payType = PAY_WECHAT;
        setPayTypeUI();
    }

    @OnClick(R.id.alipay_layout)
    void aliPayClick() {
        payType = PAY_ALIPAY;
        setPayTypeUI();
    }

    @OnClick(R.id.cash_layout)
    void cashPayClick() {
        payType = PAY_CASH;
        setPayTypeUI();
    }

    @OnClick(R.id.pay_order)
    void btnSubmitOrder() {
        // Empty string is the unselected state, so submission waits until one of the three types
        // is set.
        if (TextUtils.isEmpty(payType)) {
            Toast.makeText(PayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        payOrder2Web();
    }

    /**
     * 选中的支付方式显示select_p，其余显示select_n2
     */
    private void setPayTypeUI() {
        // Exactly one icon shows select_p when payType is one of the constants; none does while it
        // is empty.
        wechatpaySelectIv.setImageResource(PAY_WECHAT.equals(payType) ? R.drawable.select_p : R.drawable.select_n2);
        alipaySelectIv.setImageResource(PAY_ALIPAY.equals(payType) ? R.drawable.select_p : R.drawable.select_n2);
        cashpaySelectIv.setImageResource(PAY_CASH.equals(payType) ? R.drawable.select_p : R.drawable.select_n2);
    }

    /**
     * 支付订单
     */
    private void payOrder2Web() {
        // Each tap builds a new dialog, and both callbacks cancel it.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(PayActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // The request keeps the pay type it was sent with, even if another one is picked meanwhile.
        final String sendPayType = payType;
        String url = UrlUtils.apiDomain + "order/order/payOrder";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("orderId", orderId);
        requestMap.put("memberId", SharedPreferencesUtils.getMemberId(PayActivity.this));
        requestMap.put("payType", sendPayType);
        LogUtils.setTag("TAG", url + "/n" + requestMap.toString());

        // The body is urlencoded by ParamsUtils, so values containing & or = are escaped.
        CustomJsonObjectRequest postRequest = new CustomJsonObjectRequest(
                Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        LogUtils.setTag("TAG", response + "--Pay");
                        try {
                            Gson gson = new Gson();
                            // Parsed as BaseBean because only code and message are read; data is
                            // not used here.
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null) {
                                // 100 is the success code; any other code shows the server's
                                // message as a toast.
                                if (baseBean.code == 100) {
                                    // On success, any type other than WECHAT takes the else branch
                                    // and closes the page right away.
                                    if (PAY_WECHAT.equals(sendPayType)) {
                                        //微信预支付信息在message里面（XML）
                                        toWeChatPay(baseBean.message);
                                    } else {
                                        //现金支付：到食堂付款，订单等待领取
                                        Toast.makeText(PayActivity.this, "支付成功，请到食堂领取", Toast.LENGTH_SHORT).show();
                                        paySuccess();
                                    }
                                } else {
                                    Toast.makeText(PayActivity.this, baseBean.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Pay");
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // Network or server errors from Volley show the same failure toast.
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        LogUtils.setTag("TAG", error.toString() + "--Pay");
                    }
                }
        );
        //设置请求的编号
        postRequest.setTag("Pay");
        // Timeout of 500000 ms with retries turned off, so each tap sends the pay call once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        // The tag "Pay" lets onDestroy cancel this request through the shared queue.
        DeboApp.getHttpQueues().add(postRequest);
    }

    /**
     * 调起微信支付
     */
    private void toWeChatPay(String xml) {
        // Example: a message containing <prepay_id><![CDATA[wx42]]></prepay_id> gives prepayId
        // wx42.
        String prepayId = getXmlValue(xml, "prepay_id");
        String nonceStr = getXmlValue(xml, "nonce_str");
        // A missing prepay_id stops here before the SDK is touched; nonceStr may still come back
        // empty.
        if (TextUtils.isEmpty(prepayId)) {
            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatConstants.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(PayActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Registers the app id with the SDK before sendReq.
        api.registerApp(WeChatConstants.WX_APP_ID);

        PayReq req = new PayReq();
        req.appId = WeChatConstants.WX_APP_ID;
        req.partnerId = WeChatConstants.WX_PARTNERID;
        req.prepayId = prepayId;
        // The fixed package value used by WeChat app payments.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        //签名：参数按名字排序，k=v用&连接，最后加上&key=商户密钥，MD5后转大写
        TreeMap<String, String> signMap = new TreeMap<>();
        // TreeMap orders the keys appid, noncestr, package, partnerid, prepayid, timestamp, so the
        // string reads
        // appid=..&noncestr=..&package=Sign=WXPay&partnerid=..&prepayid=..&timestamp=..&key=..;
        // each pair ends in &, so key follows directly.
        signMap.put("appid", req.appId);
        signMap.put("partnerid", req.partnerId);
        signMap.put("prepayid", req.prepayId);
        signMap.put("package", req.packageValue);
        signMap.put("noncestr", req.nonceStr);
        signMap.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("key=").append(WeChatConstants.WX_PRIVATE_KEY);
        // Uppercased MD5 digest; the signed values are the same ones set on req, so changing a
        // field means changing both places.
        req.sign = MD5Util.getMD5(sb.toString()).toUpperCase();

        // Returns right away; the page stays open until a success event arrives.
        api.sendReq(req);
    }

    /**
     * 取微信XML里某个节点的值（可带CDATA）
     */
    private String getXmlValue(String xml, String tag) {
        // Null or empty XML gives an empty string, which toWeChatPay treats as a failure for
        // prepay_id.
        if (TextUtils.isEmpty(xml)) {
            return "";
        }
        // Lazy group between optional CDATA markers, so <nonce_str>abc</nonce_str> gives abc;
        // DOTALL lets a value span lines. tag is placed into the pattern unquoted, so it must
        // contain no regex symbols.
        Matcher matcher = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + tag + ">", Pattern.DOTALL).matcher(xml);
        // Only the first match is used.
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * 支付完成：刷新订单界面并关闭
     */
    private void paySuccess() {
        // Both success paths come through here, so OrderEvent subscribers hear of every successful
        // payment.
        EventBus.getDefault().post(new OrderEvent());
        finish();
    }

    /**
     * 微信支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WxPayEvent wxPayEvent) {
        // A failed or cancelled WeChat payment is ignored, leaving the page open for another try.
        if (wxPayEvent.isSuccess) {
            Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            paySuccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in init.
        ImmersionBar.with(this).destroy();
        //请求的停止
        DeboApp.getHttpQueues().cancelAll("Pay");
        // Unregistering stops WxPayEvent delivery to a destroyed activity; the cancelAll above
        // stops Volley from calling back into it too.
        if (EventBus.getDefault().isRegistered(PayActivity.this)) {
            EventBus.getDefault().unregister(PayActivity.this);
        }
    }
}
