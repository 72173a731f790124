/*
 * Shows an HTML announcement. The "title" extra goes into the head, and the "htmlDesc" extra is
 * rendered in a WebView bound from the layout. onDestroy blanks the page, clears history, detaches
 * the WebView from its parent and destroys it, then runs the activity's own teardown.
 */
package com.galberex.cn.ui.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galberex.cn.R;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 公告详情：标题放在头部，公告内容（HTML）用WebView显示
 */
public class WebActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.web_webview)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        headTitle.setText(getIntent().getStringExtra("title"));

        // Same as ProductDetailActivity: the HTML is loaded with no base URL.
        String htmlDesc = getIntent().getStringExtra("htmlDesc");
        // A missing htmlDesc becomes an empty page rather than null data. With a null base URL,
        // relative links in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, htmlDesc == null ? "" : htmlDesc, "text/html", "UTF-8", null);
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is blanked and detached from its parent before destroy().
        if (webView != null) {
            // Replacing the content with an empty document first leaves nothing of the
            // announcement in the view before destroy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Nulling the field drops the activity's reference to the destroyed view.
            webView = null;
        }
        super.onDestroy();
        // Releases the status-bar settings made in init.
        ImmersionBar.with(this).destroy();
    }
}
