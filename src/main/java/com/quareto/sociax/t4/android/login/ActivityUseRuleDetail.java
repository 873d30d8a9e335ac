/*
 * Shows the usage-rules page: the rule HTML is fetched off the main thread and then rendered into
 * a WebView. onCreate first binds the views, then creates a main-thread Handler and starts a
 * worker thread. The worker asks the application's public API for the rules and posts the result
 * to that Handler. The Handler restyles the HTML, appends it to the WebView and attaches a
 * progress bar that follows page loading. The Handler must exist before the worker starts, because
 * the worker posts to it.
 */
package com.quareto.sociax.t4.android.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.activity.widget.LoadingView;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

public class ActivityUseRuleDetail extends QuaretoAbscractActivity{
    /**
     * Helper that writes the prepared HTML into the WebView; it is created in initViews before any
     * message can arrive.
     */
    protected UnitSociax unit;

    private WebView webView;
    private ProgressBar progressBar;
    private Handler handler;
    @Override
    public String getTitleText() {
        return "用户使用条款";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because the Handler's callback uses webView, progressBar and
        // unit.
        initViews();
        initHandler();
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_use_rule_detail;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
        webView = (WebView) findViewById(R.id.wv_about_us);
        progressBar = (ProgressBar) findViewById(R.id.pb_bar);
        unit = new UnitSociax(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(getResources().getColor(R.color.homie_black));
    }

    private void initHandler(){
        // Built with the no-argument constructor during onCreate, so it is bound to the main
        // thread's Looper and handleMessage runs on the UI thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The incoming HTML has every "FFFFFF" replaced with "131019", gets a style
                    // block prepended for font size and paragraph colour, and gets an inline
                    // background colour added to its body tag.
                    String content = ((String) msg.obj).replace("FFFFFF", "131019");
                    content = "<style> {font-size:16px;}p {color:#d3d3d5;} </style>" + content;
                    content = content.replace("<body", "<body style=\"background-color:#131019;\"");
                    unit.appendWebViewContent(webView,content,null);
                    webView.setWebChromeClient(new WebChromeClient(){
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // At 100 the bar is hidden with GONE, and below 100 it is made visible
                            // only from INVISIBLE, so a bar set to GONE stays hidden on later
                            // loads.
                            if(newProgress == 100){
                                progressBar.setVisibility(View.GONE);
                            }else{
                                if(View.INVISIBLE == progressBar.getVisibility()){
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                progressBar.setProgress(newProgress);
                            }
                            super.onProgressChanged(view, newProgress);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        };
        // Loading starts only after handler is assigned, since the worker thread posts to it.
        loadRuleContent();
    }

    private void loadRuleContent(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    try {
                        // If getUseRule throws, obj stays null but the message is still sent; the
                        // cast-and-replace in handleMessage then throws and its catch prints the
                        // trace, leaving the page blank.
                        msg.obj = ((Quareto) getApplicationContext()).getPublicApi().getUseRule();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
