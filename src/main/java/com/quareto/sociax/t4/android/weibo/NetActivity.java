/*
 * Shows a web page inside the app, with the page's own title in the title bar. The address comes
 * from the "url" intent extra. JavaScript is on, and the back key steps back through the page
 * history before it leaves the screen.
 */
package com.quareto.sociax.t4.android.weibo;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

/** A web page ("url", a banner's) under the title bar, which shows the page's title. */
public class NetActivity extends QuaretoAbscractActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.wv_net);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar starts empty (see createTitle) and takes each title the page
                // reports as it loads.
                customTitle.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one; only on the first page does it close
        // the screen.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_net;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }
}
