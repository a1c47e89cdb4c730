/*
 * Shows one news article in a WebView, page by page, from the server's news-detail API through a
 * signed URL. The first page fills an HTML template from assets and loads it. Each later page is
 * kept in content and the page's append() function is run; the page can read content through the
 * bridge registered as tools. For articles with more than one page, a scroll listener raises
 * pageId near the bottom and loads the next page. It does so only while contentLoaded is true and
 * the dialog isn't showing. contentLoaded is cleared at each request start and set again when page
 * 1 loads, when the bridge hands over content, or when a later page fails.
 */
package com.obvatix.kszs2.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.util.AppUtil;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.NewsBean;
import com.obvatix.kszs2.views.TestWebView;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsShowActivity extends BaseActivity {

    @ViewInject(R.id.webViewNews) private TestWebView webView;

    /**
     * Taken from the NewsID extra and sent with every page request.
     */
    protected String newsId;
    protected Dialog loadingDialog;
    protected NewsBean newsBean;
    /**
     * One-based page of the article; also decides whether a response replaces the template or is
     * appended.
     */
    protected int pageId = 1;
    /**
     * Holds the latest later page's HTML for getContent; emptied at the start of each successful
     * response.
     */
    protected String content = "";
    /**
     * Gate for scroll paging: false while a page is requested and not yet shown, so one scroll
     * can't ask for it twice.
     */
    protected boolean contentLoaded = false;
    protected long loadTime = 0;

    class ToolsBridge {
        @JavascriptInterface
        public String getContent()
        {
            // Reading the content counts as the page having appended it, which reopens scroll
            // paging.
            contentLoaded = true;
            return content;
        }
        @Override
        @JavascriptInterface
        public String toString() {
            return "tools";
        }
    }

    private void setupScrollListener(){
        try {
            webView.setOnCustomScroolChangeListener(new TestWebView.ScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // Near the bottom of the page: fetch the next page of the article
                    if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) < 10) {
                        if (contentLoaded && loadingDialog.isShowing() == false) {
                            pageId++;
                            // With a NewsCount of 3, scrolls load pages 2 and 3, then raise pageId
                            // past 3 without sending a request.
                            if (newsBean.getNewsCount() >= pageId) loadNews();
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    @OnClick(R.id.btn_back) public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishWithResultCode(200);
                break;
        }
    }

    protected void loadNews(){
        HttpUtils httpUtils = new HttpUtils();
        HashMap<String,String> params = new HashMap<>();
        params.put("NewsId",newsId);
        params.put("PageId",String.valueOf(pageId));
        String requestUrl = HttpHelper.buildSignedUrl("/Api/news/detail", params);
        httpUtils.send(HttpRequest.HttpMethod.GET,requestUrl,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Blocks scroll paging until this page is shown or appended.
                contentLoaded = false;
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                try {
                    content = "";
                    logDebug(responseInfo.result);
                    JSONObject result = (JSONObject) new JSONTokener(responseInfo.result).nextValue();

                    String status = result.getString("status");
                    String msg = result.getString("message");
                    if(status.endsWith("y")){
                        // Replaced on each response, so getNewsCount follows the latest page's
                        // data.
                        newsBean = NewsBean.fromJson(result.getString("data"));
                        if(pageId == 1){
                            String htmlStr = AppUtil.readAssetFile("tp/shownews.htm");
                            // Title, time and source are HTML-escaped before replacing their
                            // placeholder words; the NewsNR body is inserted as HTML, and replace
                            // changes every occurrence.
                            htmlStr = htmlStr.replace("NewsTitle",TextUtils.htmlEncode(newsBean.getNewsTitle()));
                            htmlStr = htmlStr.replace("CreateTime",TextUtils.htmlEncode(newsBean.getCreateTime()));
                            htmlStr = htmlStr.replace("NewsSource",TextUtils.htmlEncode(newsBean.getNewsSource()));
                            htmlStr = htmlStr.replace("NewsNR",newsBean.getNewsNR());
                            // The HTML is given as a string with no base or history URL, so UTF-8
                            // is declared in the MIME type.
                            webView.loadDataWithBaseURL(null, htmlStr, "text/html; charset=UTF-8", null, null);
                            contentLoaded = true;
                            loadTime = System.currentTimeMillis();
                        }else{
                            content = newsBean.getNewsNR();
                            // contentLoaded stays false until the page calls tools.getContent.
                            webView.loadUrl("javascript:append();");
                        }
                        // Only on page 1, so the listener is attached once.
                        if(newsBean.getNewsCount() > 1 && pageId == 1){
                            setupScrollListener();
                        }
                    }else{
                        ToastUtil.showToast(msg);
                        // a later page is counted back and asked for again at the next scroll
                        contentLoaded = pageId > 1;
                        if (pageId > 1) pageId--;
                    }
                } catch (Exception ex) {
                    ToastUtil.showToast("网络请求错误!");
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtil.showToast("网络请求错误!");
                // Same handling as the error status above.
                contentLoaded = pageId > 1;
                if (pageId > 1) pageId--;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newshow);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        newsId = extras.getString("NewsID");

        ViewUtils.inject(this);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Registered before the first load so the template page can reach tools.
        webView.addJavascriptInterface(new ToolsBridge(), "tools");
        loadNews();
        loadingDialog = LoadingDialog.createLoadingDialog(NewsShowActivity.this,"数据加载中...");
    }

}
