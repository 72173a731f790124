/*
 * Runs the login screen: account and password login against the member API, plus entry points to
 * password recovery, registration, WeChat and QQ authorization. onCreate binds the views and calls
 * init. init fills in the stored phone, registers with EventBus and builds the progress dialog
 * that login2Web, bindQQ and the event handler share. A password login that succeeds saves the
 * member and posts LoginEvent. It then finishes, or hands the dialog to BindCanteenUtils when no
 * canteen id came back. A QQ result goes from onActivityResult to BaseUiListener, which fetches
 * the QQ profile and passes it to bindQQ to log in or bind.
 */
package com.galberex.cn.ui.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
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
import com.galberex.cn.event.RegisterEvent;
import com.galberex.cn.net.BindCanteenUtils;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.MD5Util;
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

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.account)
    EditText accountEd;
    @BindView(R.id.password)
    EditText passwordEd;
    /**
     * Built once in init and shared by both request flows and the LoginEvent handler. Its
     * isShowing state marks a password login or canteen binding still in progress. It is also
     * passed on to BindCanteenUtils.
     */
    ACProgressFlower dialog;
    @OnClick(R.id.head_back)
    void btnBack(){
        finish();
    }

    @OnClick(R.id.btn_login)
    void loginToWeb(){
        // Text that is only whitespace counts as filled in, because TextUtils.isEmpty checks only
        // for null or zero length.
        String account=accountEd.getText().toString();
        String password=passwordEd.getText().toString();
        if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
            // The server receives the output of MD5Util.getMD5, not the typed text.
            String md5Pawd=MD5Util.getMD5(password);
            login2Web(account,md5Pawd);
        }else{
            Toast.makeText(LoginActivity.this,"请输入手机号码或密码",Toast.LENGTH_SHORT).show();
        }
    }
    @OnClick(R.id.btn_forgot_password)
    void toForgotPassword(){
        Intent intent=new Intent(LoginActivity.this,SendCodeActivity.class);
        intent.putExtra("heaTitle","找回密码");
        intent.putExtra("type","RetrievePassword");
        startActivity(intent);
    }
    @OnClick(R.id.btn_register)
    void toRegister(){
        startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
    }
    @OnClick(R.id.btn_wechat)
    void toWechatAuthorized(){
        IWXAPI mApi = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        if (mApi != null && mApi.isWXAppInstalled()) {
            // The request asks for the snsapi_userinfo scope. WeChat echoes the state value back
            // with its response.
            SendAuth.Req req = new SendAuth.Req();//授权作用域
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test_neng";
            mApi.sendReq(req);

        } else {
            Toast.makeText(LoginActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }

    }
    @OnClick(R.id.btn_qq)
    void toQQAuthorized(){
        // A new Tencent instance and listener are made on each tap. mUiListener must be set before
        // login because onActivityResult forwards the QQ result to it.
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
        // 以"all"权限发起QQ登录，结果回调到BaseUiListener
        mUiListener = new BaseUiListener();

        mTencent.login(this, "all", mUiListener);
    }
    private void login2Web(String account,String password){
        // Skips show when the dialog is already up, so a second tap during a pending request does
        // not show it twice.
        if(dialog!=null&&!dialog.isShowing()){
            dialog.show();
        }
        String url= UrlUtils.apiDomain+ "member/memberUser/login";
        Map<String,String> params=new HashMap<>();
        params.put("account",account);
        params.put("password",password);
        // Password login always sends "Android" here, while bindQQ sends the openid as pushId.
        params.put("pushId","Android");
        // Volley delivers both listeners on the main thread, so they can update views and the
        // dialog directly.
        CustomJsonObjectRequest customJsonObjectRequest=new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url,params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.setTag("TAG",response.toString()+"onResponse--login");
                try{
                    Gson gson=new Gson();
                    LoginBean loginBean=gson.fromJson(response.toString(),LoginBean.class);
                    if(loginBean!=null) {
                        // Success is judged by a non-empty data.id, not by the code field that
                        // bindQQ checks. Data with an empty id falls through to the reason toast.
                        if(loginBean.data!=null&&!TextUtils.isEmpty(loginBean.data.id)) {
                            Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                            SharedPreferencesUtils.saveMember(LoginActivity.this, loginBean);
                            // The dialog is still showing when this event is posted, so this
                            // activity's own handler ignores it and the branch below decides when
                            // to close.
                            EventBus.getDefault().post(new LoginEvent());
                            if(!TextUtils.isEmpty(loginBean.data.canteenid)){
                                dialog.cancel();
                                finish();
                            }else{
                                // With no canteen id, the dialog stays up and BindCanteenUtils
                                // takes it over.
                                BindCanteenUtils.bindCanteen(LoginActivity.this,dialog);
                            }
                        }else{
                            dialog.cancel();
                            Toast.makeText(LoginActivity.this,loginBean.reason,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        dialog.cancel();
                        Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    dialog.cancel();
                    e.printStackTrace();
                    LogUtils.setTag("TAG",e.toString()+"catch--login");
                    Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG",error.toString()+"catch--login");

            }
        });
        // onDestroy cancels requests by this tag. The QQ request in bindQQ uses the tag
        // "LoginActivity" instead.
        customJsonObjectRequest.setTag("Login");
        // Timeout 500000 ms (500 s) with 0 retries: the request is sent once, so the 1.0 backoff
        // multiplier never applies.
        customJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f));
        DeboApp.getHttpQueues().add(customJsonObjectRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        ImmersionBar.with(this)
                .titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init();
        init();
    }

    /**
     * Must run after ButterKnife.bind, because accountEd is read here.
     */
    private void init() {
        accountEd.setText(SharedPreferencesUtils.getMemberPhone(LoginActivity.this));
        // Paired with the guarded unregister in onDestroy.
        EventBus.getDefault().register(this);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent loginEvent) {
        // Not while this screen's own login or canteen binding is pending (dialog up): that request finishes the screen
        if(!dialog.isShowing()){
            finish();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(RegisterEvent registerEvent) {
        // Copies the phone from a finished registration into the account field so the user only
        // needs the password.
        if(accountEd!=null){
            accountEd.setText(registerEvent.phone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver a cancelled request to its listeners, so pending password logins
        // stop touching this destroyed screen.
        DeboApp.getHttpQueues().cancelAll("Login");

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ImmersionBar.with(this).destroy();

    }
    private  String APP_ID = "YOUR_QQ_APP_ID";//qq id
    private Tencent mTencent;
    private BaseUiListener mUiListener;
    private com.tencent.connect.UserInfo muserInfo;
    /**
     * Handles the QQ login result. On completion it stores openid, access_token and expires_in on
     * mTencent. It then asks UserInfo for the profile and forwards openid, nickname and
     * figureurl_qq_2 to bindQQ.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplication(), "授权成功", Toast.LENGTH_LONG).show();
            // If a key is missing, getString throws JSONException, which is only printed. The user
            // sees just the success toast.
            JSONObject json = (JSONObject) response;
            try {
                final String openID = json.getString("openid");
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                LogUtils.setTag("QQ","openID="+openID+"=expires="+expires);
                // Openid and token must be set before getQQToken so that UserInfo is built with
                // these credentials.
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent. getQQToken();
                muserInfo = new com.tencent.connect.UserInfo(getApplicationContext(),qqToken);
                muserInfo. getUserInfo(new IUiListener() {
                    @Override
                    public void onError(UiError uiError) {
                        LogUtils.setTag("QQ","onError 失败");
                    }
                    @Override
                    public void onComplete(final Object object) {
                        LogUtils.setTag("QQ","onComplete成功00");
                        try {
                            JSONObject jb = (JSONObject) object;
                            LogUtils.setTag("QQ","onComplete成功=="+jb.getString("nickname")+jb.getString("gender"));
                            // openID is declared final so that this inner listener can capture it.
                            bindQQ(openID,jb.getString("nickname"),jb.getString("figureurl_qq_2"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onCancel() {
                        LogUtils.setTag("QQ","onCancel取消");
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
            Toast.makeText(getApplication(), "授权失败", Toast.LENGTH_LONG).show(); }
    }
    /**
     * A stored member id picks the endpoint. With an empty id, isThirdPartyLogin is true and a
     * plain QQ login goes to thirdPartyAccreditLogin. With an id such as "42", the call binds QQ
     * to that member via thirdPartyBinDing and also sends memberId, id and canteenId.
     */
    private void bindQQ(final String openid,String nickname,String headimgurl){
        String url=UrlUtils.apiDomain+"member/memberUser/thirdPartyAccreditLogin";
        String mId= SharedPreferencesUtils.getMemberId(LoginActivity.this);
        boolean isThirdPartyLogin= TextUtils.isEmpty(mId);
        if(!isThirdPartyLogin){
            url=UrlUtils.apiDomain+"member/memberUser/thirdPartyBinDing";
        }
        Map<String,String> params=new HashMap<>();
        if(!isThirdPartyLogin){
            params.put("memberId",mId);
            params.put("id",mId);
            params.put("canteenId",SharedPreferencesUtils.getCanteenId(LoginActivity.this));
        }
        // The openid is sent twice, as token and as pushId.
        params.put("token",openid);
        params.put("nickname",nickname);
        params.put("platform","QQ");
        params.put("pushId",openid);
        params.put("headImage",headimgurl);
        CustomJsonObjectRequest customJsonObjectRequest=new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url,params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is cancelled before parsing, so a parse failure leaves no dialog and
                // no toast.
                dialog.cancel();
                LogUtils.setTag("TAG",response.toString()+"--LoginActivity");

                try{
                    Gson gson=new Gson();
                    LoginBean loginBean=gson.fromJson(response.toString(),LoginBean.class);
                    if(loginBean!=null) {
                        // Success needs code 100 and non-null data. The member is then saved,
                        // LoginEvent posted and the screen closed. The binding toast appears only
                        // when a member id already existed.
                        if(loginBean.code==100&&loginBean.data!=null){
                            SharedPreferencesUtils.saveMember(LoginActivity.this, loginBean);
                            EventBus.getDefault().post(new LoginEvent());
                            if(!isThirdPartyLogin){
                                Toast.makeText(LoginActivity.this,"QQ绑定成功",Toast.LENGTH_SHORT).show();
                            }
                            finish();

                        }else{
                            Toast.makeText(LoginActivity.this,loginBean.reason,Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    LogUtils.setTag("TAG",e.toString()+"catch--Register");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(LoginActivity.this,"QQ授权失败",Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG",error.toString()+"--LoginActivity");
            }
        });
        customJsonObjectRequest.setTag("LoginActivity");
        customJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f));
        DeboApp.getHttpQueues().add(customJsonObjectRequest);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ login results go to the SDK. It parses the intent and calls mUiListener.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
