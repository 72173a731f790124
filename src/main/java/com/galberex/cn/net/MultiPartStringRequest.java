/*
 * Volley request for uploads. It collects string and file parts in two maps and returns the raw
 * reply as a string. MultiPartStack reads those maps through the MultiPartRequest interface to
 * build the body.
 */
package com.galberex.cn.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传请求：返回字符串。请求体（multipart/form-data）由 MultiPartStack 按
 * getStringUploads() 和 getFileUploads() 写出，所以要加到用 MultiPartStack 建的队列里。
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final Response.Listener<String> mListener;
    /**
     * HashMaps: adding the same param twice keeps the last value, and parts come out in hash
     * order, not insertion order.
     */
    private final Map<String, String> mStringUploads = new HashMap<>();
    private final Map<String, File> mFileUploads = new HashMap<>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // 上传不走缓存，也不重试（重试会把同一个文件再传一次）
        setShouldCache(false);
        // Timeout of 50000 ms per attempt with zero retries and a backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
    }

    @Override
    public void addStringUpload(String param, String value) {
        mStringUploads.put(param, value);
    }

    @Override
    public void addFileUpload(String param, File file) {
        mFileUploads.put(param, file);
    }

    @Override
    public Map<String, String> getStringUploads() {
        return mStringUploads;
    }

    @Override
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Takes the charset from the Content-Type header, else utf-8; if that name is
            // unsupported, the platform default decodes the bytes.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener, the response is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
