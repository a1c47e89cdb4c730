/*
 * Lists questions and answers page by page, either all of them or only those of the stored user.
 * userId picks the filter: empty means all, and the stored UserEmail means "mine". Switching tabs
 * resets paging and reloads, and choosing "mine" with no stored email opens the login screen
 * instead. loadQuestions sends a GET with UserID, PageId and Time. The first non-empty page
 * creates the adapter, and later pages are added to it. Load-more raises pageId while hasMore is
 * true, and an empty page, a rejection or a parse error set hasMore false.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.HttpUtils;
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
import com.obvatix.kszs2.adapter.DaYiAdapter;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.DaYiBean;
import com.obvatix.kszs2.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YuanXiaoDaYiActivity extends BaseActivity {

    @ViewInject(R.id.lvYuanxiaoDaYi)
    protected LoadMoreListView listView;

    @ViewInject(R.id.dayiNavs)
    protected RadioGroup navGroup;

    /**
     * Holds the stored UserEmail, which is sent as the UserID parameter; an empty string asks for
     * all questions.
     */
    protected String userId = "";

    protected int pageId = 1;

    protected boolean hasMore = true;

    protected DaYiAdapter adapter = null;

    protected Dialog progressDialog;

    /**
     * Only clears the items; the list redraws when the next response calls notifyDataSetChanged.
     */
    private void resetPaging() {
        hasMore = true;
        pageId = 1;
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    private void initNavListener()
    {
        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.nav1) {
                    //全部问答
                    userId = "";
                    resetPaging();
                    loadQuestions();
                } else if (checkedId == R.id.nav2) {
                    //我提出的
                    userId = MainApp.getInstance().prefs.getString("UserEmail", "");
                    // An empty stored email is treated as not logged in, so the login screen opens
                    // and this screen finishes.
                    if (userId.isEmpty()) {
                        startActivityAndFinish(UserLoginActivity.class);
                        finish();
                    } else {
                        resetPaging();
                        loadQuestions();
                    }
                }
            }
        });
    }

    private void loadQuestions()
    {
        HttpUtils httpUtils = new HttpUtils();
        HashMap<String, String> ps = new HashMap<String, String>();

        ps.put("UserID", userId);
        ps.put("PageId", String.valueOf(pageId));
        // The current time in milliseconds makes every request URL different.
        ps.put("Time", String.valueOf(System.currentTimeMillis()));

        httpUtils.send(HttpRequest.HttpMethod.GET, HttpHelper.buildSignedUrl("/Api/user/getQuestionsList", ps), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                progressDialog = LoadingDialog.createLoadingDialog(YuanXiaoDaYiActivity.this, "数据请求中...");
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // hasMore is left unchanged and a later page is counted back, so further
                // scrolling asks for the failed page again.
                if (pageId > 1) {
                    pageId--;
                }
                progressDialog.dismiss();
                listView.onLoadMoreComplete();
                ToastUtil.showToast("网络请求错误!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                progressDialog.dismiss();
                try {
                    logDebug(responseInfo.result);
                    JSONObject jo = (JSONObject) new JSONTokener(responseInfo.result).nextValue();
                    String status = jo.getString("status");
                    String msg = jo.getString("message");
                    if (status.endsWith("y")) {
                        JSONArray jsonArray = jo.getJSONArray("data");
                        List<DaYiBean> dayis = new ArrayList<DaYiBean>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dayis.add(DaYiBean.fromJson(jsonArray.getJSONObject(i).toString()));
                            }

                            if (adapter == null) {
                                adapter = new DaYiAdapter(YuanXiaoDaYiActivity.this, dayis);
                                listView.setAdapter(adapter);
                            } else {
                                // This adapter appends with addItems, and the notify call then
                                // redraws the list.
                                adapter.addItems(dayis);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            hasMore = false;
                            // An empty page 1 clears the list and shows a toast only when an
                            // adapter already exists. For example, switching to "mine" with no
                            // questions empties the list built by "all"; an empty first load with
                            // no adapter shows nothing.
                            if (pageId == 1 && adapter != null) {
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast("暂无数据!");
                            }
                        }
                    } else {
                        hasMore = false;
                        ToastUtil.showToast(msg);
                    }
                    // Runs on each non-exception path; the catch below makes the same call, so the
                    // footer never stays loading.
                    listView.onLoadMoreComplete();

                } catch (Exception e) {
                    e.printStackTrace();
                    hasMore = false;
                    listView.onLoadMoreComplete();
                    ToastUtil.showToast("网络请求错误!");
                }

            }
        });
    }

    @OnClick({R.id.btn_back, R.id.btnAddDaYi})
    public void OnClick(View v){
        switch (v.getId()){
            case R.id.btn_back:
                startActivityWithTransition(HomeActivity.class);
                break;

            case R.id.btnAddDaYi:
                // Opens the new-question screen and finishes this one, so returning later creates
                // a fresh list.
                startActivity(new Intent(YuanXiaoDaYiActivity.this,YuanXiaoDaYiNewActivity.class));
                finish();
                break;
        }
    }

    protected void initLoadMore()
    {
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    pageId++;
                    loadQuestions();
                } else {
                    listView.onLoadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanxiaodayi);
        ViewUtils.inject(this);
        // The first load runs with userId "", so it shows all questions before the tab and scroll
        // listeners are attached.
        loadQuestions();
        initNavListener();
        initLoadMore();
    }

}
