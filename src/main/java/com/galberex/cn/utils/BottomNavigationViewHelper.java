/*
 * Turns off shift mode on a BottomNavigationView through two public setters, so every item shows
 * its label and no item slides sideways when selected.
 */
package com.galberex.cn.utils;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * 底部导航栏：关闭切换动画（shift mode），四个标签始终显示文字且不左右平移。
 */
public class BottomNavigationViewHelper {

    public static void disableShiftMode(BottomNavigationView view) {
        // support 28 起用公开方法代替反射修改 mShiftingMode
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
