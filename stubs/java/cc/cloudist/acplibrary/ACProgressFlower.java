// Stand-in for ACProgressLite's ACProgressFlower (cc.cloudist.acplibrary): a modal spinner with a text.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        float density = builder.context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(200, 0, 0, 0));
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        ProgressBar spinner = new ProgressBar(builder.context);
        if (Build.VERSION.SDK_INT >= 21) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(builder.themeColor));
        }
        box.addView(spinner, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        if (builder.text != null) {
            TextView textView = new TextView(builder.context);
            textView.setText(builder.text);
            textView.setTextColor(builder.themeColor);
            textView.setTextSize(14);
            textView.setPadding(0, (int) (10 * density), 0, 0);
            box.addView(textView);
        }
        setContentView(box);
    }

    public static class Builder {

        private final Context context;
        private int themeColor = Color.WHITE;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        /** 转动方向; the spinner here has one direction only. */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** 花瓣渐隐颜色; the spinner here has no petals to fade. */
        public Builder fadeColor(int fadeColor) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
