/*
 * Collects the exam number, admission number, ID card number and captcha, checks their lengths,
 * and posts them to the score query endpoint. On a success reply the whole reply is forwarded to
 * ChengJiChaXunActivity and the three numbers are saved in prefs. On a failure reply its message
 * is shown and a fresh captcha is loaded. Each time the screen comes back, onResume clears the
 * captcha field, reloads the image and restores the saved numbers.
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

public class ChengJiChaXunLoginActivity extends BaseActivity {

	
	/**
	 * Created in each request's onStart and dismissed in onFailure or onSuccess, so it exists only
	 * while a query runs.
	 */
	protected Dialog progressDialog;
	

	
	@ViewInject(R.id.tvBmh)
	private EditText examNumberInput;
	
	@ViewInject(R.id.tvZKH)
	private EditText admissionNoInput;
	
	@ViewInject(R.id.tvSFZ)
	private EditText idCardInput;
	
	@ViewInject(R.id.tvYZCODE)
	private EditText captchaInput;
	
	@ViewInject(R.id.imgYzcode)
	private ImageView captchaImage;

	
	
	/**
	 * 刷新验证码
	 */
	private void refreshCaptcha() {
		MainApp.getInstance().imageLoader.displayImage(buildCaptchaUrl(),
				captchaImage);
	}
	
	/**
	 * 构建验证码URL
	 */
	private String buildCaptchaUrl(){
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("width", "186");
		p.put("height", "75");
		// Passes the current PHPSESSID cookie value in the URL. The r timestamp makes every URL
		// distinct, so each refresh asks for a new image rather than reusing an earlier one.
		p.put("PHPSESSID",HttpHelper.getCookieValue("PHPSESSID"));
		p.put("fontsize", "25");
		p.put("codekey", "spcjk");
		p.put("r", String.valueOf(System.currentTimeMillis()));
		return  HttpHelper.buildSignedUrl(
				"/Api/code", p);
	}
	
	private void saveQueryInputs(){
		// The trimmed numbers are saved only after a successful query.
		MainApp.getInstance().prefs.putString("cj_ksh", examNumberInput.getText().toString().trim());
		MainApp.getInstance().prefs.putString("cj_zkzh", admissionNoInput.getText().toString().trim());
		MainApp.getInstance().prefs.putString("cj_sfzh", idCardInput.getText().toString().trim());
	}
	
	private void restoreQueryInputs(){
		// The empty string is the default, so the fields stay blank until a first successful
		// query.
		examNumberInput.setText(MainApp.getInstance().prefs.getString("cj_ksh",""));
		admissionNoInput.setText(MainApp.getInstance().prefs.getString("cj_zkzh",""));
		idCardInput.setText(MainApp.getInstance().prefs.getString("cj_sfzh",""));
	}
	
	/**
	 * 查询提交
	 */
	private void submitQuery() {
		// Checks run in order and stop at the first failure with its toast: after trimming,
		// exactly 14, 9 and 18 characters, then a non-empty captcha. For example, a 13-character
		// exam number stops at this first check.
		if (examNumberInput.getText().toString().trim().isEmpty()||
				examNumberInput.getText().toString().trim().length()!=14) {
			ToastUtil.showToast("请输入正确的考生号!");
		} else if (admissionNoInput.getText().toString().trim().isEmpty()||
				admissionNoInput.getText().toString().trim().length()!=9) {
			ToastUtil.showToast("请输入正确的准考证号!");
		} else if (idCardInput.getText().toString().trim().isEmpty()||
				idCardInput.getText().toString().trim().length()!=18) {
			ToastUtil.showToast("请输入正确的身份证号!");
		} else if (captchaInput.getText().toString().trim().isEmpty()) {
			ToastUtil.showToast("请输入验证码!");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("ksh",examNumberInput.getText().toString().trim());
			params.addBodyParameter("zkzh",admissionNoInput.getText().toString().trim());
			params.addBodyParameter("sfzh",idCardInput.getText().toString().trim());
			params.addBodyParameter("yzm",captchaInput.getText().toString().trim());
			HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
					HttpHelper.buildSignedUrl("/Api/query/spcjk", null),params, new RequestCallBack<String>() {
						

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							ToastUtil.showToast("网络请求错误!");
						}
						
						@Override
						public void onStart() {
							// The dialog is created here, so onFailure and onSuccess rely on
							// onStart having run first.
							progressDialog = LoadingDialog.createLoadingDialog(
									ChengJiChaXunLoginActivity.this, "正在查询，请稍后……");
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								progressDialog.dismiss();
								logDebug(response.result);
								JSONObject json = (JSONObject) new JSONTokener(
										response.result).nextValue();
								// Any status ending in "y" counts as success. The raw reply text,
								// not the parsed object, goes to the result screen.
								if (json.getString("status").endsWith("y")) {
									saveQueryInputs();
									Intent intent=new Intent(ChengJiChaXunLoginActivity.this, ChengJiChaXunActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("data", response.result);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									ToastUtil.showToast(json
											.getString("message"));
									// A rejected query loads a new captcha and clears the typed
									// code.
									refreshCaptcha();
									captchaInput.setText("");
								}
							} catch (Exception e) {
								// Reached when the reply is not a JSON object or lacks a status or
								// message field.
								ToastUtil.showToast("网络请求错误!");
							}
						}
					});
		}

	}

	private void initCaptcha(){
		MainApp.getInstance().imageLoader.displayImage(buildCaptchaUrl(), captchaImage);
	}
	
	@OnClick({ R.id.btn_back, R.id.imgYzcode, R.id.btnDoQuery })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(HomeActivity.class);
			break;
		case R.id.imgYzcode:
			refreshCaptcha();
			break;
		case R.id.btnDoQuery:
			submitQuery();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {			
		// Loads a new captcha and restores the saved numbers when a started activity returns a
		// result.
		refreshCaptcha();
		restoreQueryInputs();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chengjichaxun_login);
		ViewUtils.inject(this);
		initCaptcha();
		restoreQueryInputs();
		loadAd(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including from the result screen. On first launch
		// it runs right after onCreate and requests the captcha image again with a new timestamp.
		captchaInput.setText("");
		refreshCaptcha();
		restoreQueryInputs();
	}

}
