// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary): status bar colour, icon shade and title bar padding.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    /** Title bars already padded, so a second init() does not pad them twice. */
    private static final Map<View, Boolean> paddedTitleBars = new WeakHashMap<>();

    private final Activity activity;
    private Integer statusBarColor;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean transparent;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        if (activity != null) {
            this.statusBarColor = ContextCompat.getColor(activity, statusBarColor);
        }
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /** statusAlpha darkens the bar where dark icons are not possible (before Android 6.0). */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        this.darkFont = isDarkFont;
        this.darkFontAlpha = statusAlpha;
        return this;
    }

    /** The view is moved down by the status bar's height, and the page is drawn behind the bar. */
    public ImmersionBar titleBar(View view) {
        this.titleBar = view;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        this.transparent = true;
        return this;
    }

    public void init() {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int flags = decor.getSystemUiVisibility();
        boolean behind = transparent || titleBar != null;
        if (behind) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        Integer color = statusBarColor;
        if (color == null && behind) {
            color = Color.TRANSPARENT;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (darkFont && color != null) {
            color = ColorUtils.blendARGB(color, Color.BLACK, darkFontAlpha);
        }
        decor.setSystemUiVisibility(flags);
        if (color != null) {
            window.setStatusBarColor(color);
        }

        if (titleBar != null && !paddedTitleBars.containsKey(titleBar)) {
            paddedTitleBars.put(titleBar, Boolean.TRUE);
            int statusBarHeight = 0;
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(id);
            }
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += statusBarHeight;
                titleBar.setLayoutParams(params);
            }
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    /** Nothing is kept per activity, so there is nothing to release. */
    public void destroy() {
    }
}
