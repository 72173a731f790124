/*
 * Collects a star rating and a written review for one order and posts them to the server. onCreate
 * inflates the layout, binds the views, and reads the order number from the "orderId" intent
 * extra. The submit click then checks the input and, if it passes, shows a progress dialog and
 * sends a POST on the app-wide Volley queue under the tag "Comment". A server code of 100 shows a
 * toast, posts an OrderEvent on the default EventBus and closes the screen. Any other outcome
 * shows a toast and keeps the screen open so the user can try again, and onDestroy cancels
 * requests still in flight.
 */
package com.galberex.cn.ui.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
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
import com.cb.ratingbar.CBRatingBar;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.event.OrderEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/*
订单评价
 */
public class CommentActivity extends AppCompatActivity {

    //标题栏
    @BindView(R.id.public_head_title)
    TextView headTitle;
    //评分控件
    @BindView(R.id.cb_ratingbar)
    CBRatingBar cBRatingBar;
    //评论
    @BindView(R.id.comment_text_edit)
    EditText commentTextEdit;

    //订单号
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because bind looks up the annotated
        // views by id in it. init runs after bind because it writes to headTitle.
        setContentView(R.layout.activity_comment);
        //黄油刀注入
        ButterKnife.bind(this);
        init();
    }

    //初始化入口
    private void init() {
        //统一设置状态栏颜色和字体颜色
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // getStringExtra gives null when the extra is absent; send2Web treats null and empty alike
        // and just closes the screen.
        orderId = getIntent().getStringExtra("orderId");//订单号

        //设置标题
        headTitle.setText("订单评价");
    }

    //返回键
    @OnClick(R.id.public_head_back)
    void btnBack() {
        this.finish();
    }

    //发表
    @OnClick(R.id.submit_comment)
    void send() {
        send2Web();
    }

    //发表评价到服务器
    private void send2Web() {
        // With no order number there is nothing to rate, so the screen closes without a request or
        // a message.
        if (TextUtils.isEmpty(orderId)){
            this.finish();
        }else {
            //打分
            int ratingStar = cBRatingBar.getTouchCount();
            LogUtils.setTag("TAG","评分="+ratingStar);
            //评论
            String commentValue = commentTextEdit.getText().toString();

            // The checks run in order, so with no stars and an empty review only the rating prompt
            // appears.
            if (ratingStar<=0){
                Toast.makeText(this, "请给订单打分", Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(commentValue)){
                Toast.makeText(this, "请填写订单评论", Toast.LENGTH_SHORT).show();
            }else {
                //显示加载提示框
                final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .text("加载中...")
                        .fadeColor(Color.DKGRAY)
                        .build();
                // The dialog is a final local so both listeners below can close it whatever the
                // outcome.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }

                //提交到网络
                String url = UrlUtils.apiDomain + "order/order/saveOrderComment";

                // 请求参数信息
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("orderId", orderId);
                requestMap.put("memberId", SharedPreferencesUtils.getMemberId(this));
                // The star count goes out as a decimal string, so 4 stars becomes "4".
                requestMap.put("fraction", ratingStar+"");
                requestMap.put("comment", commentValue);

                //网络请求
                CustomJsonObjectRequest stringJsonObjectRequest = new CustomJsonObjectRequest(
                        Request.Method.POST,
                        url,
                        ParamsUtils.appendParameter(url, requestMap),//参数
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                //取消加载框
                                if (dialog != null) {
                                    // The dialog is closed before parsing, so it also goes away
                                    // when parsing throws.
                                    dialog.cancel();
                                }
                                LogUtils.setTag("TAG", response + "--Order");
                                try {
                                    Gson gson = new Gson();
                                    //解析返回结果
                                    BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                                    if (baseBean != null) {
                                        // Only code 100 counts as success; any other code shows
                                        // the server's own message text and leaves the review in
                                        // place.
                                        if (baseBean.code == 100) {//处理成功
                                            //提示成功
                                            Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                                            //发送订单事件
                                            EventBus.getDefault().post(new OrderEvent());
                                            CommentActivity.this.finish();
                                        } else {//返回基本信息
                                            Toast.makeText(CommentActivity.this, baseBean.message, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(CommentActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // Any exception from parsing or from the branches above lands
                                    // here and shows the generic network message; the screen stays
                                    // open.
                                    e.printStackTrace();
                                    LogUtils.setTag("TAG", e.toString() + "catch--Order");
                                    Toast.makeText(CommentActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                //取消加载框
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                // Timeouts and HTTP failures end here, also with the dialog closed
                                // and the screen left open for another try.
                                Toast.makeText(CommentActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                LogUtils.setTag("TAG", error.toString() + "--Order");
                            }
                        }
                );

                //设置TAG，便于取消请求
                stringJsonObjectRequest.setTag("Comment");

                //设置重试策略
                stringJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        1000 * 500, //设置超时时间500s
                        0, //不重试
                        1.0f));//退避倍数

                // The request runs on the app-wide queue, so it is tied to the "Comment" tag rather
                // than to this activity. The order screens' reloads on OrderEvent use other tags,
                // so this screen's cancel leaves them alone.
                DeboApp.getHttpQueues().add(stringJsonObjectRequest);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the status-bar setup that init made for this activity.
        ImmersionBar.with(this).destroy();
        // Closing the screen cancels every request carrying the "Comment" tag in the shared
        // queue. A cancelled Volley request calls neither listener below.
        //取消请求
        DeboApp.getHttpQueues().cancelAll("Comment");
    }
}
