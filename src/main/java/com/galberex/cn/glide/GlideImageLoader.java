/*
 * Image picker loader backed by Glide: each path is treated as a local file and turned into a file
 * Uri before loading.
 */
package com.galberex.cn.glide;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器的图片加载器：用 Glide 加载本地图片文件（预览大图也走 displayImage）。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // width and height are ignored; Glide sizes the load from the target ImageView.
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .into(imageView);
    }

    /**
     * Glide 自己管理内存缓存，这里不用额外清理。
     */
    @Override
    public void clearMemoryCache() {
    }
}
