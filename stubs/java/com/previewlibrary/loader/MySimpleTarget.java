// Stand-in for ZoomPreviewPicture's MySimpleTarget (com.previewlibrary.loader): a loader reports the end of a load here.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public interface MySimpleTarget {

    void onResourceReady();

    void onLoadFailed(@Nullable Drawable errorDrawable);
}
