/*
 * Lists news of three categories in a paged list, fetched from the server's news-list API through
 * a signed URL. Each radio tab maps to a category id, and picking one resets paging through
 * reloadNews. Reaching the end of the list asks loadNews for the next page while hasMore stays
 * true. loadNews shares pageId, newsTypeId, hasMore and the adapter with these callers. The first
 * non-empty page creates the adapter and later pages append to it. An empty page, an error status
 * or a failed request stops paging until the next tab change.
 */
package com.obvatix.kszs2.activities;

import android.app.Dialog;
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
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.NewsAdapter;
import com.obvatix.kszs2.activities.ptgk.HomeActivity;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.NewsBean;
import com.obvatix.kszs2.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsListActivity extends BaseActivity {

    @ViewInject(R.id.lvNewsList) private LoadMoreListView newsListView;
    @ViewInject(R.id.newsMenus) private RadioGroup menuGroup;

    protected Dialog loadingDialog;
    protected NewsAdapter newsAdapter = null;
    /**
     * One-based page sent as PageId; reset to 1 by reloadNews and raised by one on each load-more.
     */
    protected int pageId = 1;
    /**
     * Cleared by an empty page, a non-y status, a parse error or a failed request; while false,
     * load-more only ends the spinner.
     */
    protected boolean hasMore = true;
    /**
     * Category sent as NewsTypeId; 0 until selectNav sets it.
     */
    protected int newsTypeId = 0;

    /**
     * Ids other than the three tab buttons are ignored.
     */
    private void selectNav(int id){
        switch (id){
            case R.id.newsNav1:
                // selectMenu checks the tab that is already checked, and RadioGroup reports no
                // change for that, so selectNav is not called again.
                newsTypeId = 4; reloadNews(); selectMenu(5);
                break;
            case R.id.newsNav2:
                newsTypeId = 21; reloadNews(); selectMenu(6);
                break;
            case R.id.newsNav3:
                newsTypeId = 18; reloadNews(); selectMenu(7);
                break;
        }
    }

    // menus 5, 6 and 7 are the three news tabs, in the order of the group's buttons
    private void selectMenu(int menu){
        // Subtracting 5 turns the menu number into a child index, so menu 6 checks child 1.
        menuGroup.check(menuGroup.getChildAt(menu - 5).getId());
    }

    private void setupMenuListener(){
        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectNav(checkedId);
            }
        });
    }

    private void loadNews(){
        // pageId and newsTypeId are read here when the URL is built, so later changes don't alter
        // a request already sent.
        HttpUtils httpUtils = new HttpUtils();
        HashMap<String,String> params = new HashMap<>();
        params.put("NewsTypeId",String.valueOf(newsTypeId));
        params.put("PageId",String.valueOf(pageId));
        String requestUrl = HttpHelper.buildSignedUrl("/Api/news/ls",params);
        httpUtils.send(HttpRequest.HttpMethod.GET,requestUrl,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // A new dialog is made for each request and kept in loadingDialog, which both
                // callbacks dismiss.
                loadingDialog = LoadingDialog.createLoadingDialog(NewsListActivity.this,
                        "数据请求中...");
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                try {
                    logDebug(responseInfo.result);
                    JSONObject result = (JSONObject) new JSONTokener(responseInfo.result).nextValue();
                    String status = result.getString("status");
                    String msg = result.getString("message");
                    // endsWith accepts any status that ends in y.
                    if(status.endsWith("y")){
                        JSONArray jsonArray = result.getJSONArray("data");
                        List<NewsBean> items = new ArrayList<NewsBean>();
                        // An empty data array marks the category as having no more pages.
                        if(jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                items.add(NewsBean.fromJson(jsonObject.toString()));
                            }
                            // Only the first non-empty page creates the adapter; reloadNews later
                            // only clears it, so every following page, a new tab's first page
                            // included, is appended to this adapter.
                            if (newsAdapter == null) {
                                newsAdapter = new NewsAdapter(NewsListActivity.this,items);
                                newsListView.setAdapter(newsAdapter);
                            }else {
                                newsAdapter.addItems(items);
                                newsAdapter.notifyDataSetChanged();
                                newsListView.onLoadComplete();
                            }
                        }else{
                            newsListView.onLoadComplete();
                            hasMore = false;
                        }
                    }else{
                        hasMore = false;
                        ToastUtil.showToast(msg);
                    }
                } catch (Exception ex) {
                    hasMore = false;
                    ToastUtil.showToast("网络请求错误!");
                }
                // Runs after every success path, so the list's loading state always ends, even
                // where onLoadComplete already ran above.
                newsListView.onLoadComplete();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtil.showToast("网络请求错误!");
                hasMore = false;
                newsListView.onLoadComplete();
            }
        });
    }

    private void reloadNews(){
        // Paging restarts for the new category; clearing keeps the adapter, so the first page
        // appends to an empty list.
        hasMore = true;
        pageId = 1;
        if(newsAdapter != null) newsAdapter.clearItems();
        loadNews();
    }

    @OnClick(R.id.btn_back) public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                startActivityAndFinish(this, HomeActivity.class);
                break;
        }
    }

    protected void setupLoadMore(){
        newsListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(hasMore){
                    // Raised before loadNews reads it, so after page 1 the next load-more asks for
                    // page 2.
                    pageId++;
                    loadNews();
                }else{
                    newsListView.onLoadComplete();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);
        ViewUtils.inject(this);

        // Runs before the listener is attached, so checking the first tab here loads it only once.
        selectNav(R.id.newsNav1);
        setupMenuListener();
        setupLoadMore();
    }

}
