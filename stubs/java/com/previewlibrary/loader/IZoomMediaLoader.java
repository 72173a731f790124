// Stand-in for ZoomPreviewPicture's IZoomMediaLoader (com.previewlibrary.loader): loads the preview's images.
package com.previewlibrary.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public interface IZoomMediaLoader {

    /** Loads path into imageView and then tells simpleTarget. */
    void displayImage(@NonNull Fragment context, @NonNull String path, ImageView imageView, @NonNull MySimpleTarget simpleTarget);

    /** Called when a page's fragment stops. */
    default void onStop(@NonNull Fragment context) {
    }

    /** Called when the preview closes. */
    default void clearMemory(@NonNull Context context) {
    }
}
