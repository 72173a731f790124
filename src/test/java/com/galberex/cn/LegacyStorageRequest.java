package com.galberex.cn;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's model of the device the app targets (SDK 28): legacy storage, where any public folder
 * may be named. Named in robolectric.properties, so every run of the app here has it.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
        return request;
    }
}
