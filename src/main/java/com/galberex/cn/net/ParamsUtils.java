/*
 * Builds urlencoded form bodies for POST requests and logs which keys each one sends.
 */
package com.galberex.cn.net;

import com.galberex.cn.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Example: a map {name="a b", note=null} gives "name=a+b&note=", with pairs in the map's iteration
 * order.
 */
public class ParamsUtils {

    /**
     * 拼接表单请求体 k1=v1&k2=v2（x-www-form-urlencoded），键和值都按 UTF-8 编码，
     * 值为 null 时发送空值。url 不拼进结果，只用于日志。
     */
    public static String appendParameter(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        // Logs only the keys, never the values.
        LogUtils.setTag("TAG", url + " " + (params == null ? "{}" : params.keySet().toString()) + "--appendParameter()");
        return body.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder turns spaces into + and other unreserved-unsafe bytes into %XX.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 总是可用
            return value;
        }
    }
}
