/*
 * Drives the login screen for the application (zhiyuan) system: the user enters a 14-character
 * exam number, a 9-character admission number, an 18-character ID number, a password and a
 * captcha, and submitLogin posts them once every local check passes. The captcha image comes from
 * a URL built with the current PHPSESSID cookie value. A successful reply saves the three identity
 * fields, the access token and the student JSON. It then opens either the password update screen
 * or the notice screen. Password and captcha fields are blanked whenever restoreInputs runs, so
 * they must be retyped after each return here.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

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
import com.obvatix.kszs2.activities.ptgk.HomeActivity;
import com.obvatix.kszs2.util.AppUtil;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ZhiyuanLoginActivity extends BaseActivity {
    /**
     * Built fresh in each request's onStart and dismissed in onFailure or at the top of onSuccess.
     */
    protected Dialog progressDialog;

    @ViewInject(R.id.tvBmh) private EditText bmhEdit;
    @ViewInject(R.id.tvZKH) private EditText zkhEdit;
    @ViewInject(R.id.tvSFZ) private EditText sfzhEdit;
    @ViewInject(R.id.tvPassword) private EditText passwordEdit;
    @ViewInject(R.id.tvYZCODE) private EditText yzcodeEdit;
    @ViewInject(R.id.imgYzcode) private ImageView yzcodeImage;

    /**
     * Runs at creation, on a tap of the image, after a rejected login and whenever a result
     * arrives, so the picture always matches the latest URL built.
     */
    private void refreshCaptcha() {
        MainApp.getInstance().imageLoader.displayImage(buildCaptchaUrl(), yzcodeImage);
    }

    /**
     * Called only after a successful login, so a failed attempt never overwrites what
     * restoreInputs will show next time; password and captcha are never stored.
     */
    private void saveInputs(){
        MainApp.getInstance().prefs.putString("zy_ksh", bmhEdit.getText().toString().trim());
        MainApp.getInstance().prefs.putString("zy_zkzh", zkhEdit.getText().toString().trim());
        MainApp.getInstance().prefs.putString("zy_sfzh", sfzhEdit.getText().toString().trim());
    }

    /**
     * Runs from onCreate, onResume and onActivityResult, so saved identity fields come back but
     * the password and captcha are always cleared.
     */
    private void restoreInputs(){
        this.bmhEdit.setText(MainApp.getInstance().prefs.getString("zy_ksh", ""));
        this.zkhEdit.setText(MainApp.getInstance().prefs.getString("zy_zkzh", ""));
        this.sfzhEdit.setText(MainApp.getInstance().prefs.getString("zy_sfzh", ""));
        this.passwordEdit.setText("");
        this.yzcodeEdit.setText("");
    }

    /**
     * The r value is the current time in milliseconds, so no two calls build the same URL and a
     * tap fetches a new image instead of reusing the previous one.
     */
    private String buildCaptchaUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("width","186");
        params.put("height","75");
        params.put("PHPSESSID", HttpHelper.getCookieValue("PHPSESSID"));
        params.put("fontsize","25");
        params.put("codekey","zyzj");
        params.put("r", String.valueOf(System.currentTimeMillis()));
        return HttpHelper.buildSignedUrl("/Api/code", params);
    }

    /**
     * Checks run in order and stop at the first failing field with its own toast. For example, a
     * 13-character exam number shows the first message and nothing is sent, even if every other
     * field is wrong too.
     */
    private void submitLogin() {
        if (this.bmhEdit.getText().toString().trim().isEmpty() ||
                this.bmhEdit.getText().toString().trim().length() != 14) {
            ToastUtil.showToast("请输入正确的考生号!");
        } else if (this.zkhEdit.getText().toString().trim().isEmpty() ||
                this.zkhEdit.getText().toString().trim().length() != 9) {
            ToastUtil.showToast("请输入正确的准考证号!");
        } else if (this.sfzhEdit.getText().toString().trim().isEmpty() ||
                this.sfzhEdit.getText().toString().trim().length() != 18) {
            ToastUtil.showToast("请输入正确的身份证号!");
        } else if (this.passwordEdit.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入正确的密码!");
        } else if (this.yzcodeEdit.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入验证码!");
        } else {
            RequestParams params = new RequestParams();

            params.addBodyParameter("bmh",this.bmhEdit.getText().toString().trim());
            params.addBodyParameter("kh",this.zkhEdit.getText().toString().trim());
            params.addBodyParameter("sfzh",this.sfzhEdit.getText().toString().trim());
            // The trimmed password goes into the body only after AppUtil.md5, never as typed.
            params.addBodyParameter("password", AppUtil.md5(this.passwordEdit.getText().toString().trim()));
            params.addBodyParameter("yzm",this.yzcodeEdit.getText().toString().trim());

            HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                    HttpHelper.buildUrl("/Api/zhiyuan/Login", true),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            progressDialog = LoadingDialog.createLoadingDialog(ZhiyuanLoginActivity.this, "正在登陆，请稍后……");
                            progressDialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            progressDialog.dismiss();
                            ToastUtil.showToast("网络请求错误!");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try{
                                progressDialog.dismiss();

                                logDebug(responseInfo.result);

                                // If the body is not a JSON object, the cast throws, and the catch
                                // below shows the generic network error.
                                JSONObject resultJson =(JSONObject)new JSONTokener(responseInfo.result).nextValue();

                                // Success is a status string ending in y; anything else takes the
                                // branch that shows the server's message.
                                if(resultJson.getString("status").endsWith("y")) {

                                    saveInputs();

                                    JSONObject dataJson = resultJson.getJSONObject("data");

                                    // Later screens read this token through
                                    // getAccessToken(ZhiyuanLoginActivity.class).
                                    saveAccessToken(dataJson.getString("accessToken"), dataJson.getInt("expire"));

                                    boolean isFirstLogin = dataJson.getBoolean("firstLogin");

                                    // Kept as raw JSON text; ZhiyuanMainActivity.showStudentInfo
                                    // parses it for the keys xm, bmh, xb and sfzh.
                                    MainApp.getInstance().prefs.putString("zhiyuan_student", dataJson.getString("student"));

                                    Intent intent;

                                    // A first login sends the user to change the initial password
                                    // before reaching the notice screen.
                                    if(isFirstLogin) {
                                        intent = new Intent(ZhiyuanLoginActivity.this, ZhiyuanUpdatePasswordActivity.class);
                                        ToastUtil.showToast("你的密码为初始密码，为保证你的志愿数据安全，请及时修改密码！");
                                    } else {
                                        intent = new Intent(ZhiyuanLoginActivity.this, ZhiyuanNoticeActivity.class);
                                    }

                                    startActivity(intent);

                                } else {
                                    ToastUtil.showToast(resultJson.getString("message"));
                                    // A rejected attempt gets a new captcha image and an empty
                                    // code field, so the old code cannot be resubmitted.
                                    refreshCaptcha();
                                    yzcodeEdit.setText("");
                                }
                            }catch(Exception e) {
                                ToastUtil.showToast("网络请求错误!");
                            }
                        }
                    });
        }
    }

    @OnClick({R.id.btn_back, R.id.imgYzcode, R.id.btnDoQuery})
    public void OnClick(View v){
        switch (v.getId()){
            case R.id.btn_back:
                this.startActivityWithTransition(HomeActivity.class);
                break;
            case R.id.btnDoQuery:
                this.submitLogin();
                break;
            case R.id.imgYzcode:
                refreshCaptcha();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshCaptcha();
        restoreInputs();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        this.startActivityWithTransition(HomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuan_login);
        ViewUtils.inject(this);
        refreshCaptcha();
        restoreInputs();
        loadAd(8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreInputs();
    }
}
