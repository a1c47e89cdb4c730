/*
 * Shows the notice for the end of the application period, fetched with the access token that
 * getAccessToken returns. loadEndNotice shows a loading dialog in onStart and dismisses it in
 * either outcome. On success it puts the plain title and the HTML-rendered content into the two
 * injected views; on failure it passes the server message to handleExpired. The back button, the
 * next-step button and the system back key all go through backToMain.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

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
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.util.HttpHelper;

import org.json.JSONObject;

public class ZhiyuanEndNoticeActivity extends BaseActivity {

	protected Dialog progressDialog;

	@ViewInject(R.id.tvZhiyuanNoticeTitle)
	private TextView titleView;
	@ViewInject(R.id.tvZhiyuanNoticeContent)
	private TextView contentView;

	/**
	 * Starts ZhiyuanMainActivity and finishes this screen instead of popping back, so returning
	 * always lands on that screen.
	 */
	private void backToMain() {
		startActivity(new Intent(this, ZhiyuanMainActivity.class));
		finish();
	}

	@OnClick(value = { R.id.btn_back, R.id.btnNextStep })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backToMain();
			break;
		case R.id.btnNextStep:
			backToMain();
			break;
		default:
			break;
		}
	}

	protected void loadEndNotice() {
		final Class<?> loginClass = ZhiyuanLoginActivity.class;
		String accessToken = getAccessToken(loginClass);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// The token is appended to the path as a string before buildUrl processes the whole URL.
		String url = "/Api/zhiyuan/GetEndNotice&accessToken=" + accessToken;
		url = HttpHelper.buildUrl(url, true);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// progressDialog is only assigned here, so both later callbacks rely on
						// onStart having run first.
						progressDialog = LoadingDialog.createLoadingDialog(
								ZhiyuanEndNoticeActivity.this, "数据加载中,请稍后……");
						progressDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						ToastUtil.showToast("网络请求错误!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						progressDialog.dismiss();
						logDebug(data.result);
						try {
							JSONObject json = new JSONObject(data.result);
							String status = json.getString("status");
							// The check ignores case, so "y" and "Y" both count as success.
							if (status.equalsIgnoreCase("y")) {
								// The data object must hold both title and content; a missing key
								// throws and the catch shows the network error toast after the
								// title may already be set.
								json = json.getJSONObject("data");
								String title = json.getString("title");
								titleView.setText(title);
								String content = json.getString("content");
								Spanned noticeText = Html.fromHtml(content);
								contentView.setText(noticeText);
							} else {
								String message = json.getString("message");
								// handleExpired gets the message before the toast is shown.
								handleExpired(message);
								ToastUtil.showToast(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast("网络请求错误!");
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_end_notice);
		ViewUtils.inject(this);
		loadEndNotice();
		// The notice request is asynchronous, so the ad load starts without waiting for it.
		loadAd(11);
	}

}
