/*
 * Volley JSON request with the same flow as CustomJsonObjectRequest, except that it does not wrap
 * XML replies. It sends a form-encoded body and stores the name=value part of any Set-Cookie
 * header in the static field Constant.localCookie. It then returns that value as a cookie header
 * on later requests. Both classes share this field, so a session cookie received here is sent by
 * every request of either class.
 */
package com.galberex.cn.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.galberex.cn.utils.Constant;
import com.galberex.cn.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeJsonObjectRequest extends JsonRequest<JSONObject> {
    String requestBody;

    public SendCodeJsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        // The body string is declared as form fields rather than JSON, with the charset taken from
        // getParamsEncoding.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtils.setTag("TAG", jsonString + "--1parseNetworkResponse()");
            String cookies = response.headers.get("Set-Cookie");
            LogUtils.setTag("TAG", (TextUtils.isEmpty(cookies) ? "no cookie" : "cookie received") + "--2parseNetworkResponse()");
            // If the header is missing or empty, the cookie stored earlier is left as it is.
            if (!TextUtils.isEmpty(cookies)) {
                // 只保留 name=value 部分
                int end = cookies.indexOf(";");
                // Example: "SID=abc; Path=/" is stored as "SID=abc", and a value with no ";" is
                // kept whole.
                Constant.localCookie = end >= 0 ? cookies.substring(0, end) : cookies;
            }
            LogUtils.setTag("TAG", (TextUtils.isEmpty(Constant.localCookie) ? "no cookie" : "cookie stored") + "--3parseNetworkResponse()");
            // The body must parse as a JSON object; anything else, including an XML reply, is
            // returned as a ParseError.
            return Response.success(
                    new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Passing some request headers
     * 即发送cookie
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When a cookie is stored, only the cookie header is sent; when none is stored, the
        // superclass headers are used.
        if (Constant.localCookie  != null && Constant.localCookie.length() > 0) {
            String cookies = Constant.localCookie;
            Map<String, String> headers = new HashMap();
            headers.put("cookie", cookies);
            LogUtils.setTag("TAG", headers.keySet() + "--getHeaders()");
            return headers;
        }
        return super.getHeaders();
    }
}
