/*
 * Shows a web page in a WebView that is built in code and added to a LinearLayout container from
 * the layout. The "title" extra goes into the head and the "url" extra is loaded. JavaScript is
 * enabled. A plain WebViewClient keeps navigation inside the view. onDestroy stops loading,
 * detaches and destroys the WebView before the activity's own teardown.
 */
package com.galberex.cn.ui.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galberex.cn.R;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 轮播图网页：标题放在头部，网址在代码创建的WebView里打开
 */
public class AgentWebActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.mldz_chufanginfo_weblayout)
    LinearLayout mldzChufanginfoWeblayout;

    /**
     * Created in init, not bound from XML, so it is null if init never ran; onDestroy checks for
     * that.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_web);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        // A missing "title" extra gives null, which setText shows as an empty title.
        headTitle.setText(getIntent().getStringExtra("title"));

        // The web view fills the container; links keep opening inside it.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // MATCH_PARENT in both directions makes the WebView take the container's full size.
        mldzChufanginfoWeblayout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The URL comes only from the intent extra; loading starts after the view is attached to
        // the container.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and detached from its parent before destroy().
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        // Releases the status-bar settings made in init.
        ImmersionBar.with(this).destroy();
    }
}
