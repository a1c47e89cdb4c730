/*
 * Checks a major code entered by the user against the server and returns the accepted code and
 * name to the caller under result code 102, always echoing the caller's currentIndex. The
 * GetProfessional query combines the category bean parsed from the data extra with the zyh, yxdh
 * and ytlbdm extras and the typed code. Replies of type ERROR, CAUTION or WARN open a titled
 * dialog. The autoReturn flag decides whether a successful result is returned at once or only
 * after the user presses the dialog's button. A blank field returns 102 with empty code and name
 * without making a request.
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

public class ZhiyuanSelectZhuanYeActivity extends BaseActivity {
	@ViewInject(R.id.tvZydh)
	private TextView majorCodeView;
	private ZhiyuanCategoryBean categoryBean;
	
	protected Dialog progressDialog;
	/**
	 * professionalNo, professionalName and professionalSuccess are fields rather than locals
	 * because the dialog button handler reads them after onSuccess has returned.
	 */
	protected String professionalNo;
	protected String professionalName;
	protected boolean professionalSuccess;
	/**
	 * Starts true and is set to false by a CAUTION or WARN reply. Nothing sets it back, so later
	 * submits on the same screen also wait for the dialog button.
	 */
	protected boolean autoReturn = true;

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
		if (majorCodeView.getText().toString().trim().isEmpty()) {
			final Intent intent = new Intent();
			final Bundle bundle = new Bundle();
			bundle.putString("professionalNO", "");
			bundle.putString("professionalName", "");			
			bundle.putString("currentIndex", getIntent().getExtras().getString("currentIndex"));
			intent.putExtras(bundle);

			finishWithResult(102, intent);
		} else {
			// 		获取专业
			String url;
			String ytlbdmValue = "";
			final String ytlbdm = getIntent().getExtras().getString("ytlbdm");
			// A null extra, an empty one, and the literal text null all send an empty ytlbdm; for
			// example, an extra of "null" yields &ytlbdm= with nothing after it.
			if (ytlbdm == null || ytlbdm.isEmpty() || ytlbdm.equals("null")) {			
			} else {
				ytlbdmValue = ytlbdm;
			}
			url = "&jddm=" + categoryBean.getJddm();
			url += "&kslx=" + categoryBean.getKslx();
			url += "&pcdm=" + categoryBean.getPcdm();
			url += "&kldm=" + categoryBean.getKldm();
			url += "&jhxzdm=" + categoryBean.getJhxzdm();
			// zyh and yxdh are appended as given, so a missing extra becomes the text null in the
			// query.
			url += "&zyh=" + getIntent().getExtras().getString("zyh");
			url += "&yxdh=" + getIntent().getExtras().getString("yxdh");
			url += "&ytlbdm=" + ytlbdmValue;
			url += "&zydh=" + majorCodeView.getText().toString().trim();
			final String accessToken = getAccessToken(ZhiyuanLoginActivity.class);
			
			HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
					HttpHelper.buildUrl("/Api/zhiyuan/GetProfessional&accessToken=" + accessToken + url, true),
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
									ZhiyuanSelectZhuanYeActivity.this,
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
									if (success) {
										final String professionalMessageType = data.getString("professionalMessageType");
										String professionalMessage = data.getString("professionalMessage");
										professionalName = data.getString("professionalName");
										professionalNo = data.getString("professionalNO");
										professionalSuccess = data.getBoolean("professionalSuccess");
										if (professionalMessage.isEmpty()) {
											professionalMessage = "专业代码错误或网络异常请检查!";
										}
										// Any other message type shows no dialog and leaves
										// autoReturn unchanged.
										if (professionalMessageType.equalsIgnoreCase("ERROR")
												|| professionalMessageType.equalsIgnoreCase("CAUTION") 
												|| professionalMessageType.equalsIgnoreCase("WARN")) {
											AlertDialog.Builder builder=new AlertDialog.Builder(ZhiyuanSelectZhuanYeActivity.this)
											.setMessage(professionalMessage)  
											.setPositiveButton("确定", new DialogInterface.OnClickListener(){     
												@Override  
												public void onClick(DialogInterface dialog,   
														int which) { 
													dialog.dismiss();
													// The button returns the result only when autoReturn
													// has been turned off, and only if the server sent a
													// non-empty name and professionalSuccess; otherwise
													// pressing it just closes the dialog.
													if (autoReturn == false) {
														if (!professionalName.isEmpty() && professionalSuccess) {
															returnResult();
														}
													}
												}     
											});
											
											final AlertDialog alertDialog = builder.create();
											
											if (professionalMessageType.equalsIgnoreCase("ERROR")) {
												alertDialog.setTitle("系统错误");
											} else if (professionalMessageType.equalsIgnoreCase("CAUTION")) {
												alertDialog.setTitle("系统提示");
												// CAUTION and WARN defer the return to the button.
												// ERROR leaves autoReturn as it was, so while
												// autoReturn is still true a successful ERROR reply
												// shows the dialog and returns at once.
												autoReturn = false;
											} else if (professionalMessageType.equalsIgnoreCase("WARN")) {
												alertDialog.setTitle("系统警告");
												autoReturn = false;
											}
											alertDialog.show();
										}
										
										// Example: type WARN, professionalSuccess true and a
										// filled name. autoReturn is now false, so nothing happens
										// here and the 确定 button calls returnResult. With
										// autoReturn still true, the same data under any other
										// type returns immediately.
										if (!professionalName.isEmpty() && professionalSuccess && autoReturn) {
											returnResult();
										}
									} else {
										// The typed code is kept for editing here, unlike a failed
										// college lookup, which clears its field.
										ToastUtil.showToast("专业代码错误或网络异常请检查!");
									}
								} else {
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

	/**
	 * Sends the values stored by the most recent successful onSuccess, plus the currentIndex
	 * extra, under code 102.
	 */
	protected void returnResult() {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		bundle.putString("professionalNO", professionalNo);
		bundle.putString("professionalName", professionalName);			
		bundle.putString("currentIndex", getIntent().getExtras().getString("currentIndex"));
		intent.putExtras(bundle);

		finishWithResult(102, intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_select_zhuanye);
		ViewUtils.inject(this);

		// Prefilled from zydj when present; otherwise the layout's own text is kept.
		final String data = getIntent().getExtras().getString("zydj");

		if (data != null) {
			majorCodeView.setText(data);
		}

		categoryBean = ZhiyuanCategoryBean.fromJson(getIntent().getExtras()
				.getString("data"));

	}
}
