/*
 * Opens a commodity's detail page in a WebView with JavaScript on, shows its price and an optional
 * title, and keeps its own history for the back button. onPageFinished pushes store pages, and
 * item pages whose id has not been seen, onto urlStack and records those ids in seeNumId.
 * closeOrBack pops that stack and reloads the new top, or finishes when nothing is left. The share
 * button hands the commodity to UmengShareActivity, and finish and onDestroy empty both
 * collections.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.utils.UmengUtils;
import com.umeng.message.PushAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashSet;
import java.util.Stack;

/**
 * 內建浏览器
 */
public class WebViewActivity extends Activity {

    @ViewInject(R.id.detail_webview)
    private WebView webview;
    @ViewInject(R.id.webview_back_btn)
    private View backBtn;
    @ViewInject(R.id.webview_share_btn)
    private View shareBtn;
    @ViewInject(R.id.webview_title)
    private TextView textView;

    private Bundle extras;
    private Context mContext;
    private Commodity comInfo;
    private String baseUrl;

    /**
     * History of recorded pages, with the current page on top.
     */
    Stack<String> urlStack = new Stack<String>();
    /**
     * Ids of the item pages on urlStack; an item page is pushed only while its id is absent here.
     */
    HashSet<String> seeNumId = new HashSet<String>();
    boolean isClose = false;

    /**
     * 获取taobao网址中的id值
     *
     * @param url
     * @return id值，没有时为null
     */
    private String getTaobaoNumId(String url) {
        String id = null;
        // Looks for ?id= first, and for &id= only when ?id= is absent or at index 0, then takes
        // the text up to the next & or the end. For example, a.htm?id=42&x=1 gives 42,
        // a.htm?k=1&id=7 gives 7, and a URL with neither gives null.
        int pos = url.indexOf("?id=");
        if (pos <= 0)
            pos = url.indexOf("&id=");
        if (pos < 0)
            return id;
        pos += 4;
        int end = url.indexOf("&", pos);
        if (end <= 0)
            end = url.length();
        id = url.substring(pos, end);
        return id;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = getApplicationContext();

        PushAgent.getInstance(mContext).onAppStart();

        // Read without a null check and used for the price and the page load, so the starting
        // intent must carry a Commodity under this key.
        comInfo = (Commodity) getIntent().getSerializableExtra("key_item_detail");

        ViewUtils.inject(this);
        webview.getSettings().setJavaScriptEnabled(true);

        extras = getIntent().getExtras();

        if (extras.containsKey("key_activity_title")) {
            textView.setText(extras.getCharSequence("key_activity_title"));
        }
        ((TextView) findViewById(R.id.price_txt)).setText(String.valueOf(comInfo.getPrice()));
        initEvents();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Umeng sign-on handler registered for this request code, if there
        // is one.
        UMSsoHandler ssoHandler = UmengUtils.shareController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        closeOrBack();
    }

    private void initEvents() {
        // Pages load and are tracked only when the intent carries key_item_detail; otherwise the
        // WebView stays empty.
        if (extras.containsKey("key_item_detail")) {
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load every link itself, so each page
                    // reaches onPageFinished.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Drops a trailing #home (5 characters), so a page and its #home form count as
                    // one page.
                    if (url.endsWith("#home")) {
                        url = url.substring(0, url.length() - 5);
                    }
                    // The first finished page becomes baseUrl and still goes through the checks
                    // below. Later loads of it, or of the page on top of the stack, as after a
                    // back step, are not pushed again.
                    if (baseUrl == null) {
                        baseUrl = url;
                    } else {
                        if (urlStack.size() > 0 && urlStack.peek().equals(url)) {
                            return;
                        } else if (url.equals(baseUrl)) {
                            return;
                        }
                    }
                    // 判断是否是首页
                    if (url.startsWith("http://shop.") || (url.contains(".m.tmall.com/") && !url.startsWith("http://detail"))) {
                        urlStack.add(url);
                    } else {
                        //判断ID后的产品ID号
                        String id = getTaobaoNumId(url);
                        if (id != null && !seeNumId.contains(id)) {
                            urlStack.add(url);
                            seeNumId.add(id);
                        }
                    }
                }
            });

            webview.loadUrl(comInfo.getDetailUrl());
        }
    }

    @Override
    protected void onDestroy() {
        urlStack.clear();
        seeNumId.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        urlStack.clear();
        seeNumId.clear();
        super.finish();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @OnClick({R.id.webview_back_btn, R.id.webview_share_btn, R.id.webview_close_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_back_btn:
                closeOrBack();
                break;
            case R.id.webview_share_btn:
                startActivity(new Intent(this, UmengShareActivity.class).putExtra(UmengShareActivity.KEY_SHARE_COM, comInfo));
                break;
            case R.id.webview_close_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 返回上一页，没有上一页时关闭页面
     */
    private void closeOrBack() {
        // Finishes when nothing has been recorded yet.
        if (baseUrl == null || urlStack.size() == 0) {
            finish();
        } else {
            // Pops the current page and forgets its id, so that item can be recorded again. The
            // page now on top is reloaded, and onPageFinished skips it because it equals the top.
            // When the pop leaves the stack empty, the activity finishes instead.
            String url = urlStack.pop();
            String id = getTaobaoNumId(url);
            seeNumId.remove(id);
            int size = urlStack.size();
            if (size == 0) {
                finish();
            } else if (size >= 1) {
                webview.loadUrl(urlStack.peek());
            }
        }
    }

}
