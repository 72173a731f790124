/*
 * Holds one Volley request queue for the whole app, built once in onCreate and handed out through
 * a static getter.
 */
package com.galberex.cn.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用入口（清单里的 Application），持有全局唯一的 Volley 请求队列。
 */
public class DeboApp extends Application {

    private static RequestQueue queues;

    @Override
    public void onCreate() {
        super.onCreate();
        // 请求队列只在应用启动时创建一次，各页面通过 getHttpQueues() 共用
        queues = Volley.newRequestQueue(getApplicationContext());
    }

    public static RequestQueue getHttpQueues() {
        // Returns null if it is called before onCreate has run.
        return queues;
    }
}
