/*
 * Completes a WeChat sign-in after the WeChat SDK returns an authorization response to this
 * activity. On success, onResp starts a chain of three Volley requests, each started from the
 * success callback of the one before: getAccess_token trades the code for an access token and
 * openid, getUserMesg fetches the profile, and bindWeChat posts openid, nickname and avatar URL to
 * the app server. One progress dialog built in onCreate is shared by all three steps and cancelled
 * on each error or on completion. A user cancel, a denial, or an error in the first two steps
 * closes the activity.
 */
package com.galberex.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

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
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent reuses it, so it relies on onCreate having run first.
     */
    private IWXAPI mWeixinAPI;
    /**
     * Assigned only after handleIntent returns in onCreate, which is why getAccess_token checks it
     * for null before showing it.
     */
    private ACProgressFlower dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .init();
        // The third argument asks the SDK to check the calling app's signature.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Routes the launching intent to onReq or onResp on this handler.
        mWeixinAPI.handleIntent(this.getIntent(), this);
        //初始化菊花
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current before the new callback is routed to the same handler.
        setIntent(intent);
        mWeixinAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        LogUtils.setTag("WXEntryActivity", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.setTag("WXEntryActivity", "onResp");
        // Only these three codes are handled; any other errCode does nothing and leaves the
        // activity open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.setTag("WXEntryActivity", "ERR_OK");
                // The authorization code is single-use, so it is exchanged right away rather than
                // stored.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                if (authResp != null) {
                    String code = authResp.code;
                    getAccess_token(code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.setTag("WXEntryActivity", "ERR_USER_CANCEL");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.setTag("WXEntryActivity", "ERR_AUTH_DENIED");

                // 拒绝授权
                finish();
                break;
        }
    }

    /**
     * First step of the chain; the dialog stays up until a later step or an error cancels it.
     */
    private void getAccess_token(String code) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // OAuth2 code exchange: app id, secret, code and grant_type=authorization_code are sent as
        // query parameters.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
        LogUtils.setTag("WXEntryActivity", "getAccess_token");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.setTag("WXEntryActivity", "getAccess_token_result:" + jsonObject.toString());
                try {
                    // A body lacking openid or access_token throws JSONException, which closes the
                    // activity before any later request is sent.
                    String openid = jsonObject.getString("openid").trim();
                    String access_token = jsonObject.getString("access_token").trim();
                    getUserMesg(access_token, openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.cancel();
                finish();
            }
        });
        request.setTag("Register");
        // Timeout 500000 ms, 0 retries, backoff 1: one attempt that may wait up to 500 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1f));
        // Requests tagged "Register" can be cancelled together through the shared queue.
        DeboApp.getHttpQueues().add(request);
    }


    /**
     * 获取微信的个人信息：获取个人基本信息接口
     */
    private void getUserMesg(String access_token, String openid) {
        // Second step: the token and openid from the exchange select whose profile is returned.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        LogUtils.setTag("WXEntryActivity", "getUserMesg：" + openid);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.setTag("WXEntryActivity", "getUserMesg_result:" + jsonObject.toString());
                try {
                    String nickname = jsonObject.getString("nickname");
                    String headimgurl = jsonObject.getString("headimgurl");
                    // The server call starts as soon as nickname and avatar URL are read; the
                    // remaining fields are only logged.
                    bindWeChat(openid, nickname, headimgurl);
                    int sex = Integer.parseInt(jsonObject.get("sex").toString());
                    LogUtils.setTag("WXEntryActivity", "用户基本信息:");
                    LogUtils.setTag("WXEntryActivity", "nickname:" + nickname);
                    LogUtils.setTag("WXEntryActivity", "sex:" + sex);
                    LogUtils.setTag("WXEntryActivity", "headimgurl:" + headimgurl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after either outcome of the try, so the activity closes once the profile
                // arrives, before bindWeChat's response can be delivered.
                dialog.cancel();
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.cancel();
                finish();
            }
        });
        request.setTag("Register");
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1f));
        DeboApp.getHttpQueues().add(request);
    }

    //    对接口里的信息绑定（1）第三方登陆绑定成功或登陆成功 （2）服务器上自动注册成功
    private void bindWeChat(final String openid, final String nickName, final String headimgurl) {
        // No stored member id selects the login endpoint; a stored id selects the binding
        // endpoint.
        String url = UrlUtils.apiDomain + "member/memberUser/thirdPartyAccreditLogin";
        String mId = SharedPreferencesUtils.getMemberId(this);
        // TextUtils.isEmpty is true for both null and "", so either counts as not logged in.
        boolean isThirdPartyLogin = TextUtils.isEmpty(mId);
        if (!isThirdPartyLogin) {
            url = UrlUtils.apiDomain + "member/memberUser/thirdPartyBinDing";
        }
        Map<String, String> requestMap = new HashMap<>();
        // Only the binding path identifies the current member and canteen; the login path sends
        // just the WeChat fields.
        if (!isThirdPartyLogin) {
            requestMap.put("memberId", mId);
            requestMap.put("id", mId);
            requestMap.put("canteenId", SharedPreferencesUtils.getCanteenId(this));

        }
        // The openid is sent both as token and as pushId.
        requestMap.put("token", openid);
        requestMap.put("nickname", nickName);
        requestMap.put("platform", "WeChat");
        requestMap.put("pushId", openid);
        requestMap.put("headImage", headimgurl);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.cancel();
                LogUtils.setTag("TAG", response.toString() + "--WXEntryActivity");
                try {
                    Gson gson = new Gson();
                    LoginBean loginBean = gson.fromJson(response.toString(), LoginBean.class);
                    if (loginBean != null) {
                        // Success needs both code 100 and non-null data; e.g. code 100 with null
                        // data falls to the else branch and shows the server's reason.
                        if (loginBean.code == 100 && loginBean.data != null) {
                            // The member is saved before LoginEvent is posted, so subscribers can
                            // read the stored login.
                            SharedPreferencesUtils.saveMember(WXEntryActivity.this, loginBean);
                            EventBus.getDefault().post(new LoginEvent());
                            // The toast is shown only when binding an existing member, not on a
                            // fresh login.
                            if (!isThirdPartyLogin)
                                Toast.makeText(WXEntryActivity.this, "微信绑定成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // A rejected result leaves the activity open instead of finishing.
                            Toast.makeText(WXEntryActivity.this, loginBean.reason, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--Register");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the first two steps, a failure here shows a toast but does not finish the
                // activity.
                dialog.cancel();
                Toast.makeText(WXEntryActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--WXEntryActivity");
            }
        });
        request.setTag("WXEntryActivity");
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1f));
        DeboApp.getHttpQueues().add(request);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in onCreate.
        ImmersionBar.with(this).destroy();
    }
}
