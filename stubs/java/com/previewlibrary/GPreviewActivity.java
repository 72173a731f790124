// Stand-in for ZoomPreviewPicture's GPreviewActivity (com.previewlibrary): full-screen pages of images.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;

/** Each page's image is loaded through the loader given to ZoomMediaLoader.init. */
public class GPreviewActivity extends FragmentActivity {

    static final String EXTRA_URLS = "preview_urls";
    static final String EXTRA_POSITION = "preview_position";
    static final String EXTRA_TYPE = "preview_type";

    private ArrayList<String> urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = margin;
        root.addView(indicator, indicatorParams);
        setContentView(root);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PageFragment.newInstance(urls.get(position));
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        viewPager.setCurrentItem(position, false);
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        if (urls.size() < 2) {
            indicator.setText("");
        } else if (GPreviewBuilder.IndicatorType.Number.name().equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            indicator.setText((position + 1) + "/" + urls.size());
        } else {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < urls.size(); i++) {
                dots.append(i == position ? "●" : "○");
            }
            indicator.setText(dots);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.clearMemory(this);
        }
    }

    /** One image page. */
    public static class PageFragment extends Fragment {

        private static final String ARG_URL = "url";

        static PageFragment newInstance(String url) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(getContext());
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            final ProgressBar progress = new ProgressBar(getContext());
            page.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            String url = getArguments().getString(ARG_URL);
            if (loader != null && url != null) {
                loader.displayImage(this, url, imageView, new MySimpleTarget() {
                    @Override
                    public void onResourceReady() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        progress.setVisibility(View.GONE);
                    }
                });
            } else {
                progress.setVisibility(View.GONE);
            }
            return page;
        }

        @Override
        public void onStop() {
            super.onStop();
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (loader != null) {
                loader.onStop(this);
            }
        }
    }
}
