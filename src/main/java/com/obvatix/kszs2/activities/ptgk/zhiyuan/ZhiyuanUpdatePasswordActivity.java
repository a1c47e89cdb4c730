/*
 * Lets the user change the application password. The three fields are checked locally, then the
 * old and new passwords are posted as MD5 hashes with the access token. The server's reply message
 * is toasted. On status "y" the next screen depends on type, which onCreate reads from the
 * launching intent; any other status hands the message to handleExpired. Both the header back
 * button and the system back key go through goBack.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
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
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.util.AppUtil;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;

import org.json.JSONObject;

/**
 * 修改志愿填报密码。首次登录(无type)改完进入填报须知；type=1(来自ZhiyuanMainActivity)改完回到主界面。
 */
public class ZhiyuanUpdatePasswordActivity extends BaseActivity {

    /**
     * Each submit creates a new dialog in onStart, and onFailure or onSuccess dismisses it, so
     * this field holds the dialog of the latest request.
     */
    protected Dialog progressDialog;

    @ViewInject(R.id.etOldPassword) private EditText oldPasswordEdit;
    @ViewInject(R.id.etNewPassword) private EditText newPasswordEdit;
    @ViewInject(R.id.etRePassword) private EditText rePasswordEdit;

    /**
     * Set once in onCreate; goBack and a successful submit both branch on it.
     */
    private int type = 0; // 1: 来自ZhiyuanMainActivity

    /**
     * type 1 回到主界面(主界面打开本页时已关闭)；否则关闭本页，回到其下的登录界面
     */
    private void goBack() {
        if (type == 1) {
            startActivityWithTransition(ZhiyuanMainActivity.class);
        } else {
            finish();
        }
    }

    /**
     * The checks run in this order and stop at the first one that fails, each with one toast: old
     * empty, new empty, repeat empty, then mismatch. Input is trimmed first, so whitespace-only
     * input counts as empty, and " abc" matches "abc".
     */
    private void submitPassword() {
        String oldPassword = this.oldPasswordEdit.getText().toString().trim();
        String newPassword = this.newPasswordEdit.getText().toString().trim();
        String rePassword = this.rePasswordEdit.getText().toString().trim();
        if (oldPassword.isEmpty()) {
            ToastUtil.showToast("请输入原密码!");
        } else if (newPassword.isEmpty()) {
            ToastUtil.showToast("请输入新密码!");
        } else if (rePassword.isEmpty()) {
            ToastUtil.showToast("请再次输入新密码!");
        } else if (!newPassword.equals(rePassword)) {
            ToastUtil.showToast("两次输入的新密码不一致!");
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("accessToken", getAccessToken());
            // Both values are sent as lowercase hex MD5 of the trimmed text. The repeat field is
            // only compared, never sent.
            params.addBodyParameter("oldPassword", AppUtil.md5(oldPassword));
            params.addBodyParameter("newPassword", AppUtil.md5(newPassword));

            // The request is asynchronous; the callbacks below run later, and the route is
            // appended straight after apiUrl.
            HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                    HttpHelper.buildUrl("/Api/zhiyuan/UpdatePassword", true),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            progressDialog = LoadingDialog.createLoadingDialog(ZhiyuanUpdatePasswordActivity.this, "正在提交，请稍后……");
                            progressDialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            progressDialog.dismiss();
                            ToastUtil.showToast("网络请求错误!");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            progressDialog.dismiss();
                            logDebug(responseInfo.result);
                            try {
                                // Non-JSON text, or a missing "message" or "status" key, throws
                                // here or below, and the catch turns that into the network error
                                // toast.
                                JSONObject json = new JSONObject(responseInfo.result);
                                String message = json.getString("message");
                                // The server's message is shown whether the change succeeded or
                                // not.
                                ToastUtil.showToast(message);
                                // "y" in any letter case counts as success; type 1 then returns to
                                // the main screen, and any other type goes on to the notice
                                // screen.
                                if (json.getString("status").equalsIgnoreCase("y")) {
                                    if (type == 1) {
                                        startActivityWithTransition(ZhiyuanMainActivity.class);
                                    } else {
                                        startActivityWithTransition(ZhiyuanNoticeActivity.class);
                                    }
                                } else {
                                    // Any other status passes the server message to BaseActivity's
                                    // handleExpired.
                                    handleExpired(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast("网络请求错误!");
                            }
                        }
                    });
        }
    }

    /**
     * The back button and the submit button share this one handler, switched on the view id.
     */
    @OnClick({R.id.btn_back, R.id.btnDoUpdate})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            case R.id.btnDoUpdate:
                submitPassword();
                break;
        }
    }

    /**
     * The system back key takes the same path as the header button instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuan_update_password);
        ViewUtils.inject(this);
        // When the extra is absent this gives 0, which is the first-login path.
        type = getIntent().getIntExtra("type", 0);
    }
}
