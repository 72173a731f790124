// Stand-in for ImagePicker's ImageLoader (com.lzy.imagepicker.loader): the app's loader for local image files.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** Loads a full-size image for the preview; loaders that have no own version show it as displayImage does. */
    default void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        displayImage(activity, path, imageView, width, height);
    }

    void clearMemoryCache();
}
