/*
 * Fetches an HTML page from the GetAspirationHtml endpoint as soon as the screen opens and renders
 * it in a WebView. The query carries the login token and the jddm, pcdm and jhxzdm extras. A reply
 * with status y has its data string loaded as the page; any other status shows the server message
 * and goes to ZhiyuanMainActivity. The back button also goes to that screen.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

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

public class ZhiyuanShowActivity extends BaseActivity {
	@ViewInject(R.id.webViewZhiyuan)
	private WebView webView;

	protected Dialog progressDialog;

	@OnClick({ R.id.btn_back, R.id.btnNextStep })
	public void OnClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(ZhiyuanMainActivity.class);
			break;
		}
	}

	protected void loadHtml() {
		String url;
		final String accessToken = getAccessToken(ZhiyuanLoginActivity.class);
		url = "&accessToken=" + accessToken;
		url += "&jddm=" + getIntent().getExtras().getString("jddm");
		url += "&pcdm=" + getIntent().getExtras().getString("pcdm");
		url += "&jhxzdm=" + getIntent().getExtras().getString("jhxzdm");
		// The current time in milliseconds makes each request URL different from the previous one.
		url += "&r=" + String.valueOf(System.currentTimeMillis());

		HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				HttpHelper.buildUrl("/Api/zhiyuan/GetAspirationHtml&" + url, true),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(final HttpException error,
							final String msg) {
						progressDialog.dismiss();
						ToastUtil.showToast("网络请求错误!");
					}

					@Override
					public void onStart() {
						progressDialog = LoadingDialog.createLoadingDialog(
								ZhiyuanShowActivity.this,
								"数据加载中,请稍后……");
						progressDialog.show();
					}

					@Override
					public void onSuccess(
							final ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						logDebug(responseInfo.result);
						try {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if (status.equalsIgnoreCase("y")) {
								final String data = jsonObject.getString("data");
								 // With a null base URL the string is loaded as a standalone
								 // document, so relative links and images in it have no base
								 // address to resolve against.
								 webView.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8", null, null);
							} else {
								final String message = jsonObject.getString("message");
								// handleExpired sees the message before the toast and before the
								// jump back to the main screen.
								handleExpired(message);
								ToastUtil.showToast(message);
								startActivityWithTransition(ZhiyuanMainActivity.class);
							}
						} catch (final Exception e) {
							e.printStackTrace();
							ToastUtil.showToast("网络请求错误!");
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_show);
		ViewUtils.inject(this);
		
		loadHtml();
	}

}
