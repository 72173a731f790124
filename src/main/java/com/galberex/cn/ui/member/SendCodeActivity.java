/*
 * Lets a user enter a phone number, request a verification code, and submit that code either to
 * recover a password or to bind the phone to the logged-in member, depending on the "type" extra
 * the activity is started with. The send button posts getVerificationCode, and a response with
 * code 100 starts a two-minute countdown during which the runningDownTimer flag makes further taps
 * do nothing. The confirm button posts the phone and code to one of two endpoints. On success it
 * either opens PasswordActivity with the member id, phone and code, or finishes. Both requests
 * share one progress dialog and one queue tag, which onDestroy uses to cancel them along with the
 * timer.
 */
package com.galberex.cn.ui.member;

import android.content.Intent;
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
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendCodeActivity extends AppCompatActivity {
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.phone)
    EditText phoneEd;
    @BindView(R.id.verification_code)
    EditText verificationCodeEd;
    @BindView(R.id.send_verification_code)
    TextView sendVerificationCodeTv;
    /**
     * Set by every countdown tick and cleared in onFinish; while it is true, taps on the send
     * button are ignored.
     */
    private boolean runningDownTimer;
    /**
     * Shared by both requests: each shows it before posting, and every listener branch cancels it.
     */
    private ACProgressFlower dialog = null;
    /**
     * Replaced in init by the "type" extra, so this default lasts only until onCreate runs. If the
     * extra is absent, type becomes null, and checkVerificationCode treats null as not password
     * retrieval.
     */
    String type = "RetrievePassword";
    // Disables the resend button for two minutes after a code has been sent
    private CountDownTimer downTimer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer calls onTick as soon as start() is called, so the button locks the
            // moment a success response starts the timer.
            runningDownTimer = true;
            sendVerificationCodeTv.setBackground(getResources().getDrawable(R.drawable.drawable_btn_line_gray));
            sendVerificationCodeTv.setTextColor(getResources().getColor(R.color.gray_bf));
            // Integer division truncates, so 45,700 ms left shows as 45 s. The spaces pad the
            // button text.
            sendVerificationCodeTv.setText("   " + millisUntilFinished / 1000 + " s   ");
        }

        @Override
        public void onFinish() {
            // Re-enables sending and restores the theme-colored button, now labelled for a resend.
            runningDownTimer = false;
            sendVerificationCodeTv.setBackground(getResources().getDrawable(R.drawable.drawable_btn_line_theme));
            sendVerificationCodeTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            sendVerificationCodeTv.setText("重新发送");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_code);
        // Binding must follow setContentView so the annotated views exist, and must come before
        // init, which writes to headTitle.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        // The extra key is read as "heaTitle", so callers must use exactly that spelling.
        headTitle.setText(getIntent().getStringExtra("heaTitle"));
        type = getIntent().getStringExtra("type");
        dialog = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).text("加载中...").fadeColor(Color.DKGRAY).build();
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @OnClick(R.id.send_verification_code)
    void sendVerificationCode() {
        // Taps during the countdown are dropped without any feedback.
        if (!runningDownTimer) {
            String strPhone = phoneEd.getText().toString();
            if (TextUtils.isEmpty(strPhone)) {
                Toast.makeText(this, "请输入手机号码或密码", Toast.LENGTH_SHORT).show();
            } else {

                // Only an empty field is rejected here; the number's format is not checked before
                // it is sent.
                sendVerificationCode(strPhone);
            }
        }
    }

    @OnClick(R.id.btn_sure)
    void SendCodeToWeb() {
        final String strPhone = phoneEd.getText().toString();
        final String code = verificationCodeEd.getText().toString();
        // The checks run in order, so an empty phone is reported before an empty code. Both must
        // be non-empty to reach the server.
        if (TextUtils.isEmpty(strPhone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            checkVerificationCode(strPhone, code);
        }
    }

    private void sendVerificationCode(final String strPhone) {

        if (dialog != null)
            dialog.show();
        String url = UrlUtils.apiDomain + "member/memberUser/getVerificationCode";

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("phone", strPhone);
        // type is null here when the starting intent had no "type" extra.
        requestMap.put("type", type);

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.cancel();
                }
                LogUtils.setTag("TAG", response + "--SendCode");
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                    if (baseBean != null) {
                        // Only code 100 counts as sent. Any other code shows the server's reason
                        // text and leaves the countdown stopped, so the user can retry at once.
                        if (baseBean.code == 100) {
                            downTimer.start();
                            Toast.makeText(SendCodeActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SendCodeActivity.this, baseBean.reason, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SendCodeActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A body that Gson cannot parse lands here and is reported the same way as a
                    // network failure.
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--SendCode");
                    Toast.makeText(SendCodeActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.cancel();
                }
                Toast.makeText(SendCodeActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();

                LogUtils.setTag("TAG", error.toString() + "--SendCode");
            }
        });
        // Both requests share this tag, so cancelAll in onDestroy drops whichever one is in flight.
        request.setTag("SendCode");
        // Zero retries with a 500,000 ms timeout: the request is tried once and may wait about
        // eight minutes before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver responses for cancelled requests, so no listener runs against a
        // destroyed activity; nor does the countdown tick on.
        DeboApp.getHttpQueues().cancelAll("SendCode");
        downTimer.cancel();
    }

    private void checkVerificationCode(final String strPhone, final String code) {
        if (dialog != null) {
            // Shows the dialog only if it is not already visible, so it is never shown twice.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        // This is the password-retrieval endpoint; the block below replaces it for every other
        // type.
        String url = UrlUtils.apiDomain + "member/memberUser/checkCodeAndRegister";

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("phone", strPhone);
        requestMap.put("code", code);
        // Any type other than password retrieval binds the phone to the logged-in member
        if (!TextUtils.equals("RetrievePassword", type)) {
            // The member id comes from shared preferences, so binding depends on a stored login.
            requestMap.put("id", SharedPreferencesUtils.getMemberId(this));
            url = UrlUtils.apiDomain + "member/memberUser/bindingPhone";
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.cancel();
                }
                LogUtils.setTag("TAG", response + "--SendCode");
                try {
                    Gson gson = new Gson();
                    CheckCodeBean checkCodeBean = gson.fromJson(response.toString(), CheckCodeBean.class);
                    if (checkCodeBean != null) {
                        if (checkCodeBean.code == 100) {

                            // Repeats the type test that chose the URL, so the response is handled
                            // by the same flow the request was sent for.
                            if (!TextUtils.equals("RetrievePassword", type)) {
                                Toast.makeText(SendCodeActivity.this, "手机号码绑定成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Intent intent = new Intent(SendCodeActivity.this, PasswordActivity.class);
                                // data.id identifies the member whose password will be reset. If
                                // data is null, the NullPointerException falls to the catch below
                                // and shows the generic code error.
                                intent.putExtra("memberId", checkCodeBean.data.id);
                                intent.putExtra("headTitle", "重置密码");
                                intent.putExtra("phone", strPhone);
                                // Phone and code are passed to PasswordActivity along with the id
                                // and the title extra "headTitle".
                                intent.putExtra("code", code);
                                startActivity(intent);
                                // Finishing removes this screen, so pressing back in
                                // PasswordActivity does not return here.
                                finish();
                            }
                        } else {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            Toast.makeText(SendCodeActivity.this, checkCodeBean.reason, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        Toast.makeText(SendCodeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    LogUtils.setTag("TAG", e.toString() + "catch--Register");
                    Toast.makeText(SendCodeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.cancel();
                }
                Toast.makeText(SendCodeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--SendCode");
            }
        });
        request.setTag("SendCode");
        // One attempt, with a 50,000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);

    }
}
