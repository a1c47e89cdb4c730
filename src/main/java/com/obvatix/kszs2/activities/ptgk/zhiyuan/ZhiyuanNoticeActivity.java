/*
 * Fetches the notice and shows it, rendering its HTML content with Html.fromHtml. The user may
 * move on to ZhiyuanMainActivity only after ticking the agreement box. The request uses the access
 * token saved by the login screen. Back returns to the login screen.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;

import org.json.JSONObject;

public class ZhiyuanNoticeActivity extends BaseActivity {

    /**
     * Created in the request's onStart and dismissed in both outcome callbacks.
     */
    protected Dialog loadingDialog;

    @ViewInject(R.id.tvZhiyuanNoticeTitle) private TextView titleText;
    @ViewInject(R.id.tvZhiyuanNoticeContent) private TextView contentText;
    @ViewInject(R.id.cbAgree) private CheckBox agreeCheckBox;

    @OnClick({R.id.btn_back, R.id.btnNextStep})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.startActivityWithTransition(ZhiyuanLoginActivity.class);
                break;
            case R.id.btnNextStep:
                this.goNextStep();
                break;
        }
    }

    /**
     * Unchecked, the user stays here with a toast. Checked, the main screen opens and this one
     * finishes, so back from there does not return here.
     */
    private void goNextStep() {
        if (this.agreeCheckBox.isChecked()) {
            Intent intent = new Intent(ZhiyuanNoticeActivity.this,ZhiyuanMainActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            ToastUtil.showToast("请先阅读填报须知！");
        }
    }

    protected void loadNotice() {
        String accessToken = this.getAccessToken(ZhiyuanLoginActivity.class);

        HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpHelper.buildUrl("/Api/zhiyuan/GetBeginNotice&accessToken=" + accessToken, true),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        loadingDialog = LoadingDialog.createLoadingDialog(ZhiyuanNoticeActivity.this, "数据加载中,请稍后……");
                        loadingDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast("网络请求错误!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        logDebug(responseInfo.result);

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            if (jsonObject.getString("status").equalsIgnoreCase("y")) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");

                                titleText.setText(dataJson.getString("title"));

                                // The content field is HTML; fromHtml turns it into styled text
                                // for the TextView, and a title or content key missing from data
                                // sends control to the catch.
                                Spanned resultText = Html.fromHtml(dataJson.getString("content"));

                                contentText.setText(resultText);

                            } else {
                                String msg = jsonObject.getString("message");
                                // The server message goes to handleExpired before it is shown as a
                                // toast.
                                handleExpired(msg);
                                ToastUtil.showToast(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast("网络请求错误!");
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadAd(10) runs right after the request starts and does not wait for the notice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuan_notice);
        ViewUtils.inject(this);
        loadNotice();
        loadAd(10);
    }
}
