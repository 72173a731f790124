// Stand-in for ImagePicker 0.5/0.6's ImagePicker (com.lzy.imagepicker): the picker's shared settings.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Picked images are cropped, when crop is on, to the centre of the picture at the outPutX by
 * outPutY ratio and scaled to that size. The stand-in has no camera and no crop frame to move.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private int outPutX = 800;
    private int outPutY = 800;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** 显示拍照按钮; the stand-in has no camera. */
    public void setShowCamera(boolean showCamera) {
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** 按矩形区域保存; the stand-in always saves the rectangle. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** 裁剪框的形状; the saved file is a rectangle either way. */
    public void setStyle(CropImageView.Style style) {
    }

    /** 裁剪框的宽度; the stand-in crops the centre of the picture. */
    public void setFocusWidth(int focusWidth) {
    }

    /** 裁剪框的高度; the stand-in crops the centre of the picture. */
    public void setFocusHeight(int focusHeight) {
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
