/*
 * Collects an examinee number, an admission ticket number, an ID card number and a captcha for the
 * admission-status lookup, and POSTs them to a signed query endpoint. A successful result is
 * forwarded to LuquZhuangTaiActivity. After a successful query the three identity fields are saved
 * to preferences, and they are restored into the form on create, resume and activity result. The
 * captcha image is loaded from a signed URL built with the current PHPSESSID cookie. A failed
 * query toasts the returned message, then loads a fresh captcha and clears the typed code.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.util.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LuquZhuangTaiLoginActivity extends BaseActivity {

	@ViewInject(R.id.tvBmh)
	private EditText examineeNoField;

	@ViewInject(R.id.tvZKH)
	private EditText admissionNoField;

	@ViewInject(R.id.tvSFZ)
	private EditText idCardField;

	@ViewInject(R.id.tvYZCODE)
	private EditText captchaField;

	@ViewInject(R.id.imgYzcode)
	private ImageView captchaImage;

	/**
	 * Created in onStart for each request and dismissed in both onSuccess and onFailure. It is
	 * null until the first request starts.
	 */
	protected Dialog progressDialog;

	@OnClick({ R.id.btn_back, R.id.imgYzcode, R.id.btnDoQuery })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(HomeActivity.class);
			break;
		case R.id.imgYzcode:
			refreshCaptcha();
			break;
		case R.id.btnDoQuery:
			doQuery();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luquzhuangtai_login);

		ViewUtils.inject(this);

		initCaptcha();

		restoreQueryHistory();

		loadAd(3);
	}

	private void refreshCaptcha() {
		MainApp.getInstance().imageLoader.displayImage(buildCaptchaUrl(), captchaImage);
	}

	private void initCaptcha() {
		MainApp.getInstance().imageLoader.displayImage(buildCaptchaUrl(), captchaImage);
	}

	/**
	 * Builds a new URL on every call. The r parameter holds the current time, so each URL is
	 * distinct and the image loader does not reuse the previous picture for it.
	 */
	private String buildCaptchaUrl() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("width", "186");
		hashMap.put("height", "75");
		hashMap.put("PHPSESSID", HttpHelper.getCookieValue("PHPSESSID"));
		hashMap.put("fontsize", "25");
		hashMap.put("codekey", "splqk");
		hashMap.put("r", String.valueOf(System.currentTimeMillis()));

		// HttpHelper signs the path together with these parameters. The query endpoint goes
		// through the same helper with no extra parameters.
		return HttpHelper.buildSignedUrl("/Api/code", hashMap);
	}

	/**
	 * Called only after a successful query, so only values that passed validation are stored. The
	 * captcha is never saved.
	 */
	private void saveQueryHistory() {

		MainApp.getInstance().prefs.putString("lq_ksh",
				examineeNoField.getText().toString().trim());
		MainApp.getInstance().prefs.putString("lq_zkzh",
				admissionNoField.getText().toString().trim());
		MainApp.getInstance().prefs.putString("lq_sfzh",
				idCardField.getText().toString().trim());

	}

	/**
	 * The empty defaults leave the fields blank on first use. The restore overwrites anything
	 * already typed, and it runs in onCreate, onResume and onActivityResult.
	 */
	private void restoreQueryHistory() {
		String lq_ksh = MainApp.getInstance().prefs.getString("lq_ksh", "");
		String lq_zkzh = MainApp.getInstance().prefs.getString("lq_zkzh", "");
		String lq_sfzh = MainApp.getInstance().prefs.getString("lq_sfzh", "");

		examineeNoField.setText(lq_ksh);
		admissionNoField.setText(lq_zkzh);
		idCardField.setText(lq_sfzh);
	}

	private void doQuery() {
		// The checks run in order and stop at the first failure, so only one toast appears.
		// Lengths are measured after trimming and must be exactly 14, 9 and 18 characters. For
		// example, a 13-character examinee number stops here.
		if (examineeNoField.getText().toString().trim().isEmpty()
				|| examineeNoField.getText().toString().trim().length() != 14)
			ToastUtil.showToast("请输入正确的考生号!");
		else if (admissionNoField.getText().toString().trim().isEmpty()
				|| admissionNoField.getText().toString().trim().length() != 9)
			ToastUtil.showToast("请输入正确的准考证号!");
		else if (idCardField.getText().toString().trim().isEmpty()
				|| idCardField.getText().toString().trim().length() != 18)
			ToastUtil.showToast("请输入正确的身份证号!");
		else if (captchaField.getText().toString().trim().isEmpty())
			ToastUtil.showToast("请输入验证码!");
		else {

			// The request sends the same trimmed values that were validated, as the form fields
			// ksh, zkzh, sfzh and yzm.
			RequestParams requestParams = new RequestParams();

			requestParams
					.addBodyParameter("ksh", examineeNoField.getText()
							.toString().trim());
			requestParams.addBodyParameter("zkzh", admissionNoField.getText()
					.toString().trim());
			requestParams
					.addBodyParameter("sfzh", idCardField.getText().toString()
							.trim());
			requestParams.addBodyParameter("yzm", captchaField.getText()
					.toString().trim());

			HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
					HttpHelper.buildSignedUrl("/Api/query/splqk", null),
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							progressDialog = LoadingDialog
									.createLoadingDialog(
											LuquZhuangTaiLoginActivity.this,
											"正在查询，请稍后……");
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							logDebug(responseInfo.result);
							try {

								// The dialog is dismissed before parsing, so a malformed response
								// still clears it before the catch shows the error toast.
								progressDialog.dismiss();

								// A response that is not a JSON object fails this cast. That
								// failure lands in the same catch as a parse error.
								JSONObject json = (JSONObject) new JSONTokener(
										responseInfo.result).nextValue();

								String status = json.getString("status");

								Intent i = new Intent(
										LuquZhuangTaiLoginActivity.this,
										LuquZhuangTaiActivity.class);

								Bundle bundle = new Bundle();
								bundle.putString("status", status);

								// Any status that ends in y is treated as success here, while the
								// result screen compares with equals("y").
								if (status.endsWith("y")) {

									saveQueryHistory();

									// getString turns a nested object into its JSON text, which
									// the result screen parses again.
									String data = json.getString("data");
									bundle.putString("data", data);
									i.putExtras(bundle);

									startActivity(i);
								} else {
									ToastUtil.showToast(json
											.getString("message"));

									// A fresh image plus an empty field makes the user read a new
									// code before retrying.
									refreshCaptcha();
									captchaField.setText("");
								}
							} catch (Exception ex) {
								ToastUtil.showToast("网络请求错误!");
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							progressDialog.dismiss();
							ToastUtil.showToast("网络请求错误!");
						}
					});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to this screen clears the typed code and loads a new image. On first start
		// this follows initCaptcha in onCreate, so the image is requested twice.
		captchaField.setText("");
		refreshCaptcha();

		restoreQueryHistory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from a started activity also reloads the captcha and the saved identity
		// fields.
		refreshCaptcha();

		restoreQueryHistory();

		super.onActivityResult(requestCode, resultCode, data);
	}
}
