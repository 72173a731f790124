// Stand-in for ZoomPreviewPicture's IThumbViewInfo (com.previewlibrary.enitity): one image of a preview.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    /** Where the thumbnail is on screen; the stand-in's preview does not zoom from it. */
    Rect getBounds();

    /** The stand-in previews images only. */
    default String getVideoUrl() {
        return null;
    }
}
