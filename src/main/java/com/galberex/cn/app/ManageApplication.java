/*
 * Singleton registry of activities that closes them all in one call. Activities register through
 * addActivity, and exit() finishes every one still open, then empties the list.
 */
package com.galberex.cn.app;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 页面栈管理（单例）：登记的页面在退出应用时一起关闭。
 */
public class ManageApplication {

    private static ManageApplication instance;

    private final List<Activity> activityList = new LinkedList<>();

    private ManageApplication() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized ManageApplication getInstance() {
        if (instance == null) {
            instance = new ManageApplication();
        }
        return instance;
    }

    // 添加页面
    public void addActivity(Activity activity) {
        // Null and repeated registrations are ignored. Entries leave the list only through exit().
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    // 关闭所有登记的页面
    public void exit() {
        for (Activity activity : activityList) {
            // Skips activities that are already finishing, so finish() is not called on them
            // twice.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
