/*
 * Image loader for the zoom preview library. displayImage loads a path into the given ImageView
 * with Glide, caching on disk with DiskCacheStrategy.ALL, and reports success or failure to the
 * preview through MySimpleTarget. clearMemory empties Glide's memory cache.
 */
package com.galberex.cn.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

/**
 * 大图预览的图片加载器：用 Glide 加载，加载结果通过 MySimpleTarget 通知预览页。
 */
public class TestImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(@NonNull Fragment context, @NonNull String path, ImageView imageView, @NonNull final MySimpleTarget simpleTarget) {
        // Glide.with(fragment) ties the request to that fragment's lifecycle, so the load is
        // paused or cleared along with the preview fragment.
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The exception is not passed on; the preview only learns that loading
                        // failed, with a null drawable.
                        simpleTarget.onLoadFailed(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        // Returning false from both callbacks leaves the normal handling to Glide,
                        // which puts the drawable into imageView itself; the listener only
                        // notifies.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 预览页关闭时释放 Glide 的内存缓存。
     */
    @Override
    public void clearMemory(@NonNull Context c) {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(c).clearMemory();
    }
}
