/*
 * Lets a new user register: the form's fields are checked on the device, then posted with a
 * captcha answer to the register API. onCreate binds the views through xUtils injection and then
 * shows a captcha image, and tapping the image fetches another. submitRegister checks the fields
 * in a fixed order and stops at the first failure with a toast. It then sends a POST whose JSON
 * reply either stores the new user in the app preferences and opens the question list, or shows
 * the server message and loads a new captcha.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserRegisterActivity extends BaseActivity {

    /**
     * These fields are filled by ViewUtils.inject in onCreate, so they stay null until that call
     * and every method that reads them must run after it.
     */
    @ViewInject(R.id.tvUserNick)
    protected EditText nickEdit;

    @ViewInject(R.id.tvUserEmail)
    protected EditText emailEdit;

    @ViewInject(R.id.tvContactPhone)
    protected EditText phoneEdit;

    @ViewInject(R.id.tvUserPwd1)
    protected EditText passwordEdit;

    @ViewInject(R.id.tvUserPwd2)
    protected EditText confirmPasswordEdit;

    @ViewInject(R.id.tvYZCODE)
    protected EditText captchaEdit;

    @ViewInject(R.id.imgYzcode)
    private ImageView captchaImage;

    //加载验证码
    private void loadCaptcha()
    {
        // Runs on create, when the image is tapped and after the server rejects a registration, so
        // each of those asks for a newly built image URL.
        MainApp.getInstance().imageLoader.displayImage(buildCaptchaUrl(),captchaImage);
    }

    //生成验证码地址
    private String buildCaptchaUrl()
    {
        HashMap<String,String> ps = new HashMap<String,String>();
        ps.put("width","186");
        ps.put("height","75");
        // Sends the PHPSESSID cookie value held by HttpHelper as a query parameter, so the image
        // request names the same session id as that helper.
        ps.put("PHPSESSID",HttpHelper.getCookieValue("PHPSESSID"));
        ps.put("fontsize","25");
        ps.put("codekey","register");
        // The current time in milliseconds makes each captcha URL differ from the last one; two
        // taps a second apart give r values about 1000 apart.
        ps.put("r", String.valueOf(System.currentTimeMillis()));
        return HttpHelper.buildSignedUrl("/Api/code",ps);
    }

    @OnClick({R.id.btn_back, R.id.imgYzcode,R.id.btnDoRegister})
    public void OnClick(View v){

        // Each of the three ids listed in @OnClick has its own case, and there is no default.
        switch (v.getId())
        {
            case R.id.btnDoRegister:
                submitRegister();
                break;

            case R.id.btn_back:
                startActivityWithTransition(UserLoginActivity.class);
                break;

            case R.id.imgYzcode:
                loadCaptcha();
                break;
        }
    }

    protected void submitRegister(){
        String nick = nickEdit.getText().toString().trim();
        String pwd1 = passwordEdit.getText().toString().trim();
        String pwd2 = confirmPasswordEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String yzCode = captchaEdit.getText().toString().trim();

        // Checks run email, nickname, password, confirmation, then captcha, and each failure
        // returns before any request is sent. The phone field is never checked, so an empty phone
        // is still posted.
        if(email.isEmpty()){
            ToastUtil.showToast("请输入您的常用邮箱作为用户名!");
            return;
        }

        // Only the length is tested here, so any four trimmed characters such as "a@b." pass this
        // step.
        if(email.length()<4){
            ToastUtil.showToast("请输入正取的邮箱!");
            return;
        }

        if(nick.isEmpty())
        {
            ToastUtil.showToast("请输入用户昵称!");
            return;
        }

        // Lengths are counted on the trimmed text, inclusive at both ends: "abc" (3) is rejected,
        // "abcd" (4) and a 26-character nickname pass, and 27 characters are rejected.
        if(nick.length()<4 || nick.length() > 26)
        {
            ToastUtil.showToast("用户昵称长度为4-26位字符!");
            return;
        }

        if(pwd1.isEmpty())
        {
            ToastUtil.showToast("请输入输入密码");
            return;
        }

        // The allowed range is 6 to 16 characters inclusive. Trimming happens before both the
        // check and the upload, so spaces at either end of a password are never sent.
        if(pwd1.length()<6 || pwd1.length()>16)
        {
            ToastUtil.showToast("密码长度为6-16位字符!");
            return;
        }

        // Both values were trimmed above, so "abc123 " and "abc123" count as matching.
        if(!pwd1.equals(pwd2))
        {
            ToastUtil.showToast("两次密码不一致!");
            return;
        }

        if(yzCode.isEmpty()){
            ToastUtil.showToast("验证码不能为空!");
            return;
        }

        // The code must be exactly four characters; three or five characters end the submit with a
        // toast.
        if(yzCode.length() != 4)
        {
            ToastUtil.showToast("验证码不正确!");
            return;
        }

        //提交数据
        RequestParams rps = new RequestParams();
        // Sent as POST form fields, all of them trimmed values from the form.
        rps.addBodyParameter("UserNick",nick);
        rps.addBodyParameter("UserPwd",pwd1);
        rps.addBodyParameter("UserEmail",email);
        rps.addBodyParameter("ContactPhone",phone);
        rps.addBodyParameter("yzm",yzCode);


        // Uses HttpHelper's HttpUtils instead of a new instance; the captcha URL reads its session
        // id from the same helper.
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpHelper.buildSignedUrl("/Api/user/register", null), rps, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast("网络请求错误!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logDebug(responseInfo.result);
                try
                {
                    // A reply that is not a JSON object fails this cast, and the catch below shows
                    // the network error toast.
                    JSONObject jo = (JSONObject) new JSONTokener(responseInfo.result).nextValue();
                    String status = jo.getString("status");

                    // Any status that ends in "y" counts as success.
                    if(status.endsWith("y"))
                    {
                        ToastUtil.showToast("注册成功!");
                        JSONObject dataObj = jo.getJSONObject("data");
                        // getString throws if a key is missing. The catch then shows the error
                        // toast after the success toast, and the screen does not change.
                        MainApp.getInstance().prefs.putString("UserID", dataObj.getString("UserID"));
                        MainApp.getInstance().prefs.putString("UserNick", dataObj.getString("UserNick"));
                        MainApp.getInstance().prefs.putString("UserEmail", dataObj.getString("UserEmail"));
                        // UserEmail is stored under two keys. YuanXiaoDaYiActivity reads UserEmail
                        // to decide whether its "mine" tab may load.
                        MainApp.getInstance().prefs.putString("HistoryUserEmail", dataObj.getString("UserEmail"));
                        MainApp.getInstance().prefs.putString("HistoryContactPhone", dataObj.getString("ContactPhone"));

                        startActivityAndFinish(YuanXiaoDaYiActivity.class);
                        finish();
                    }
                    else
                    {
                        // A rejected attempt loads a new image and clears the typed code, so the
                        // next submit has to answer the new image.
                        loadCaptcha();
                        captchaEdit.setText("");
                        String msg = jo.getString("message");
                        ToastUtil.showToast(msg);
                    }
                }
                catch (Exception e)
                {
                    ToastUtil.showToast("网络请求错误!");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        // Injection must come before loadCaptcha, which writes into the injected captchaImage.
        ViewUtils.inject(this);

        //加载验证码
        loadCaptcha();
    }

}
