/*
 * Shows one college's details in a WebView, chosen by the MOECode extra. onCreate reads that code,
 * binds the views, sets the WebView's default encoding, requests the college and registers the tab
 * listener. A successful reply is parsed into college, and its introduction is shown. Later tab
 * changes reuse that stored bean to show the introduction, the admission rules or the admission
 * history. Each text is URL-decoded as gb2312 and prefixed with a viewport meta tag and a style
 * block.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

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
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.YuanXiaoBean;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class YuanXiaoDaQuanDetailActivity extends BaseActivity{

    @ViewInject(R.id.webView)
    protected WebView webView;

    @ViewInject(R.id.radioGroupNav)
    protected RadioGroup navGroup;

    /**
     * college is null until the request succeeds. A tab change before then throws inside the
     * listener's try, the error is ignored, and nothing is loaded.
     */
    protected String moeCode;
    protected YuanXiaoBean college;

    @OnClick(R.id.btn_back)
    public void OnClick(View v){
        switch (v.getId()){
            case R.id.btn_back:
                // Closes the screen with result code 200 for the activity that opened it.
                finishWithResultCode(200);
                break;
        }
    }

    protected void initNavListener(){
        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try
                {
                    // Each tab change starts again from this viewport and font header and adds the
                    // chosen section's decoded HTML after it.
                    String base = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />" +
                            "<style type=\"text/css\">html{font-family: sans-serif;-webkit-text-size-adjust: 100%;}</style>";
                    switch (checkedId) {
                        case R.id.nav1:
                            //基本介绍
                            base += URLDecoder.decode(college.getCollegeIntr(), "gb2312");
                            // A null base URL and null history URL are passed, so the HTML is
                            // rendered on its own.
                            webView.loadDataWithBaseURL(null, base, "text/html; charset=utf-8", null, null);
                            break;

                        case R.id.nav2:
                            //招生章程
                            base += URLDecoder.decode(college.getCollegeRules(), "gb2312");
                            webView.loadDataWithBaseURL(null, base, "text/html; charset=utf-8", null, null);
                            break;

                        case R.id.nav3:
                            //历年招生
                            base += URLDecoder.decode(college.getHisAdmission(), "gb2312");
                            webView.loadDataWithBaseURL(null, base, "text/html; charset=utf-8", null, null);
                            break;
                    }
                }
                catch (Exception e)
                {

                }
            }
        });
    }



    //获取院校详细
    protected void loadCollege()
    {
        HttpUtils httpUtils = new HttpUtils();

        HashMap<String,String> ps = new HashMap<String,String>();
        ps.put("MOECode",moeCode);

        // Builds the same signed URL once for the log and again for the request.
        logDebug(HttpHelper.buildSignedUrl("/Api/query/college", ps));

        httpUtils.send(HttpRequest.HttpMethod.GET, HttpHelper.buildSignedUrl("/Api/query/college", ps), new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast("网络请求错误a!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try
                {
                    logDebug(responseInfo.result);
                    JSONObject jo = (JSONObject) new JSONTokener(responseInfo.result).nextValue();
                    String status = jo.getString("status");
                    String msg = jo.getString("message");
                    if(status.endsWith("y"))
                    {
                        // The "data" value is read as a string and handed to the bean parser.
                        college = YuanXiaoBean.fromJson(jo.getString("data"));
                        String collegeIntr = URLDecoder.decode(college.getCollegeIntr(),"gb2312");
                        logDebug(collegeIntr);
                        //加上Meta头
                        String html = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />" +
                                collegeIntr;
                        webView.loadDataWithBaseURL(null, html,"text/html; charset=utf-8", null, null);
                    }
                    else
                    {
                        ToastUtil.showToast(msg);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ToastUtil.showToast("网络请求错误b!");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanxiaodaquan_detail);

        // Expects the intent to have extras with MOECode. It is read before injection because only
        // the views depend on inject.
        moeCode = this.getIntent().getExtras().getString("MOECode");
        ViewUtils.inject(this);
        // Sets UTF-8 as the WebView's fallback text encoding, matching the charset passed to each
        // loadDataWithBaseURL call.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        loadCollege();
        // The tab listener is registered while the first request is still running, because the
        // response arrives asynchronously.
        initNavListener();
    }
}
