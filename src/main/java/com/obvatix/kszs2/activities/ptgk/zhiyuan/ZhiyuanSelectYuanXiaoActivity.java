/*
 * Lets the user enter a college code, checks it with the server, and hands the confirmed code and
 * name back to the caller. onCreate fills the field from the yxdh extra and parses the data extra
 * into the category bean. The bean's fields, the zyh extra and the entered code together form the
 * GetCollege query. The server reply decides what follows: a message dialog for certain message
 * types, then either a 101 result carrying collegeNO and collegeName or a cleared field for
 * another try. Submitting a blank field skips the request and returns 101 with both values empty.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.beans.ZhiyuanCategoryBean;

import org.json.JSONObject;

public class ZhiyuanSelectYuanXiaoActivity extends BaseActivity {
	@ViewInject(R.id.tvYxdh)
	private TextView collegeNoView;
	private ZhiyuanCategoryBean categoryBean;

	/**
	 * Created in onStart of each request and dismissed in onFailure or onSuccess, so each loading
	 * dialog covers exactly one request.
	 */
	protected Dialog progressDialog;
	protected String collegeNo;

	@OnClick({ R.id.btnSubmit, R.id.btnCancel })
	public void OnClick(final View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			submit();
			break;
		case R.id.btnCancel:
			finishWithResultCode(101);
			break;
		}
	}

	protected void submit() {
		// Blank or whitespace-only input counts as clearing the choice, and no request is made.
		if (collegeNoView.getText().toString().trim().isEmpty()) {
			final Intent intent = new Intent();
			final Bundle bundle = new Bundle();
			bundle.putString("collegeNO", "");
			bundle.putString("collegeName", "");
			intent.putExtras(bundle);

			finishWithResult(101, intent);
		} else {
			// 		获取院校
			String url;
			// Each parameter is appended as &name=value. For example, jddm 01 and an entered code
			// 1234 give &jddm=01 … &yxdh=1234, which is placed after the access token in the
			// request path.
			url = "&jddm=" + categoryBean.getJddm();
			url += "&kslx=" + categoryBean.getKslx();
			url += "&pcdm=" + categoryBean.getPcdm();
			url += "&kldm=" + categoryBean.getKldm();
			url += "&jhxzdm=" + categoryBean.getJhxzdm();
			url += "&zyh=" + getIntent().getExtras().getString("zyh");
			url += "&yxdh=" + collegeNoView.getText().toString().trim();
			final String accessToken = getAccessToken(ZhiyuanLoginActivity.class);

			HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
					HttpHelper.buildUrl("/Api/zhiyuan/GetCollege&accessToken=" + accessToken + url, true),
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
									ZhiyuanSelectYuanXiaoActivity.this,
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
									final JSONObject data = jsonObject
											.getJSONObject("data");
									final boolean success = data
											.getBoolean("success");
									// data.success gates the whole lookup. When it is false, only
									// the generic toast below is shown, the field is cleared, and
									// no collegeMessage is read.
									if (success) {
										final boolean collegeSuccess = data.getBoolean("collegeSuccess");
										final String collegeMessageType = data.getString("collegeMessageType");
										String collegeMessage = data.getString("collegeMessage");
										final String collegeName = data.getString("collegeName");
										final String collegeNO = data.getString("collegeNO");
										// An empty collegeMessage is replaced so that a dialog
										// never opens with a blank body.
										if (collegeMessage.isEmpty()) {
											collegeMessage = "院校代码异常或网络异常请检查!";
										}
										// Only ERROR, CAUTION and WARN, in any case, open a
										// dialog; other types show nothing. On collegeSuccess the
										// screen finishes once the dialog is dismissed.
										AlertDialog alertDialog = null;
										if (collegeMessageType.equalsIgnoreCase("ERROR")
												|| collegeMessageType.equalsIgnoreCase("CAUTION") 
												|| collegeMessageType.equalsIgnoreCase("WARN")) {
											AlertDialog.Builder builder=new AlertDialog.Builder(ZhiyuanSelectYuanXiaoActivity.this)
											.setMessage(collegeMessage)  
											.setPositiveButton("确定", new DialogInterface.OnClickListener(){     
												@Override  
												public void onClick(DialogInterface dialog,   
														int which) { 
													dialog.dismiss();
												}     
											});
											
											// The title is set after create() using the same type
											// checks. The 确定 button only dismisses, leaving any
											// finish to the dismiss listener attached below.
											alertDialog = builder.create();
											
											if (collegeMessageType.equalsIgnoreCase("ERROR")) {
												alertDialog.setTitle("系统错误");
											} else if (collegeMessageType.equalsIgnoreCase("CAUTION")) {
												alertDialog.setTitle("系统提示");
											} else if (collegeMessageType.equalsIgnoreCase("WARN")) {
												alertDialog.setTitle("系统警告");
											}
											alertDialog.show();
										}
										
										// Example: type WARN with collegeSuccess true shows a 系统警告
										// dialog; pressing 确定 dismisses it, and the listener then
										// returns 101 with collegeNO and collegeName. Any type
										// other than the three, with collegeSuccess true, returns
										// at once.
										if (collegeSuccess) {
											final Intent intent = new Intent();
											final Bundle bundle = new Bundle();
											bundle.putString("collegeNO", collegeNO);
											bundle.putString("collegeName", collegeName);
											intent.putExtras(bundle);
											
											if (alertDialog == null) {
												finishWithResult(101, intent);
											} else {
												alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														finishWithResult(101, intent);
													}
												});
											}
										} else {
											// A rejected code is cleared, so pressing submit again
											// without editing returns the empty result instead of
											// repeating the lookup.
											collegeNoView.setText("");
										}
									} else {
										ToastUtil.showToast("院校代码异常或网络异常请检查!");
										collegeNoView.setText("");
									}
								} else {
									// The server message goes through handleExpired before it is
									// shown as a toast.
									final String message = jsonObject.getString("message");
									handleExpired(message);
									ToastUtil.showToast(message);
								}
							} catch (final Exception e) {
								e.printStackTrace();
								ToastUtil.showToast("网络请求错误!");
							}
						}
					});

		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_select_yuanxiao);
		ViewUtils.inject(this);

		collegeNo = getIntent().getExtras().getString("yxdh");

		if (collegeNo != null) {
			collegeNoView.setText(collegeNo);
		}

		// Parsed once here. submit reads categoryBean for every query, so the data extra must hold
		// the category JSON.
		categoryBean = ZhiyuanCategoryBean.fromJson(getIntent().getExtras()
				.getString("data"));

	}
}
