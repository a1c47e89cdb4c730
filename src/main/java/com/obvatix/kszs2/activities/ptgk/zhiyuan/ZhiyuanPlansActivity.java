/*
 * Lists the plans for the category code passed in the jddm extra, one page of 20 at a time. The
 * first reply creates the adapter, and later pages are appended when the LoadMoreListView asks for
 * more. The load-more listener and the request callbacks share currentPage and totalPages. The
 * listener moves the page forward before each request, and a failed request moves it back. Each
 * reply sets totalPages from the server's pager.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.ZhiyuanPlanAdapter;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.ZhiyuanPlanBean;
import com.obvatix.kszs2.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiyuanPlansActivity extends BaseActivity {
    protected Dialog loadingDialog;
    /**
     * Read from the starting intent's extras in onCreate, so the intent must carry a jddm extra.
     */
    protected String planCategoryCode;

    protected int pageSize = 20;
    /**
     * Pages are 1-based; totalPages is 0 until the first successful reply sets it.
     */
    protected int currentPage = 1;
    protected int totalPages = 0;
    /**
     * Null until the first page with plans arrives; after that, pages are appended to this one
     * instance.
     */
    protected ZhiyuanPlanAdapter plansAdapter = null;

    @ViewInject(R.id.lvZhiyuanPlans) protected LoadMoreListView plansListView;

    @OnClick({R.id.btn_back, R.id.btnNextStep})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back finishes this screen with result code 100 for whoever started it.
                this.finishWithResultCode(100);
                break;
        }
    }

    /**
     * With currentPage 2 and totalPages 3, the page becomes 3 and loads. On the next call 3 is not
     * below 3, so only the loading state is cleared.
     */
    protected void setupLoadMore(){
        plansListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                logDebug(String.valueOf(currentPage));
                logDebug(String.valueOf(totalPages));
                if(currentPage < totalPages){
                    // The page is increased before loadPlans because loadPlans reads currentPage
                    // when it builds the query.
                    ++currentPage;
                    loadPlans();
                }else{
                    plansListView.finishLoading();
                }
            }
        });
    }

    protected void loadPlans() {
        // Builds the query suffix from the token, page size, current page and category code, and
        // appends it to the path.
        String params = "&accessToken=" + this.getAccessToken(ZhiyuanLoginActivity.class);
        params += "&pageSize=" + String.valueOf(this.pageSize);
        params += "&page=" + String.valueOf(this.currentPage);
        params += "&jddm=" + planCategoryCode;

        HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpHelper.buildUrl("/Api/zhiyuan/GetPlan" + params, true),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        loadingDialog = LoadingDialog.createLoadingDialog(ZhiyuanPlansActivity.this, "数据加载中,请稍后……");
                        loadingDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        // finishLoading is called on failure and on success alike, so the list
                        // never stays stuck in loading state; a later page is counted back to be
                        // asked for again.
                        plansListView.finishLoading();
                        if (currentPage > 1) {
                            --currentPage;
                        }
                        ToastUtil.showToast("网络请求错误!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        logDebug(responseInfo.result);

                        try {
                            // Loading state is cleared before parsing, so a parse error cannot
                            // leave the list waiting.
                            plansListView.finishLoading();
                            JSONObject resultObject = new JSONObject(responseInfo.result);

                            if (resultObject.getString("status").equalsIgnoreCase("y")) {
                                JSONObject dataObject = resultObject.getJSONObject("data");

                                // When isPlan is false, only a toast is shown; totalPages and the
                                // adapter stay unchanged.
                                if(dataObject.getBoolean("isPlan")) {
                                    JSONObject pager = dataObject.getJSONObject("pager");
                                    // Refreshed on every page, so the load-more limit follows the
                                    // server's latest count.
                                    totalPages = pager.getInt("totalPage");

                                    JSONArray plansArray = dataObject.getJSONArray("plans");
                                    List<ZhiyuanPlanBean> items = new ArrayList<ZhiyuanPlanBean>();

                                    for (int i = 0; i < plansArray.length(); ++i){
                                        // Each array element is read as a string and handed to
                                        // ZhiyuanPlanBean.fromJson.
                                        items.add(ZhiyuanPlanBean.fromJson(plansArray.getString(i)));
                                    }

                                    if(plansAdapter == null){
                                        plansAdapter = new ZhiyuanPlanAdapter(ZhiyuanPlansActivity.this, items);
                                        plansListView.setAdapter(plansAdapter);
                                    }else{
                                        plansAdapter.addPlans(items);
                                        plansAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    ToastUtil.showToast("该志愿无计划");
                                }
                            } else {
                                String msg = resultObject.getString("message");
                                // A rejected page is counted back, as in onFailure, so the same
                                // page is requested on the next load-more; page 1 is never
                                // decreased.
                                if (currentPage > 1) {
                                    --currentPage;
                                }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuan_plans);
        ViewUtils.inject(this);

        Bundle b = getIntent().getExtras();
        this.planCategoryCode = b.getString("jddm");

        // The first page loads before the listener is attached; the listener matters only once the
        // user scrolls for more.
        loadPlans();
        setupLoadMore();
    }
}
