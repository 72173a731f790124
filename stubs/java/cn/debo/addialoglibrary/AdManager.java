// Stand-in for the AdDialog fork's AdManager (cn.debo.addialoglibrary): a dimmed dialog paging over the app's PagerAdapter.
package cn.debo.addialoglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdManager {

    private final Activity activity;
    private final PagerAdapter adapter;
    private ViewPager.PageTransformer pageTransformer;
    private int padding = 44;
    private float widthPerHeight = 0.75f;
    private int backViewColor = Color.parseColor("#bf000000");
    private boolean closeable = true;
    private View.OnClickListener onCloseClickListener;
    private Dialog dialog;

    public AdManager(Activity activity, PagerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /** 是否覆盖整个屏幕; the dialog here always covers the whole window. */
    public AdManager setOverScreen(boolean overScreen) {
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    /** 内容左右边距, in dp. */
    public AdManager setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /** 内容宽高比. */
    public AdManager setWidthPerHeight(float widthPerHeight) {
        this.widthPerHeight = widthPerHeight;
        return this;
    }

    /** 遮罩颜色. */
    public AdManager setBackViewColor(int backViewColor) {
        this.backViewColor = backViewColor;
        return this;
    }

    /** 背景遮罩渐变; the stand-in's mask does not fade. */
    public AdManager setAnimBackViewTransparent(boolean animBackViewTransparent) {
        return this;
    }

    /** 是否显示关闭按钮. */
    public AdManager setDialogCloseable(boolean closeable) {
        this.closeable = closeable;
        return this;
    }

    /** 弹性; the stand-in's entry animation has a fixed overshoot. */
    public AdManager setBounciness(double bounciness) {
        return this;
    }

    /** 速率; the stand-in's entry animation has a fixed speed. */
    public AdManager setSpeed(double speed) {
        return this;
    }

    /** 自动滚动延迟; the app passes 0, and the stand-in pages only by hand. */
    public AdManager setDelayTime(int delayTime) {
        return this;
    }

    public AdManager setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
        return this;
    }

    /** The content drops in from the top; animType is not distinguished. */
    public void showAdDialog(int animType) {
        if (dialog != null && dialog.isShowing()) {
            adapter.notifyDataSetChanged();
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels - 2 * (int) (padding * metrics.density);
        int height = (int) (width / widthPerHeight);

        final ViewPager viewPager = new ViewPager(activity);
        if (pageTransformer != null) {
            viewPager.setPageTransformer(false, pageTransformer);
        }
        viewPager.setAdapter(adapter);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(viewPager, new LinearLayout.LayoutParams(width, height));
        if (closeable) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setTextSize(32);
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAdDialog();
                    if (onCloseClickListener != null) {
                        onCloseClickListener.onClick(v);
                    }
                }
            });
            content.addView(close, new LinearLayout.LayoutParams(
                    (int) (48 * metrics.density), (int) (48 * metrics.density)));
        }

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(backViewColor);
        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Hands the pages back to the adapter, so the next showAdDialog starts afresh.
                viewPager.setAdapter(null);
            }
        });
        dialog.show();

        content.setTranslationY(-metrics.heightPixels);
        content.animate().translationY(0).setInterpolator(new OvershootInterpolator()).setDuration(500).start();
    }

    public void dismissAdDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
