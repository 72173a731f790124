/*
 * Links the signed-in member to the canteen stored in shared preferences by POSTing both ids, and
 * keeps a progress dialog up while the request runs. If the reply has code 100 and non-null data,
 * it shows a success toast, posts a LoginEvent on the default EventBus and finishes the calling
 * activity. Any other reply, a parse exception or a network error closes the dialog and shows a
 * toast instead.
 */
package com.galberex.cn.net;

import android.app.Activity;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BindCanteenUtils {

    public static void bindCanteen(final Activity activity, final ACProgressFlower dialog) {

        // The dialog may be null, and every later cancel checks for that. The dialog is only shown
        // here if the caller has not already shown it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        final String canteenId = SharedPreferencesUtils.getCanteenId(activity);
        String url = UrlUtils.apiDomain + "canteen/canteen/bindingCanteen";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", SharedPreferencesUtils.getMemberId(activity));
        requestMap.put("canteenId", canteenId);

        // ParamsUtils.appendParameter supplies the body. CustomJsonObjectRequest sends it with a
        // form-urlencoded content type and adds any stored cookie as a header.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.cancel();
                }
                LogUtils.setTag("TAG", response.toString() + "onResponse--Canteen");
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                    if(baseBean!=null){
                        if(baseBean.data != null&&baseBean.code == 100 ){
                            Toast.makeText(activity,"绑定食堂成功",Toast.LENGTH_SHORT).show();

                            EventBus.getDefault().post(new LoginEvent());

                            // The activity is finished only on success, so after a failure the
                            // user stays on the screen and can try again.
                            activity.finish();
                        }else{
                            // The bean parsed but failed the check, so the server's reason text is
                            // shown as the toast.
                            Toast.makeText(activity,baseBean.reason,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(activity,"绑定食堂失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--Canteen");
                    Toast.makeText(activity,"绑定食堂失败",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.cancel();
                }
                LogUtils.setTag("TAG", error.toString() + "catch--Canteen");
                Toast.makeText(activity,"绑定食堂失败",Toast.LENGTH_SHORT).show();
            }
        });
        // The tag lets callers drop this request with the queue's cancelAll("Canteen").
        request.setTag("Canteen");
        // The timeout is 5000 * 100 = 500000 ms, or 500 seconds, with zero retries, so one failed
        // attempt goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(5000 * 100, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }
}
