/*
 * Runs the sign-up screen. The user enters a phone number and asks for a code, then submits the
 * code, a password and an optional nickname. Registration is a chain of three POST requests on the
 * app's shared Volley queue: checkCodeAndRegister returns a member id, and
 * saveInitMemberUserPassword and then updateMemberUserInfo use that id. Each step starts only from
 * the previous step's success callback, where the parsed JSON code equals 100. On final success
 * the phone is saved to shared preferences, a RegisterEvent carrying it is posted on EventBus, and
 * the screen closes.
 */
package com.galberex.cn.ui.member;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.bean.CheckCodeBean;
import com.galberex.cn.event.RegisterEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.MD5Util;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title) TextView headTitle;//头部Title
    @BindView(R.id.member_name) EditText memberNameEd;//昵称
    @BindView(R.id.phone) EditText phoneEd;//电话号码
    @BindView(R.id.verification_code) EditText verificationCodeEd;//验证码
    @BindView(R.id.password) EditText passwordEd;//密码
    @BindView(R.id.send_verification_code) TextView sendVerificationCodeTv;//验证码点击按钮

    /**
     * Built once in initViews and shared by the send, check and password steps; the null checks
     * guard any use before initViews has run.
     */
    private ACProgressFlower dialog = null;//加载进度框
    /**
     * Set on every tick and cleared in onFinish; while it is true, taps on the send-code button do
     * nothing, so a new code cannot be requested mid-countdown.
     */
    private boolean runningDownTimer;//倒计时是否在走

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must happen before initViews, which writes to headTitle.
        ButterKnife.bind(this);
        initViews();
    }

    //倒计时
    private CountDownTimer downTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

        // Total is 2 * 60 * 1000 = 120000 ms, ticking every 1000 ms; with 95400 ms left, integer
        // division gives 95 and the label reads "   95 s   ", drawn in gray with the gray outline.
        @Override
        public void onTick(long millisUntilFinished) {
            runningDownTimer = true;
            sendVerificationCodeTv.setBackground(
                    getResources().getDrawable(R.drawable.drawable_btn_line_gray));
            sendVerificationCodeTv.setTextColor(
                    getResources().getColor(R.color.gray_bf));
            sendVerificationCodeTv.setText("   " + millisUntilFinished / 1000 + " s   ");//设置倒计时时间
        }

        // Restores the theme outline, color and the resend label, and clears the flag so the next
        // tap sends a request again.
        @Override
        public void onFinish() {
            runningDownTimer = false;
            sendVerificationCodeTv.setBackground(
                    getResources().getDrawable(R.drawable.drawable_btn_line_theme));
            sendVerificationCodeTv.setTextColor(
                    getResources().getColor(R.color.colorPrimary));
            sendVerificationCodeTv.setText("重新发送");
        }
    };

    private void initViews() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //设置状态栏颜色
                .statusBarDarkFont(true)
                .init();

        headTitle.setText("注册");
        // Clockwise white spinner with a loading label, reused across requests instead of being
        // rebuilt each time.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
    }

    //返回
    @OnClick(R.id.public_head_back) void btnBack(){
        finish();
    }

    //发送验证码
    @OnClick(R.id.send_verification_code) void sendVerificationCode(){
        // Only the phone field is checked here; the code, password and nickname fields are not
        // needed to request a code.
        if (!runningDownTimer) {
            String strPhone = phoneEd.getText().toString();
            if (TextUtils.isEmpty(strPhone)) {
                Toast.makeText(this, "请输入手机号码或密码", Toast.LENGTH_SHORT).show();
            } else {
                // The countdown is not started here but only after the server replies with code
                // 100, so a failed send leaves the button usable at once.
                sendVerificationCode(strPhone);
            }
        }
    }

    //注册
    @OnClick(R.id.btn_register) void registerToWeb(){
        String strPhone = phoneEd.getText().toString();
        String code = verificationCodeEd.getText().toString();
        String password = passwordEd.getText().toString();
        String memberName = memberNameEd.getText().toString();
        // Fields are checked in the order phone, code, password, and only the first empty one is
        // reported; the nickname is optional.
        if (TextUtils.isEmpty(strPhone)){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)){
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)){
            Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(memberName)){
                // A blank nickname falls back to the phone number, e.g. phone 13800000000 with an
                // empty nickname registers the nickname 13800000000.
                memberName = strPhone;
            }
            // Only the MD5Util result of the password moves on through the chain; the typed text
            // stays in this method.
            checkVerificationCode(strPhone, code, MD5Util.getMD5(password), memberName);
        }
    }

    //发送验证码
    private void sendVerificationCode(final String strPhone){
        if (dialog != null){
            dialog.show();
        }
        String url = UrlUtils.apiDomain + "member/memberUser/getVerificationCode";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("phone", strPhone);
        requestMap.put("type", "Register");
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url,
                ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed first so that every outcome below, including a parse exception,
                        // leaves no spinner up.
                        if (dialog != null){
                            dialog.cancel();
                        }
                        LogUtils.setTag("TAG",response + "--Register");
                        try{
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null){
                                // 100 is the success code that every response handler in this
                                // class tests for; any other code shows the server's message
                                // instead.
                                if (baseBean.code == 100){
                                    // Starting here ties the countdown, and the lock it puts on
                                    // the button, to a confirmed send.
                                    downTimer.start();
                                    Toast.makeText(RegisterActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterActivity.this, baseBean.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtils.setTag("TAG",e.toString() + "catch--Register");
                            Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null){
                    dialog.cancel();
                }
                Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG",error.toString() + "--Register");
            }
        });
        // The shared "Register" tag lets onDestroy cancel this request along with the check and
        // password requests.
        request.setTag("Register");
        // Initial timeout of 500000 ms with 0 retries and a backoff multiplier of 1.0, so the
        // request is sent once and waits up to 500 s.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged "Register", so their callbacks are not delivered
        // after the activity is gone; the nickname request uses the tag "Member" and is not
        // covered.
        DeboApp.getHttpQueues().cancelAll("Register");
        // Stops the countdown so onTick and onFinish do not keep updating the button after
        // destroy.
        downTimer.cancel();
    }

    //验证验证码
    private void checkVerificationCode(final String strPhone, final String code, final String password, final String memberName){
        // The isShowing check avoids stacking a second show when this step is entered while the
        // spinner is already up.
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
        String url = UrlUtils.apiDomain + "member/memberUser/checkCodeAndRegister";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("phone", strPhone);
        // Only the phone and code are sent here; the hashed password and the nickname travel in
        // the final parameters to the later steps.
        requestMap.put("code", code);
        LogUtils.setTag("TAG","验证的手机号码==" + strPhone + "--Register");
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,
                url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.setTag("TAG",response + "--Register");
                        try{
                            Gson gson = new Gson();
                            CheckCodeBean checkCodeBean = gson.fromJson(response.toString(), CheckCodeBean.class);
                            if (checkCodeBean != null){
                                // On success the spinner is left open, because setPassword
                                // continues with the same dialog.
                                if (checkCodeBean.code == 100){
                                    // The member id comes from data.id; if data is absent the
                                    // resulting exception lands in the catch below, which closes
                                    // the dialog.
                                    setPassword(checkCodeBean.data.id, strPhone, password, memberName);
                                } else {
                                    if (dialog != null){
                                        dialog.cancel();
                                    }
                                    Toast.makeText(RegisterActivity.this, checkCodeBean.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (dialog != null){
                                    dialog.cancel();
                                }
                                // A null bean, the catch block and the network error all report
                                // the same code-error message.
                                Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if (dialog != null){
                                dialog.cancel();
                            }
                            LogUtils.setTag("TAG",e.toString() + "catch--Register");
                            Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null){
                    dialog.cancel();
                }
                Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG",error.toString() + "--Register");
            }
        });
        request.setTag("Register");
        request.setRetryPolicy(new DefaultRetryPolicy(500000,0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    //设置密码
    private void setPassword(final String memberId, final String strPhone, String password, final String memberName){
        // When reached from checkVerificationCode the dialog is already showing, so this normally
        // does nothing.
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
        String url = UrlUtils.apiDomain + "member/memberUser/saveInitMemberUserPassword";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", memberId);
        // The value is the MD5 hash passed down from registerToWeb, not the typed text.
        requestMap.put("password", password);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,
                url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The shared dialog closes here on every response; the nickname step that
                        // may follow builds its own.
                        if (dialog != null){
                            dialog.cancel();
                        }
                        LogUtils.setTag("TAG",response + "--Register");
                        try{
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null){
                                if (baseBean.code == 100){
                                    // The id, phone and nickname are forwarded unchanged; the
                                    // password is not needed past this point.
                                    updateMemberDetail(memberId, strPhone, memberName);
                                } else {
                                    Toast.makeText(RegisterActivity.this, baseBean.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtils.setTag("TAG",e.toString() + "catch--Register");
                            Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null){
                    dialog.cancel();
                }
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG",error.toString() + "--Register");
            }
        });
        request.setTag("Register");
        request.setRetryPolicy(new DefaultRetryPolicy(500000,0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    //更新昵称
    private void updateMemberDetail(final String memberId, final String strPhone, final String name){
        // This local dialog shadows the shared field, so the cancel calls in this method close
        // only this instance.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        String url = UrlUtils.apiDomain + "member/memberUser/updateMemberUserInfo";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", memberId);
        // The nickname is either the typed name or the phone number from the fallback in
        // registerToWeb.
        requestMap.put("nickname", name);
        LogUtils.setTag("TAG",requestMap.toString());
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,
                url, ParamsUtils.appendParameter(url, requestMap),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.cancel();
                        LogUtils.setTag("TAG",response.toString() + "onResponse--Register");
                        try{
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null){
                                // Only this branch completes registration: it saves the phone,
                                // notifies subscribers and closes the screen, in that order.
                                if (baseBean.code == 100){
                                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                    SharedPreferencesUtils.savePhone(RegisterActivity.this, strPhone);
                                    RegisterEvent registerEvent = new RegisterEvent();
                                    registerEvent.phone = strPhone;
                                    // Posted on the default EventBus; any subscriber registered
                                    // for RegisterEvent receives the new phone number.
                                    EventBus.getDefault().post(registerEvent);
                                    // Finishing here also runs onDestroy, but this request has
                                    // already delivered its response by then.
                                    finish();
                                } else {
                                    Toast.makeText(RegisterActivity.this, baseBean.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            LogUtils.setTag("TAG",e.toString() + "catch--Register");
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG",error.toString() + "catch--Register");
                error.printStackTrace();
            }
        });
        // The "Member" tag keeps this request out of the cancelAll("Register") call in onDestroy.
        request.setTag("Member");
        // 50000 ms timeout with no retries, a tenth of the timeout used by the earlier steps.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }
}
