/*
 * Lists the contacts for application enquiries: a name, a phone number and an office address for
 * each entry, fetched with the token from getAccessToken. loadContacts turns the contacts array
 * into one numbered HTML string and sets it on a single text view. It shows a loading dialog from
 * onStart until either callback ends. The type extra, read in onCreate after the request starts,
 * only decides where going back leads.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiyuanEnquiriesActivity extends BaseActivity {

	protected Dialog progressDialog;

	@ViewInject(R.id.tvEnquiries)
	private TextView contactView;

	private int type = -1; // 1: going back opens ZhiyuanMainActivity

	/**
	 * Both the back button and the system back key come here, so type alone chooses between
	 * opening the main screen and finishing with result 105.
	 */
	private void goBack() {
		if (type == 1) {
			startActivityWithTransition(ZhiyuanMainActivity.class);
		} else {
			finishWithResultCode(105);
		}
	}

	@OnClick(value = { R.id.btn_back })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}

	protected void loadContacts() {
		String accessToken = getAccessToken(ZhiyuanLoginActivity.class);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		String url = "/Api/zhiyuan/GetContact&accessToken=" + accessToken;
		url = HttpHelper.buildUrl(url, true);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Assigned only in onStart, which both result callbacks rely on when they
						// dismiss it.
						progressDialog = LoadingDialog.createLoadingDialog(
								ZhiyuanEnquiriesActivity.this, "数据加载中,请稍后……");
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
							// Case is ignored, so "y" and "Y" both count as success; any other
							// status goes to handleExpired and a toast.
							if (status.equalsIgnoreCase("y")) {
								json = json.getJSONObject("data");
								JSONArray array = json.getJSONArray("contacts");
								String contacts = "";
								// Each entry is numbered from 1. For i = 0 it produces
								// "1&nbsp;&nbsp;name<br />咨询电话：…<br />办公地址：…<br /><br />". An
								// empty array leaves the text empty.
								for (int i = 0; i < array.length(); i++) {
									// json is reused for each entry, since the outer object is no
									// longer needed once the array is taken.
									json = array.getJSONObject(i);
									contacts += (i + 1) + "&nbsp;&nbsp;";
									contacts += json.getString("name");
									contacts += "<br />咨询电话：";
									// Each entry must have name, contact and address keys, even
									// empty ones; a missing key throws and the catch drops the
									// whole list with a toast.
									String contact = json.getString("contact");
									String address = json.getString("address");
									// An empty phone or address is shown as "暂未公布", so every entry
									// keeps its two labelled lines.
									contacts += ((contact.isEmpty() ? "暂未公布"
											: contact) + "<br />办公地址：");
									contacts += ((address.isEmpty() ? "暂未公布"
											: address) + "<br /><br />");
								}
								Spanned contactsText = Html.fromHtml(contacts);
								contactView.setText(contactsText);
							} else {
								String message = json.getString("message");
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
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_aspiration);
		ViewUtils.inject(this);
		loadContacts();
		// Without extras, getExtras returns null and the catch keeps type at -1. Extras without a
		// "type" key give 0. Both cases take the finishWithResultCode(105) path, and only type 1
		// opens the main screen.
		try {
			Bundle bundle = getIntent().getExtras();
			type = bundle.getInt("type");
		} catch (Exception e) {
		}
	}

}
