/*
 * Shows one question and its answer from the school Q&A feature, using the question ID passed in
 * by the launching screen. onCreate reads that ID into questionId and then calls loadQuestion,
 * which sends a signed GET request. The success callback parses the JSON reply. It writes the
 * title block and the answer block into the two injected text views as HTML. The back button
 * leaves through finishWithResultCode with 200.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.beans.DaYiBean;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class YuanXiaoDaYiDeatilActivity extends BaseActivity {

    /**
     * Set once in onCreate, before loadQuestion runs, and sent as the QuestionID query parameter.
     */
    protected String questionId;

    @ViewInject(R.id.tvConsultTitle)
    protected TextView consultTitleView;
    @ViewInject(R.id.tvAnswerContent)
    protected TextView answerContentView;

    /**
     * Only btn_back is bound here, so the default branch is never reached through this annotation.
     */
    @OnClick(value = { R.id.btn_back })
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithResultCode(200);
                break;
            default:
                break;
        }
    }

    /**
     * The request runs asynchronously, so the text views stay as the layout left them until
     * onSuccess fills them.
     */
    protected void loadQuestion() {
        HttpUtils httpUtils = new HttpUtils();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("QuestionID", questionId);
        String url = HttpHelper.buildSignedUrl("/Api/user/showQuestion",
                params);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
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
                        try {
                            logDebug(data.result);
                            JSONTokener tokener = new JSONTokener(data.result);
                            // The reply must be a JSON object: an array or a bare value fails the
                            // cast and lands in the catch, which shows the generic network error
                            // toast.
                            JSONObject json = (JSONObject) tokener.nextValue();
                            String status = json.getString("status");
                            // The message is read before the status check, so the reply must carry
                            // a message key even on success; without it getString throws and the
                            // catch runs instead of the display code.
                            String message = json.getString("message");
                            // Any status ending in a lowercase y counts as success, so "y" passes
                            // but "Y" or "n" show the server's message instead.
                            if (status.endsWith("y")) {
                                DaYiBean item = DaYiBean.fromJson(json
                                        .getString("data"));
                                String title = "<h4>" + item.getConsultTitle()
                                        + "</h4>";
                                // The title block stacks three parts: the h4 title, then the
                                // question body, then a right-aligned line with the consulted
                                // school and the time asked.
                                String content = title
                                        + "<div>"
                                        + item.getConsultContent()
                                        + "</div>"
                                        + "<div style=\"width:100%;text-align:right\">咨询院校:"
                                        + item.getConsultObj()
                                        + "&nbsp;&nbsp;提问时间:"
                                        + item.getQuestionTime() + "</div>";
                                Spanned t = Html.fromHtml(content);
                                consultTitleView.setText(t);
                                String answerContent = item.getAnswerContent();
                                // A null or empty answer shows a centred placeholder saying the
                                // question is not yet answered, so the answer view is never left
                                // blank after a successful reply.
                                if (answerContent == null
                                        || answerContent.isEmpty()) {
                                    t = Html.fromHtml("<div  style=\"width:100%; text-align:center\">暂未解答,请等待!</div>");
                                    answerContentView.setText(t);
                                } else {
                                    answerContent = "<div>" + answerContent
                                            + "</div>"
                                            + "<div style=\"width:100%;text-align:right\">回复时间:"
                                            + item.getAnswerTime() + "</div>";
                                    t = Html.fromHtml(answerContent);
                                    answerContentView.setText(t);
                                }
                            } else {
                                ToastUtil.showToast(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast("网络请求错误!");
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanxiaodayi_detail);
        ViewUtils.inject(this);
        // The launching intent must carry extras, otherwise getExtras returns null and onCreate
        // throws; a missing QuestionID key only gives null, which loadQuestion still sends.
        questionId = getIntent().getExtras().getString("QuestionID");
        loadQuestion();
    }
}
