/*
 * Shows the member's account-security screen. It reads a password flag, the saved phone number and
 * WeChat/QQ bound flags from SharedPreferencesUtils to set the password row title, a masked phone
 * number and bound or unbound icons. Tapping a row opens the password or phone-binding screen, or
 * starts WeChat or QQ authorization. The QQ path runs in order: login, a user-info fetch, then a
 * POST of openid, nickname and avatar URL to a bind endpoint or a third-party-login endpoint. A
 * successful reply is saved and posted as a LoginEvent, and the activity, subscribed on EventBus
 * from init until onDestroy, finishes when any LoginEvent arrives.
 */
package com.galberex.cn.ui.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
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
import com.galberex.cn.bean.LoginBean;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

// 安全中心
public class SecurityCenterActivity extends AppCompatActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate, so nothing may read them before that
     * call.
     */
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.change_password_title)
    TextView changePasswordTitleTv;
    @BindView(R.id.bind_phone_tv)
    TextView memberPhoneTv;//手机号码
    @BindView(R.id.bind_phone)
    ImageView memberPhoneIv;//手机号码icon
    @BindView(R.id.bind_wechat)
    ImageView bindWechatIv;
    @BindView(R.id.bind_qq)
    ImageView bindQQIv;

    /**
     * Progress dialog built in init and cancelled in both network callbacks of the QQ request.
     */
    ACProgressFlower dialog;
    /**
     * Holds the masked number after init; bindPhone tests only whether it is empty, so masking
     * does not affect that check.
     */
    String sPhone;
    /**
     * Created anew on each QQ tap; BaseUiListener reads it to store the token and build the
     * UserInfo request.
     */
    private Tencent mTencent;
    private BaseUiListener mUiListener;
    private String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Kept in a field so the user-info request object stays referenced while its callback is
     * pending.
     */
    private UserInfo muserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);
        // Must run before init, which reads and changes the bound views.
        ButterKnife.bind(this);

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true).init();    //状态栏字体是深色

        headTitle.setText("账户安全");
        init();
    }

    private void init() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        // Registration is paired with the guarded unregister in onDestroy; without that unregister
        // the bus would keep a reference to a destroyed activity.
        EventBus.getDefault().register(this);

        // The title depends only on whether a password is stored: change it if one exists,
        // otherwise set it up.
        if (SharedPreferencesUtils.hasPassword(this)) {
            changePasswordTitleTv.setText("修改密碼");
        } else {
            changePasswordTitleTv.setText("初始化密碼");
        }
        sPhone = SharedPreferencesUtils.getMemberPhone(this);
        // With a stored number the text view replaces the "bind" icon; with none the icon shows
        // and the text is blanked.
        if (!TextUtils.isEmpty(sPhone)) {
            memberPhoneIv.setVisibility(View.GONE);
            memberPhoneTv.setVisibility(View.VISIBLE);
            // Only numbers longer than 8 characters are masked, keeping the first 3 and last 4;
            // for example "12345678901" becomes "123****8901". Shorter values are shown as stored.
            if (sPhone.length() > 8)
                sPhone = sPhone.substring(0, 3) + "****" + sPhone.substring(sPhone.length() - 4);
            memberPhoneTv.setText(sPhone);
            memberPhoneTv.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            memberPhoneTv.setVisibility(View.GONE);
            memberPhoneIv.setVisibility(View.VISIBLE);
            memberPhoneTv.setText("");
        }

        // Icons reflect only the stored flags and are not refreshed after a bind unless the screen
        // is recreated.
        if (SharedPreferencesUtils.getWeChat(this)) {
            bindWechatIv.setImageResource(R.drawable.bind);
        } else {
            bindWechatIv.setImageResource(R.drawable.bind_no);
        }
        if (SharedPreferencesUtils.getQQ(this)) {
            bindQQIv.setImageResource(R.drawable.bind);
        } else {
            bindQQIv.setImageResource(R.drawable.bind_no);
        }
    }

    // 返回
    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    // 修改密码
    @OnClick(R.id.change_password)
    void changePassword() {
        Intent intent = new Intent(SecurityCenterActivity.this, PasswordActivity.class);
        intent.putExtra("memberId", "SecurityCenter");
        intent.putExtra("headTitle", "");
        startActivity(intent);
    }

    // 绑定手机
    @OnClick(R.id.bind_phone_layout)
    void bindPhone() {
        // A tap does nothing once a number is stored; the phone row cannot be rebound from here.
        if (TextUtils.isEmpty(sPhone)) {
            Intent intent = new Intent(SecurityCenterActivity.this, SendCodeActivity.class);
            intent.putExtra("heaTitle", "绑定手机号码");
            intent.putExtra("type", "BindingPhone");
            startActivity(intent);
        }
    }

    // 绑定微信
    @OnClick(R.id.bind_wechat_layout)
    void bindWeChat() {
        // Only starts authorization when not yet bound. The request is handed to the WeChat app,
        // and this class handles no reply from it.
        if (!SharedPreferencesUtils.getWeChat(this)) {
            IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            mApi.registerApp("YOUR_WECHAT_APP_ID");
            if (mApi != null && mApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test_neng";
                mApi.sendReq(req);
            } else {
                Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 绑定QQ
    @OnClick(R.id.bind_qq_layout)
    void bindQQ() {
        // Only starts QQ login when not yet bound; the result arrives through BaseUiListener.
        if (!SharedPreferencesUtils.getQQ(this)) {
            mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
            mUiListener = new BaseUiListener();
            mTencent.login(this, "all", mUiListener);
        }
    }

    /**
     * Overload called with the QQ profile data. It picks the endpoint and fields from whether a
     * member id is stored.
     */
    private void bindQQ(final String openid, final String nickname, final String headimgurl) {
        String url = UrlUtils.apiDomain + "member/memberUser/thirdPartyAccreditLogin";
        String mId = SharedPreferencesUtils.getMemberId(this);
        // No stored member id means a first-time QQ login, so the memberId, id and canteenId
        // fields are left out and the login endpoint is used.
        final boolean isThirdPartyLogin = TextUtils.isEmpty(mId);

        if (!isThirdPartyLogin) {
            url = UrlUtils.apiDomain + "member/memberUser/thirdPartyBinDing";
        }
        Map<String, String> requestMap = new HashMap<>();

        if (!isThirdPartyLogin) {
            requestMap.put("memberId", mId);
            requestMap.put("id", mId);
            requestMap.put("canteenId", SharedPreferencesUtils.getCanteenId(this));
        }
        // The QQ openid is sent as both the token and pushId values.
        requestMap.put("token", openid);
        requestMap.put("nickname", nickname);
        requestMap.put("platform", "QQ");
        requestMap.put("pushId", openid);
        requestMap.put("headImage", headimgurl);

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,
                url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.cancel();
                        LogUtils.setTag("TAG", response.toString() + "--SecurityCenterActivity");
                        try {
                            Gson gson = new Gson();
                            LoginBean loginBean = gson.fromJson(response.toString(), LoginBean.class);
                            if (loginBean != null) {
                                // Success requires code 100 and a non-null data payload. The
                                // member data is then saved before the event is posted, so
                                // subscribers see the new state.
                                if (loginBean.code == 100 && loginBean.data != null) {
                                    SharedPreferencesUtils.saveMember(SecurityCenterActivity.this, loginBean);
                                    // This activity's own Event subscriber also receives this
                                    // event.
                                    EventBus.getDefault().post(new LoginEvent());

                                    // The success toast appears only on the bind path, not on
                                    // first-time login.
                                    if (!isThirdPartyLogin)
                                        Toast.makeText(SecurityCenterActivity.this, "QQ绑定成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // On a non-success code the server's reason is shown. A null
                                    // bean, for example from an empty body, is silently ignored.
                                    Toast.makeText(SecurityCenterActivity.this, loginBean.reason, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged and the user sees no message.
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Register");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(SecurityCenterActivity.this, "QQ授权失败", Toast.LENGTH_SHORT).show();

                LogUtils.setTag("TAG", error.toString() + "--SecurityCenterActivity");
            }
        });
        // The tag lets the Volley queue cancel this request by name.
        request.setTag("SecurityCenterActivity");
        // Sets a 500000 ms timeout, 0 retries and a backoff multiplier of 1.0, so the request is
        // sent exactly once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    /**
     * Finishes on any LoginEvent, whether posted by bindQQ here or by another screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        finish();
    }

    /**
     * Receives the QQ login result and chains the user-info request that supplies the nickname and
     * avatar for binding.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplication(), "授权成功", Toast.LENGTH_LONG).show();
            // Any of the three keys missing throws JSONException, which is caught below and only
            // printed, so no bind happens.
            JSONObject json = (JSONObject) response;
            try {
                final String openID = json.getString("openid");
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                LogUtils.setTag("QQ", "openID=" + openID + "=expires=" + expires);
                // The openid and token must be set before getQQToken so that the UserInfo request
                // carries these credentials.
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                muserInfo = new UserInfo(getApplicationContext(), qqToken);
                muserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(final Object response) {
                        LogUtils.setTag("QQ", "onComplete成功00");
                        try {
                            JSONObject jb = (JSONObject) response;
                            LogUtils.setTag("QQ", "onComplete成功==" + jb.getString("nickname") + jb.getString("gender"));
                            // The avatar URL is taken from the figureurl_qq_2 field of the
                            // profile.
                            bindQQ(openID, jb.getString("nickname"), jb.getString("figureurl_qq_2"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        // A failed or cancelled profile fetch is only logged, and the bind request
                        // is never sent.
                        LogUtils.setTag("QQ", "onError 失败");
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.setTag("QQ", "onCancel取消");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplication(), "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError uiError) {
            // Login errors and cancellations only show a toast and leave the screen unchanged.
            Toast.makeText(getApplication(), "授权失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps unregister from running when init was never reached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the ImmersionBar state tied to this activity.
        ImmersionBar.with(this).destroy();
    }
}
