/*
 * Shows the logged-in student's details and the list of application types. The student details
 * come from the zhiyuan_student JSON that the login screen saved. The type list is fetched with
 * the stored access token. Changing the password and opening enquiries each start their screen
 * with a type extra of 1 and finish this one. Leaving through the back button or the back key
 * first asks for confirmation, then returns to the login screen.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.ZhiyuanTypeAdapter;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.ZhiyuanTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiyuanMainActivity extends BaseActivity {

    /**
     * Created in the request's onStart and dismissed in both onFailure and onSuccess.
     */
    protected Dialog loadingDialog;

    @ViewInject(R.id.lvZhiyuanType)
    protected ListView zhiyuanTypeList;

    @ViewInject(R.id.tvStudentName) protected TextView nameText;
    @ViewInject(R.id.tvStudentBmh) protected TextView bmhText;
    @ViewInject(R.id.tvStudentSex) protected TextView sexText;
    @ViewInject(R.id.tvStudentSfzh) protected TextView sfzhText;

    @OnClick({R.id.btn_back, R.id.btnUpdatePwd, R.id.btnEnquiries})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.confirmExit();
                break;
            case R.id.btnUpdatePwd:
                this.openUpdatePassword();
                break;
            case R.id.btnEnquiries:
                this.openEnquiries();
                break;
        }
    }

    /**
     * Finishing here removes this screen from the back stack, so it is not shown again when the
     * next screen closes.
     */
    private void openUpdatePassword() {
        Intent intent = new Intent(ZhiyuanMainActivity.this, ZhiyuanUpdatePasswordActivity.class);
        Bundle t = new Bundle();
        t.putInt("type", 1);
        intent.putExtras(t);
        startActivity(intent);
        this.finish();
    }

    private void openEnquiries() {
        Intent intent = new Intent(ZhiyuanMainActivity.this, ZhiyuanEnquiriesActivity.class);
        Bundle t = new Bundle();
        t.putInt("type", 1);
        intent.putExtras(t);
        startActivity(intent);
        this.finish();
    }

    /**
     * With no saved student, the empty default makes the JSONObject constructor throw; the catch
     * logs it and the text views keep their layout values.
     */
    protected void showStudentInfo() {
        String student = MainApp.getInstance().prefs.getString("zhiyuan_student", "");

        try {
            JSONObject jsonStudent = new JSONObject(student);

            // Each key is read right before its view is set, so a missing key stops the rest. For
            // example, a missing xb leaves name and exam number shown but sex and ID untouched.
            this.nameText.setText("姓名：" + jsonStudent.getString("xm"));
            this.bmhText.setText("考生号：" + jsonStudent.getString("bmh"));

            // xb 1 shows male, 2 shows female, and any other value shows unknown.
            if (jsonStudent.getString("xb").equals("1")) {
                this.sexText.setText("性别：男");
            } else if (jsonStudent.getString("xb").equals("2")) {
                this.sexText.setText("性别：女");
            } else {
                this.sexText.setText("性别：未知");
            }

            this.sfzhText.setText("身份证：" + jsonStudent.getString("sfzh"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The access token and a millisecond timestamp are appended as query text to the path given to
     * buildUrl, so each call asks for a distinct URL.
     */
    protected void loadAspirationTypes() {
        String accessToken = this.getAccessToken(ZhiyuanLoginActivity.class);

        HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpHelper.buildUrl("/Api/zhiyuan/GetAspirationTypes" +
                                "&accessToken=" + accessToken +
                                "&r=" + String.valueOf(System.currentTimeMillis())
                        , true),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        loadingDialog = LoadingDialog.createLoadingDialog(ZhiyuanMainActivity.this, "数据加载中,请稍后……");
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

                            // Only a status of y, in either case, counts as success.
                            if (jsonObject.getString("status").equalsIgnoreCase("y")) {
                                List<ZhiyuanTypeBean> aspirationTypes = new ArrayList<ZhiyuanTypeBean>();

                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("aspirationTypes");

                                // Each element needs all three string fields; one missing field
                                // throws, the catch shows the error, and no adapter is set.
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    ZhiyuanTypeBean type = new ZhiyuanTypeBean();

                                    type.setAspirationType(object.getString("aspirationType"));
                                    type.setAspirationTypeName(object.getString("aspirationTypeName"));
                                    type.setAspirationCategories(object.getString("aspirationCategories"));

                                    aspirationTypes.add(type);
                                }

                                // Each successful call installs a new adapter, replacing any
                                // earlier list instead of appending.
                                zhiyuanTypeList.setAdapter(new ZhiyuanTypeAdapter(ZhiyuanMainActivity.this, aspirationTypes));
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

    /**
     * Confirming returns to the login screen, and cancelling only closes the dialog.
     */
    protected void confirmExit() {

        new AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setMessage("您确认退出吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ZhiyuanMainActivity.this.startActivityWithTransition(ZhiyuanLoginActivity.class);
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        this.confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before either load. The request is asynchronous, so the student info
        // is shown before the type list arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuan_main);
        ViewUtils.inject(this);
        loadAspirationTypes();
        showStudentInfo();
    }


}
