// Stand-in for the QQ SDK's UserInfo (com.tencent.connect): answers the stand-in user's profile.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/** The profile comes from the System properties qq.stub.nickname, qq.stub.gender and qq.stub.figureurl. */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("nickname", System.getProperty("qq.stub.nickname", "QQ用户"));
            response.put("gender", System.getProperty("qq.stub.gender", "男"));
            response.put("figureurl_qq_2", System.getProperty("qq.stub.figureurl", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
