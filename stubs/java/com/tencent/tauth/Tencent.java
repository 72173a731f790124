// Stand-in for the QQ SDK's Tencent (com.tencent.tauth): login answers the listener with a stand-in identity.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no QQ app here. login() answers on the main looper with the identity read from the
 * System properties qq.stub.openid, qq.stub.access_token and qq.stub.expires_in.
 */
public class Tencent {

    private final QQToken qqToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", System.getProperty("qq.stub.openid", "qq-stub-openid"));
            response.put("access_token", System.getProperty("qq.stub.access_token", "qq-stub-token"));
            response.put("expires_in", System.getProperty("qq.stub.expires_in", "7776000"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /** The stand-in keeps no session: UserInfo answers from the settings. */
    public void setOpenId(String openId) {
    }

    /** The stand-in keeps no session: UserInfo answers from the settings. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** login() has already answered its listener, so there is nothing left to deliver. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
