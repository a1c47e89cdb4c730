/*
 * Shows a searchable list of colleges that loads page after page. onCreate copies an optional
 * "type" extra into navType, binds the views, requests page 1 and then attaches the load-more
 * listener. Each loadColleges call sends a GET with the current keyword and pageId. The first
 * non-empty page creates the adapter, and later pages are appended to it. The search button resets
 * the page and the list. Scrolling to the end asks for the next page while hasMore is true, and an
 * empty page, a rejection, a parse error or a network failure set hasMore false until the next
 * search.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.obvatix.kszs2.adapter.YuanXiaoAdapter;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.YuanXiaoBean;
import com.obvatix.kszs2.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YuanXiaoDaQuanActivity extends BaseActivity {

    @ViewInject(R.id.lvYuanXiaoList)
    private LoadMoreListView collegeListView;

    @ViewInject(R.id.tvKeywords)
    private EditText keywordsEdit;

    /**
     * Defaults to "n" when no "type" extra arrives. It reaches the adapter only through setMode,
     * when the adapter is first created.
     */
    protected String navType = "n";

    /**
     * pageId and hasMore are shared by the search button, the load-more listener and the response
     * callback, which all read or change them.
     */
    protected int pageId = 1;
    protected boolean hasMore = true;
    protected YuanXiaoAdapter collegeAdapter = null;
    /**
     * A new dialog is created in every onStart and dismissed in both result callbacks.
     */
    protected Dialog progressDialog;

    @OnClick({R.id.btn_back,R.id.bntSearch})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                startActivityWithTransition(HomeActivity.class);
                break;

            case R.id.bntSearch:
                // A new search starts again from page 1 with paging switched back on.
                pageId = 1;
                hasMore = true;
                if(collegeAdapter != null)
                {
                    // The old results are cleared first, so page 1 of the new search replaces them
                    // instead of being added after them.
                    collegeAdapter.clearItems();
                }
                loadColleges();
                break;
        }
    }

    protected void initLoadMore()
    {
        collegeListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // While hasMore is true each scroll to the end asks for the next page; otherwise
                // the footer is closed without a request.
                if (hasMore) {
                    pageId++;
                    loadColleges();
                } else {
                    collegeListView.onLoadMoreComplete();
                }
            }
        });
    }

    //加载院校数据
    protected void loadColleges() {

        // Each request uses its own HttpUtils instance.
        HttpUtils httpUtils = new HttpUtils();
        HashMap<String, String> ps = new HashMap<String, String>();

        // The keyword is read when the request is built, so pages loaded by scrolling use whatever
        // the box holds at that moment.
        ps.put("CollegeNameKey", keywordsEdit.getText().toString().trim());
        ps.put("PageId", String.valueOf(pageId));

        httpUtils.send(HttpRequest.HttpMethod.GET, HttpHelper.buildSignedUrl("/Api/query/collegesList", ps), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                progressDialog = LoadingDialog.createLoadingDialog(YuanXiaoDaQuanActivity.this, "数据请求中...");
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.dismiss();
                ToastUtil.showToast("网络请求错误!");
                // After a failure, paging stops until the search button sets hasMore again.
                hasMore = false;
                collegeListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                try {
                    JSONObject jo = (JSONObject) new JSONTokener(responseInfo.result).nextValue();
                    String status = jo.getString("status");
                    String msg = jo.getString("message");
                    if (status.endsWith("y")) {
                        //绑定数据
                        JSONArray jsonArray = jo.getJSONArray("data");
                        List<YuanXiaoBean> colleges = new ArrayList<YuanXiaoBean>();
                        // An empty data array ends paging. The "no match" toast appears only when
                        // page 1 is empty: a search with no hits shows it, but an empty page 3
                        // after two full pages stops quietly.
                        if(jsonArray.length()>0)
                        {
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                colleges.add(YuanXiaoBean.fromJson(jsonArray.getJSONObject(i).toString()));
                            }

                            // The adapter is created only once, with the first non-empty page, and
                            // only then is navType applied to it.
                            if(collegeAdapter == null)
                            {
                                collegeAdapter = new YuanXiaoAdapter(YuanXiaoDaQuanActivity.this,colleges);
                                collegeListView.setAdapter(collegeAdapter);
                                collegeAdapter.setMode(navType);
                            }
                            else
                            {
                                collegeAdapter.appendItems(colleges);
                                collegeAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            hasMore = false;
                            if(pageId==1)
                            {
                                ToastUtil.showToast("未搜索到符合条件的学校!");
                            }
                        }
                    } else {
                        hasMore = false;
                        ToastUtil.showToast(msg);
                    }

                }
                catch (Exception e) {
                    hasMore = false;
                    ToastUtil.showToast("网络请求错误!");
                }
                // Runs after every outcome of onSuccess, including the catch, so the footer's
                // loading state always ends.
                collegeListView.onLoadMoreComplete();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // getExtras returns null when the intent has no extras. The resulting exception is
            // caught and ignored, and navType stays "n".
            Bundle b = this.getIntent().getExtras();
            if(b.containsKey("type"))
            {
                navType = getIntent().getExtras().getString("type").toString();
            }
        }
        catch (Exception e)
        {

        }

        setContentView(R.layout.activity_yuanxiaodaquan);
        // Injection must come before loadColleges, which reads keywordsEdit.
        ViewUtils.inject(this);

        loadColleges();
        // The listener is attached after the first request has been sent, so it only serves later
        // scrolls.
        initLoadMore();
    }


}
