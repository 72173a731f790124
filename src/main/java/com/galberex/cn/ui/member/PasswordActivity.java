/*
 * Lets a member set, change or reset a password, and picks the mode from the "memberId" intent
 * extra. init reads the extras once and fixes memberId, hasPassword and which fields are visible.
 * sure then reads those fields to check the input and call one of three request methods. Each
 * request method shows a progress dialog, hashes the password with MD5Util, posts a form to its
 * own member endpoint through the app-wide Volley queue tagged "Password", and closes the screen
 * when the reply's code is 100; onDestroy cancels every request that carries that tag.
 */
package com.galberex.cn.ui.member;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class PasswordActivity extends AppCompatActivity {
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.old_password_layout)
    LinearLayout oldPasswordLayout;
    @BindView(R.id.old_password)
    EditText oldPasswordEd;
    @BindView(R.id.new_password)
    EditText newPasswordEd;

    /**
     * memberId starts as the raw extra and, in security-center mode, is replaced by the stored id;
     * phone and code are only assigned outside that mode and stay null otherwise.
     */
    String memberId, phone, code;
    /**
     * Both are set once in init and decide which branch sure takes; hasPassword stays false unless
     * fromSecurityCenter is true.
     */
    boolean hasPassword, fromSecurityCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Binding must come after setContentView because it looks the annotated views up in the
        // inflated layout; init needs headTitle and oldPasswordLayout already assigned.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        init();
    }

    private void init() {
        // The same extra carries either the marker "SecurityCenter" or a member id;
        // TextUtils.equals returns false for a missing (null) extra, which leads to the reset
        // branch.
        memberId = getIntent().getStringExtra("memberId");
        // Opened from the security center: change or set the logged-in member's password
        fromSecurityCenter = TextUtils.equals("SecurityCenter", memberId);
        if (fromSecurityCenter) {
            // The marker is swapped for the logged-in member's stored id, so the requests send a
            // real id rather than the marker.
            memberId = SharedPreferencesUtils.getMemberId(this);
            hasPassword = SharedPreferencesUtils.hasPassword(this);
            // A stored password means a change, so the old-password row is shown; without one the
            // screen initializes a password and hides that row.
            if (hasPassword) {
                headTitle.setText("修改密碼");
                oldPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                headTitle.setText("初始化密碼");
                oldPasswordLayout.setVisibility(View.GONE);
            }
        } else {
            // Reset mode takes phone, code and the title text from the caller, while memberId
            // keeps whatever the extra held.
            phone = getIntent().getStringExtra("phone");
            code = getIntent().getStringExtra("code");
            headTitle.setText(getIntent().getStringExtra("headTitle"));
            oldPasswordLayout.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @OnClick(R.id.btn_sure)
    void sure() {
        // Input is sent as typed: only emptiness is checked, with no trimming or length rule.
        String strNewPassword = newPasswordEd.getText().toString();
        if (fromSecurityCenter) {
            if (hasPassword) {
                String strOldPassword = oldPasswordEd.getText().toString();
                // A change needs both fields; if either is empty the same prompt toast appears and
                // no request is made.
                if (!TextUtils.isEmpty(strOldPassword)
                        && !TextUtils.isEmpty(strNewPassword)) {
                    changePassword(memberId, strOldPassword, strNewPassword);
                } else {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (TextUtils.isEmpty(strNewPassword)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    initPassword(memberId, strNewPassword);
                }
            }
        } else {
            if (TextUtils.isEmpty(strNewPassword)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                // phone and code are passed on unchecked, so they are null if the caller did not
                // supply them.
                resetPassword(memberId, strNewPassword, phone, code);
            }
        }

    }

    private void changePassword(String memberId, String oldPassword, String newPassword) {
        // Each call builds its own dialog, and the listeners below capture it so the matching
        // dialog is cancelled on reply or on error.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        String url = UrlUtils.apiDomain + "member/memberUser/updateMemberUserPassword";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", memberId);
        // Both old and new passwords go out as MD5 digests rather than plain text; the key names
        // are part of the request contract with this endpoint.
        requestMap.put("oldPssword", com.galberex.cn.utils.MD5Util.getMD5(oldPassword));
        requestMap.put("newPassword", com.galberex.cn.utils.MD5Util.getMD5(newPassword));
        // ParamsUtils.appendParameter builds the request body from the URL and map; Volley
        // delivers both callbacks on the main thread, so they may show toasts and finish the
        // activity.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url,
                ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog != null)
                            dialog.cancel();
                        LogUtils.setTag("TAG", response + "--Password");
                        try {
                            Gson gson = new Gson();
                            // The reply is turned back into a string and parsed into BaseBean; a
                            // parse failure falls into the catch and shows the generic failure
                            // toast.
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null) {
                                // 100 is the success code: a reply with code 100 shows the success
                                // toast and finishes, returning to the previous screen, while any
                                // other code shows the server's reason text and leaves the form
                                // open for another try.
                                if (baseBean.code == 100) {
                                    Toast.makeText(PasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(PasswordActivity.this, baseBean.reason, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Password");
                            Toast.makeText(PasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts arrive here; the dialog is cancelled first so it
                // does not outlive the request.
                if (dialog != null)
                    dialog.cancel();
                Toast.makeText(PasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Password");
            }
        }
        );

        // The tag ties this request to the cancelAll in onDestroy.
        request.setTag("Password");
        // A 500000 ms initial timeout with 0 retries means one attempt that may wait about 500
        // seconds before failing; the backoff multiplier has no effect when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(request);
    }

    private void initPassword(String memberId, String strNewPassword) {
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        // Initialize mode sends only the id and the new password's digest, with no old password.
        String url = UrlUtils.apiDomain + "member/memberUser/saveInitMemberUserPassword";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", memberId);
        requestMap.put("password", com.galberex.cn.utils.MD5Util.getMD5(strNewPassword));
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url,
                ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog != null)
                            dialog.cancel();
                        LogUtils.setTag("TAG", response + "--Password");
                        try {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null) {
                                // Same success rule as a change, but the toasts use the generic
                                // success and failure wording.
                                if (baseBean.code == 100) {
                                    Toast.makeText(PasswordActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(PasswordActivity.this, baseBean.reason, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PasswordActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Password");
                            Toast.makeText(PasswordActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null)
                    dialog.cancel();
                Toast.makeText(PasswordActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Password");
            }
        }
        );

        request.setTag("Password");
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(request);
    }

    private void resetPassword(String memberId, String strNewPassword, String phone, String code) {
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        // Reset mode sends the new digest together with the phone and code from the caller, plus
        // whatever id the extra held.
        String url = UrlUtils.apiDomain + "member/memberUser/findMemberUserPassword";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", memberId);
        requestMap.put("password", com.galberex.cn.utils.MD5Util.getMD5(strNewPassword));
        requestMap.put("code", code);
        requestMap.put("phone", phone);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url,
                ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog != null)
                            dialog.cancel();
                        LogUtils.setTag("TAG", response + "--Password");
                        try {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            if (baseBean != null) {
                                // Success again means code 100, after which the screen closes; any
                                // other code keeps it open with the server's reason.
                                if (baseBean.code == 100) {
                                    Toast.makeText(PasswordActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(PasswordActivity.this, baseBean.reason, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PasswordActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Password");
                            Toast.makeText(PasswordActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null)
                    dialog.cancel();
                Toast.makeText(PasswordActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Password");
            }
        }
        );

        // The shared "Password" tag lets onDestroy cancel this request along with the other two
        // kinds.
        request.setTag("Password");
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering responses for requests still in flight,
        // so no listener touches this activity after it is destroyed; one call covers all three
        // request types.
        DeboApp.getHttpQueues().cancelAll("Password");
    }
}
