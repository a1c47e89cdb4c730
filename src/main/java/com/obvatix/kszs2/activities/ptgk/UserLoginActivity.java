/*
 * Logs a user in with a phone number or email plus a password. onCreate prefills the user name
 * from the last stored email, or from the last stored phone if there is no email. doLogin checks
 * minimum lengths, then POSTs UserName and Password to the signed login endpoint. On success it
 * stores the returned user ID, nickname and email, plus the history email and phone that the
 * prefill reads next time, then opens YuanXiaoDaYiActivity. Register replaces this screen with the
 * registration screen.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.util.HttpHelper;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserLoginActivity extends BaseActivity {

	@ViewInject(R.id.tvUserName)
	protected EditText userNameField;

	@ViewInject(R.id.tvPassword)
	protected EditText passwordField;

	@OnClick({ R.id.btn_back, R.id.btnRegister, R.id.btnDoLogin, R.id.btnGetPwd })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(YuanXiaoDaYiActivity.class);
			break;
		case R.id.btnDoLogin:
			doLogin();
			break;
		case R.id.btnRegister:
			openRegister();
			break;
		case R.id.btnGetPwd:
			// Password recovery is not handled in the app; the button only shows a toast that
			// points the user to the website.
			ToastUtil.showToast("尊敬的用户,请前往http://www.sceeo.com修改密码!");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		ViewUtils.inject(this);

		restoreHistoryUser();
	}

	protected void restoreHistoryUser() {
		String historyUserEmail = MainApp.getInstance().prefs.getString(
				"HistoryUserEmail", "");
		String historyUserPhone = MainApp.getInstance().prefs.getString(
				"HistoryContactPhone", "");
		// The email takes priority. If no email is stored but a phone is, the phone is shown; if
		// neither is stored, the field stays unchanged.
		if (!historyUserEmail.isEmpty())
			userNameField.setText(historyUserEmail);
		else if (!historyUserPhone.isEmpty())
			userNameField.setText(historyUserPhone);
	}

	protected void openRegister() {
		startActivityAndFinish(UserRegisterActivity.class);
	}

	protected void doLogin() {

		String userName = userNameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();

		// The first failing check shows its toast and stops. Minimums apply after trimming: 2
		// characters for the user name and 3 for the password, so a password like "ab" is
		// rejected.
		if (userName.isEmpty())
			ToastUtil.showToast("请输入手机号码/Email");
		else if (userName.length() < 2)
			ToastUtil.showToast("手机号码/Email长度太短!");
		else if (password.isEmpty())
			ToastUtil.showToast("请输入输入密码");
		else if (password.length() < 3)
			ToastUtil.showToast("密码长度太短!");
		else {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("UserName", userName);
			requestParams.addBodyParameter("Password", password);

			HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
					HttpHelper.buildSignedUrl("/Api/user/login", null),
					requestParams, new RequestCallBack<String>() {
						// No progress dialog is shown for login, so the callback has nothing to
						// set up.
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							logDebug(responseInfo.result);
							try {
								JSONObject json = (JSONObject) new JSONTokener(
										responseInfo.result).nextValue();

								// As with the admission query, any status ending in y counts as
								// success.
								if (json.getString("status").endsWith("y")) {
									ToastUtil.showToast("登陆成功!");

									// The data object must hold all five keys read below. If one
									// is missing, the parse throws after the earlier keys have
									// already been written, and the catch shows the network error
									// toast.
									JSONObject data = json
											.getJSONObject("data");

									MainApp.getInstance().prefs.putString("UserID",
											data.getString("UserID"));
									MainApp.getInstance().prefs.putString("UserNick",
											data.getString("UserNick"));
									MainApp.getInstance().prefs.putString("UserEmail",
											data.getString("UserEmail"));

									// These history keys are the ones restoreHistoryUser reads, so
									// they decide the prefill on the next visit.
									MainApp.getInstance().prefs.putString(
											"HistoryUserEmail",
											data.getString("UserEmail"));
									MainApp.getInstance().prefs.putString(
											"HistoryContactPhone",
											data.getString("ContactPhone"));

									startActivityAndFinish(YuanXiaoDaYiActivity.class);

									finish();
								} else {
									ToastUtil.showToast(json
											.getString("message"));
								}
							} catch (Exception ex) {
								ToastUtil.showToast("网络请求错误!");
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							// A transport failure shows the same toast as an unparseable response,
							// so the user cannot tell them apart.
							ToastUtil.showToast("网络请求错误!");
						}
					});
		}
	}
}
