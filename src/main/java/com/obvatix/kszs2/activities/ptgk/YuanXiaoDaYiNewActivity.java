/*
 * Lets a signed-in user post a new question to a chosen school. The school comes back from
 * YuanXiaoDaQuanActivity through onActivityResult, and the category comes from a single-choice
 * dialog. Both are stored as view tags: the school's MOECode on schoolView, and the category code
 * on categoryView. submitQuestion reads those tags with the typed title and content, checks them
 * in order, and POSTs them. On success it moves to the question list. onCreate sends users with no
 * stored UserID to the login screen.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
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

public class YuanXiaoDaYiNewActivity extends BaseActivity {

	@ViewInject(R.id.etConsultTitle)
	protected EditText titleInput;
	@ViewInject(R.id.etConsultContent)
	protected EditText contentInput;
	@ViewInject(R.id.tvMOECode)
	protected TextView schoolView;
	@ViewInject(R.id.tvConsultType)
	protected TextView categoryView;

	/**
	 * Index into the parallel arrays of showCategoryDialog. It starts at 0 and is kept across
	 * dialog openings, so the dialog preselects the last clicked item.
	 */
	protected int selectedCategory = 0;

	@OnClick(value = { R.id.btn_back, R.id.btnSelectSchool,
			R.id.btnSelectCategory, R.id.btnAddQuestion, R.id.btnAddDaYi })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(HomeActivity.class);
			break;
		case R.id.btnAddDaYi:
			startActivity(new Intent(this, YuanXiaoDaYiActivity.class));
			finish();
			break;
		case R.id.btnSelectSchool:
			selectSchool();
			break;
		case R.id.btnSelectCategory:
			showCategoryDialog();
			break;
		case R.id.btnAddQuestion:
			submitQuestion();
			break;
		default:
			break;
		}
	}

	protected void submitQuestion() {
		// The value posted as UserID is read from the UserEmail preference, not from the UserID
		// key that onCreate checks.
		String UserID = MainApp.getInstance().prefs.getString("UserEmail", "");
		String MOECode = "";
		String ClassOrder = "";
		String ConsultObj = "";
		// Before any selection the tags are null, so getTag().toString() throws and the catch
		// keeps the empty defaults. For example, with a school picked but no category, MOECode is
		// set, the ClassOrder line throws, and ConsultObj stays empty; validation then stops at
		// the category check.
		try {
			MOECode = schoolView.getTag().toString().trim();
			ClassOrder = categoryView.getTag().toString().trim();
			ConsultObj = schoolView.getText().toString().trim();
		} catch (Exception e) {
		}
		String content = contentInput.getText().toString().trim();
		String title = titleInput.getText().toString().trim();
		// Only the first failing check shows a toast, in the order school, category, title,
		// content, and no request is sent until all four pass.
		if (MOECode.isEmpty()) {
			ToastUtil.showToast("请选择咨询院校");
		} else if (ClassOrder.isEmpty()) {
			ToastUtil.showToast("选择问题分类!");
		} else if (title.isEmpty()) {
			ToastUtil.showToast("请填写问题标题!");
		} else if (content.isEmpty()) {
			ToastUtil.showToast("请填写问题内容!");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("UserID", UserID);
			params.addBodyParameter("MOECode", MOECode);
			params.addBodyParameter("ConsultObj", ConsultObj);
			params.addBodyParameter("ConsultTitle", title);
			params.addBodyParameter("ConsultContent", content);
			params.addBodyParameter("ClassOrder", ClassOrder);
			// No query parameters are passed because every field travels in the POST body.
			String url = HttpHelper.buildSignedUrl("/Api/user/addQuestion",
					null);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast("网络请求错误!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> data) {
							logDebug(data.result);
							try {
								JSONTokener tokener = new JSONTokener(
										data.result);
								JSONObject json = (JSONObject) tokener
										.nextValue();
								String status = json.getString("status");
								// As on the detail screen, only a status ending in lowercase y
								// counts as success; anything else shows the server's message.
								if (status.endsWith("y")) {
									ToastUtil.showToast("提问成功,请等待回复!");
									startActivityAndFinish(YuanXiaoDaYiActivity.class);
									finish();
								} else {
									String msg = json.getString("message");
									ToastUtil.showToast(msg);
								}
							} catch (Exception e) {
								ToastUtil.showToast("网络请求错误!");
							}
						}
					});
		}
	}

	protected void showCategoryDialog() {
		// The two arrays pair by index: picking the third item, index 2, shows its label and
		// stores "0003" as the tag that submitQuestion sends as ClassOrder.
		String items[] = { "录取分数", "志愿填报", "专业设置", "院校慨况" };
		final String values[] = { "0001", "0002", "0003", "0004" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择问题分类");
		builder.setSingleChoiceItems(items, selectedCategory,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clicking an item only records the index. The view changes on the confirm
						// button, so closing the dialog another way leaves the view as it was
						// while selectedCategory keeps the new index.
						selectedCategory = which;
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						categoryView.setText(items[selectedCategory]);
						categoryView.setTag(values[selectedCategory]);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void selectSchool() {
		Intent intent = new Intent(this, YuanXiaoDaQuanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "y");
		intent.putExtras(bundle);
		// Request code 200 is the one onActivityResult matches to read the chosen school.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The result code is not checked; if the school screen returns no data, data.getExtras()
		// throws inside the try and the current school stays unchanged.
		if (requestCode == 200) {
			try {
				Bundle bundle = data.getExtras();
				schoolView.setText(bundle.getString("CollegeName"));
				schoolView.setTag(bundle.getString("MOECode"));
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String UserID = MainApp.getInstance().prefs.getString("UserID", "");
		// The method does not return after finishing, so the layout is still set and the views
		// injected for the closing activity.
		if (UserID.isEmpty()) {
			startActivityAndFinish(UserLoginActivity.class);
			finish();
		}
		setContentView(R.layout.activity_yuanxiaodayi_new);
		ViewUtils.inject(this);
	}
}
