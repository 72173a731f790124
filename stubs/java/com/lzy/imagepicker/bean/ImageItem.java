// Stand-in for ImagePicker's ImageItem (com.lzy.imagepicker.bean): one picked image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** 图片的本地路径 */
    public String path;
}
