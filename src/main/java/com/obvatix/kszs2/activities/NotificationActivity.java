/*
 * Shows a notification's title, content and time in a WebView. It fills an HTML template from
 * assets with the extras msg_title, msg_content and created_at. Going back, by the button or the
 * back key, opens HomeActivity.
 */
package com.obvatix.kszs2.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.ptgk.HomeActivity;
import com.obvatix.kszs2.util.AppUtil;

public class NotificationActivity extends BaseActivity {

    @ViewInject(R.id.webViewNews) protected WebView webView;

    /**
     * Empty defaults; a missing extra gives getString null, and replace then throws into the catch
     * below.
     */
    private String title = "",content = "",createdAt = "";

    @OnClick(R.id.btn_back) public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                startActivityAndFinish(this, HomeActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivityAndFinish(this, HomeActivity.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        try {
            title = getIntent().getExtras().getString("msg_title");
            content = getIntent().getExtras().getString("msg_content");
            createdAt = getIntent().getExtras().getString("created_at");

            ViewUtils.inject(this);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            String htmlStr = AppUtil.readAssetFile("tp/notification.htm");
            // Each value replaces its placeholder word wherever it appears and goes into the page
            // as HTML.
            htmlStr = htmlStr.replace("msg_title",title);
            htmlStr = htmlStr.replace("msg_content",content);
            htmlStr = htmlStr.replace("created_at",createdAt);
            webView.loadDataWithBaseURL(null, htmlStr, "text/html; charset=UTF-8", null, null);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
