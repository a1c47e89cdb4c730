/*
 * Loads an application's list of frames from the server, caches an editable item list for each
 * frame in the app preferences, shows the frames in a list, and posts every frame's answers back
 * in one request. onCreate reads the category from the intent and calls fetchAspirationFrame. That
 * call stores the frames under "AspirationFrame" and resets each frame's items through
 * cacheDefaultItems. If the category is already written, fetchAspirations then fills those items
 * through mergeSavedItems before refreshAdapter runs. submitAspirations later reads the same
 * preference keys, built as "jddm|szyh", and needs serverCategory, which only a successful frame
 * response sets.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.obvatix.kszs2.adapter.AspirationFrameAdapter;
import com.obvatix.kszs2.util.AppUtil;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.LoadingDialog;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.AspirationFrameBean;
import com.obvatix.kszs2.beans.ZhiyuanCategoryBean;
import com.obvatix.kszs2.beans.ZhiyuanItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiyuanFrameActivity extends BaseActivity {
    @ViewInject(R.id.lvMyAspiration)
    private ListView listView;

    /**
     * category is parsed from the intent extra "data" in onCreate and supplies the request
     * parameters. serverCategory stays null until fetchAspirationFrame succeeds, and buildCacheKey
     * and submitAspirations both dereference it.
     */
    protected ZhiyuanCategoryBean category, serverCategory = null;
    protected AspirationFrameAdapter aspirationAdapter;
    /**
     * Shared by both requests that create a dialog. The frame request leaves its dialog open when
     * the category is already written, so fetchAspirations, which creates none, dismisses that
     * same dialog.
     */
    protected Dialog loadingDialog;
    /**
     * Reset on every successful frame response and set to true only when the intent category's
     * isYtzy is "1". cacheDefaultItems, mergeSavedItems and the Intent sent to ZhiyuanListActivity
     * all read it.
     */
    protected boolean ytzyMode = false;
    @ViewInject(R.id.llNoticeBox)
    protected LinearLayout noticeBox;
    @ViewInject(R.id.tvNoticeInfo)
    protected TextView noticeInfo;

    /**
     * The submit button validates and posts all frames. The cancel button returns to
     * ZhiyuanMainActivity without saving anything.
     */
    @OnClick({R.id.btnSubmit, R.id.btnCancel})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submitAspirations();
                break;
            case R.id.btnCancel:
                startActivityWithTransition(ZhiyuanMainActivity.class);
                break;
        }
    }

    /**
     * Builds the empty item list for one frame and stores it under "jddm|szyh". Any values already
     * stored under that key are replaced, so saved answers come back only through mergeSavedItems.
     * The szyh argument is not read.
     */
    protected void cacheDefaultItems(String jddm, String szyh, AspirationFrameBean aspiration) {
        // The order of this list is fixed: index 0 yxdh, 1 ytlbdm, 2 zyzytj, then one zydh per
        // major. mergeSavedItems and submitAspirations read items by these positions.
        List<ZhiyuanItemBean> itemList = new ArrayList<ZhiyuanItemBean>();
        ZhiyuanItemBean bean = new ZhiyuanItemBean();
        bean.setLabel("学校代码");
        bean.setNotice("请输入高校四位招生代号");
        bean.setName("yxdh");
        bean.setStatus(true);
        itemList.add(bean);

        bean = new ZhiyuanItemBean();
        bean.setLabel("专业类别");
        bean.setName("ytlbdm");
        bean.setNotice("请选择专业类别");
        bean.setStatus(false);
        // ytzyMode is set in fetchAspirationFrame before this method is called, so the category
        // item is visible only for categories whose isYtzy is "1".
        if (ytzyMode) {
            bean.setVisible(true);
        } else {
            bean.setVisible(false);
        }
        itemList.add(bean);

        bean = new ZhiyuanItemBean();
        bean.setLabel("专业调配");
        bean.setName("zyzytj");
        bean.setStatus(false);
        bean.setCheckBox(true);
        // The zyzytj item starts with "0" as both its shown value and its real value.
        // submitAspirations also falls back to "0" when the real value is empty.
        bean.setValue("0");
        bean.setRealvalue("0");

        itemList.add(bean);

        // zys is parsed with Integer.valueOf, outside the try block below. A non-numeric value
        // throws into the caller's catch in fetchAspirationFrame, which dismisses the dialog and
        // shows the error toast. For example, zys "5" yields 3 fixed items plus 5 zydh items, 8 in
        // total.
        int zys = Integer.valueOf(aspiration.getZys());

        // Majors are numbered from 1, and each label is built from the Chinese numeral of i.
        for (int i = 1; i <= zys; i++) {
            bean = new ZhiyuanItemBean();
            bean.setLabel(("专业" + AppUtil.toChineseNumeral(i)));
            bean.setName("zydh");
            bean.setNotice("请输入高校两位专业代码");
            bean.setStatus(false);
            itemList.add(bean);
        }

        //save default items
        try {
            JSONArray itemArray = new JSONArray();
            for (int i = 0; i < itemList.size(); i++) {
                ZhiyuanItemBean item = itemList.get(i);
                itemArray.put(i, item.toJson());
            }

            // When called from fetchAspirationFrame, jddm is serverCategory's jddm, so this key
            // matches the one buildCacheKey produces later for the same frame.
            String key = jddm + "|" + aspiration.getSzyh();
            MainApp.getInstance().prefs.putString(key, itemArray.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Reads the item list that cacheDefaultItems stored for this frame and fills it from
     * sourceJson, one aspiration object from the server. It then writes the list back under the
     * same key. If no list is cached, or sourceJson lacks any key read below, the parse throws and
     * the method returns without writing.
     */
    protected void mergeSavedItems(String jddm, String szyh, AspirationFrameBean aspiration, String sourceJson) {
        String key = jddm + "|" + aspiration.getSzyh();
        String jsonStr = MainApp.getInstance().prefs.getString(key, "");

        List<ZhiyuanItemBean> itemList;
        try {
            JSONArray items = new JSONArray(jsonStr);
            JSONObject source = new JSONObject(sourceJson);

            itemList = new ArrayList<ZhiyuanItemBean>();

            // Stays "-1" unless a matching group is found below. The trimming step after the loop
            // uses it as the "no limit" marker.
            String zys = "-1";
            for (int i = 0; i < items.length(); i++) {
                ZhiyuanItemBean item = ZhiyuanItemBean.fromJson(items.getString(i));

                if (item.getName().equals("yxdh")) {
                    String yxdh = source.getString("yxdh");
                    String yxmc = source.getString("yxmc");

                    // A saved value counts only if it is non-null, non-empty and not the text
                    // "null". Otherwise the cached default stays.
                    if (yxdh != null && !yxdh.isEmpty() && !yxdh.equals("null")) {
                        item.setRealvalue(yxdh);
                        item.setStatus(true);
                        // The shown value is the code in brackets followed by the name. For
                        // example, yxdh "1234" with yxmc "A" shows "[1234]A", while the real value
                        // stays "1234".
                        item.setValue("[" + yxdh + "]" + yxmc);
                    }

                } else if (item.getName().equals("ytlbdm")) {
                    String ytlbdm = source.getString("ytlbdm");

                    String ytlbmc = ytlbdm;
                    if (ytlbdm != null && !ytlbdm.isEmpty() && !ytlbdm.equals("null")) {
                        //find ytlbmc
                        String asGroups = MainApp.getInstance().prefs.getString("asGroups", "");

                        if (asGroups != null && !asGroups.isEmpty() && !asGroups.equals("null")) {
                            JSONArray groups = new JSONArray(asGroups);

                            for (int j = 0; j < groups.length(); j++) {
                                JSONObject group = groups.getJSONObject(j);
                                // The comparison ignores case and the first matching group wins.
                                // The match also records that group's zys, which limits how many
                                // majors stay visible.
                                if (group.getString("ytlbdm").equalsIgnoreCase(ytlbdm)) {
                                    ytlbmc = group.getString("ytlbmc");
                                    zys = group.getString("zys");
                                    break;
                                }
                            }
                        }

                        item.setRealvalue(ytlbdm);
                        item.setValue(ytlbmc);
                        item.setStatus(true);

                    } else {
                        // No category is saved, so any category chosen earlier is cleared from
                        // both the shown and the real value.
                        item.setRealvalue(null);
                        item.setValue(null);
                        item.setStatus(false);
                    }

                    if (ytzyMode) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }

                } else if (item.getName().equals("zyzytj")) {

                    // A saved zyzytj replaces the default "0" only when it is present.
                    String tjdm = source.getString("zyzytj");
                    if (tjdm != null && !tjdm.isEmpty() && !tjdm.equals("null")) {
                        item.setRealvalue(tjdm);
                        item.setStatus(true);
                        item.setValue(tjdm);
                    }

                } else if (item.getName().equals("zydh")) {
                    String zhuanyes = source.getString("zhuanyes");
                    if (zhuanyes != null && !zhuanyes.isEmpty() && !zhuanyes.equals("null")) {
                        JSONArray aspirations = new JSONArray(zhuanyes);

                        // The first three items are not majors, so the item at index i maps to
                        // entry i-3 of zhuanyes. For example, the item at index 5 reads entry 2.
                        // Major items beyond the array length keep their cached empty values.
                        if (aspirations.length() > i - 3) {
                            JSONObject value = new JSONObject(aspirations.getString(i - 3));
                            String zydh = value.getString("zydh");
                            String zymc = value.getString("zymc");

                            if (zydh != null && !zydh.isEmpty() && !zydh.equals("null")) {
                                item.setRealvalue(zydh);
                                item.setStatus(true);
                                item.setValue("[" + zydh + "]" + zymc);
                            }
                        }
                    }
                }

                itemList.add(item);
            }

            //hide the majors beyond the count allowed by the selected group
            if (ytzyMode && !zys.equals("-1")) {
                // For example, zys "2" gives count 5, so items from index 5 on are hidden, leaving
                // the three fixed items and two majors. Hidden items keep their real values, and
                // submitAspirations still reads them.
                int count = 3 + Integer.valueOf(zys);
                for (int k = count; k < itemList.size(); k++) {
                    itemList.get(k).setVisible(false);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            // Returning here leaves the cached list exactly as it was before the merge.
            return;
        }

        //to json
        try {
            JSONArray itemArray = new JSONArray();
            for (int i = 0; i < itemList.size(); i++) {
                ZhiyuanItemBean item = itemList.get(i);
                itemArray.put(i, item.toJson());
            }

            MainApp.getInstance().prefs.putString(key, itemArray.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Uses the server's jddm, so it throws a NullPointerException if it is called before a frame
     * response has succeeded.
     */
    protected String buildCacheKey(String szyh) {
        return serverCategory.getJddm() + "|" + szyh;
    }

    protected void fetchAspirations() {

        //fetch all aspirations
        String param = "";
        // The query string starts with "&" and is appended directly to the path.
        // HttpHelper.buildUrl receives the result along with the flag true.
        param += "&accessToken=" + this.getAccessToken(ZhiyuanLoginActivity.class);
        param += "&jddm=" + category.getJddm();
        param += "&pcdm=" + category.getPcdm();
        param += "&jhxzdm=" + category.getJhxzdm();
        String getAspirationUrl = "/Api/zhiyuan/GetAspiration" + param;

        HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpHelper.buildUrl(getAspirationUrl, true),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // No dialog is created in this request's onStart; this dismisses the one
                        // left open by fetchAspirationFrame.
                        loadingDialog.dismiss();

                        ToastUtil.showToast("网络请求错误!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();

                        logDebug(responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);

                            String status = json.getString("status");
                            if (status.equalsIgnoreCase("y")) {

                                // The jddm from this response's category becomes the prefix of
                                // each cache key that mergeSavedItems reads and writes.
                                JSONArray aspirations = json.getJSONObject("data").getJSONArray("aspirations");
                                String jddm = json.getJSONObject("data").getJSONObject("aspirationCategory").getString("jddm");


                                //find each aspiration saved frame and merge them (if any)
                                String framesJson = MainApp.getInstance().prefs.getString("AspirationFrame", "");
                                // Reloads the frames that fetchAspirationFrame stored just before
                                // calling this method, so the written flags can be set and saved
                                // back.
                                JSONArray frames = new JSONArray(framesJson);
                                List<AspirationFrameBean> frameList = new ArrayList<AspirationFrameBean>();
                                for (int i = 0; i < frames.length(); i++) {
                                    AspirationFrameBean frame = AspirationFrameBean.fromJson(frames.getString(i));
                                    frameList.add(frame);
                                }

                                for (int i = 0; i < aspirations.length(); i++) {
                                    JSONObject aspiration = aspirations.getJSONObject(i);
                                    // Pairs server aspiration i with frame i by position. If the
                                    // server returns more aspirations than there are frames, get
                                    // throws and the catch below sends the user to
                                    // ZhiyuanListActivity.
                                    AspirationFrameBean aspirationFrame = frameList.get(i);

                                    //merge the items with saved values
                                    mergeSavedItems(jddm, aspiration.getString("szyh"), aspirationFrame, aspiration.toString());

                                    String yxdh = aspiration.getString("yxdh");
                                    String szyh = aspiration.getString("szyh");
                                    // The written flag is matched by szyh rather than by position.
                                    // A match sets haswrited to true and look to false on that
                                    // frame.
                                    if (yxdh != null && !yxdh.isEmpty() && !yxdh.equals("null")) {
                                        //mark written already
                                        for (int k = 0; k < frameList.size(); k++) {
                                            AspirationFrameBean tmp = frameList.get(k);
                                            if (tmp.getSzyh().equals(szyh)) {
                                                tmp.setHaswrited(true);
                                                tmp.setLook(false);
                                                break;
                                            }
                                        }
                                    }

                                }

                                JSONArray arrayNew = new JSONArray();
                                for (int i = 0; i < frameList.size(); i++) {
                                    arrayNew.put(frameList.get(i).toJson());
                                }

                                // Saved so that refreshAdapter, which reads only from preferences,
                                // sees the updated flags.
                                MainApp.getInstance().prefs.putString("AspirationFrame", arrayNew.toString());

                                //update adapter
                                refreshAdapter();

                            } else {
                                String msg = json.getString("message");
                                handleExpired(msg);
                                ToastUtil.showToast(msg);
                            }

                        } catch (Exception ex) {
                            // Any parsing failure in the response moves the user to
                            // ZhiyuanListActivity and shows the network error toast.
                            startActivityWithTransition(ZhiyuanListActivity.class);

                            ToastUtil.showToast("网络请求错误!");
                        }
                    }
                });
    }

    protected void refreshAdapter() {
        try {
            // The list is rebuilt from preferences on every call, so the adapter always shows the
            // stored frames and not earlier in-memory copies.
            String jsonStr = MainApp.getInstance().prefs.getString("AspirationFrame", "");
            JSONArray arr = new JSONArray(jsonStr);
            List<AspirationFrameBean> frameList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                AspirationFrameBean afb = AspirationFrameBean.fromJson(arr.getString(i));
                frameList.add(afb);
            }

            //find the first aspiration marked as look
            int firstLook = -1;
            // Finds the first frame flagged look. With flags [F,F,T,F,T], firstLook is 2; the loop
            // below sets indexes 3 and 4 to true, and index 2 is then cleared, giving [F,F,F,T,T].
            // These changes exist only in memory and are not saved back.
            for (int i = 0; i < frameList.size(); i++) {
                if (frameList.get(i).isLook()) {
                    firstLook = i;
                    break;
                }
            }


            if (firstLook != -1) {
                //后面的全为亮灯
                for (int i = frameList.size() - 1; i > firstLook; i--) {
                    frameList.get(i).setLook(true);
                }
            }

            // firstLook is always below the size here, so only the -1 check decides.
            if (firstLook < frameList.size() && firstLook != -1) {
                frameList.get(firstLook).setLook(false);
            }

            // The adapter is created once. Later calls swap in the new items, reattach the adapter
            // and notify the list.
            if (aspirationAdapter == null) {
                aspirationAdapter = new AspirationFrameAdapter(ZhiyuanFrameActivity.this, frameList);
                listView.setAdapter(aspirationAdapter);
            } else {
                aspirationAdapter.setItems(frameList);
                listView.setAdapter(aspirationAdapter);
                aspirationAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 前面有未填写的志愿，则提示 “请先填写第X个志愿”
                boolean canWrite = true;
                // i stops at the first unwritten frame before the tapped position. For example,
                // tapping position 3 while frame 1 is unwritten stops at i = 1, so the message
                // names the numeral of 2.
                int i = 0;
                for (; i < position; i++) {
                    AspirationFrameBean item = aspirationAdapter.getBean(i);
                    if (!item.getHaswrited()) {
                        canWrite = false;
                        break;
                    }
                }


                if (canWrite) {
                    AspirationFrameBean bean = aspirationAdapter.getBean(position);

                    final Intent intent = new Intent(ZhiyuanFrameActivity.this, ZhiyuanListActivity.class);
                    final Bundle bundle = new Bundle();
                    // The frame travels as JSON together with the current mode. When control
                    // returns, onActivityResult refreshes the list whatever the request or result
                    // code.
                    bundle.putString("data", bean.toJson());
                    bundle.putBoolean("isYtzy", ytzyMode);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 100);
                } else {
                    ToastUtil.showToast("请先填写第" + AppUtil.toChineseNumeral(i + 1) + "个志愿!");
                }

            }
        });
    }

    protected void showNoticeIfNotStudent() {
        // Both values are written by fetchAspirationFrame just before it calls this method. The
        // notice appears only when the student is not in the list and a category is cached.
        boolean isStudentIn = MainApp.getInstance().prefs.getBoolean("isStudentIn", false);
        String categoryStr = MainApp.getInstance().prefs.getString("aspirationCategory", "");

        if (!isStudentIn && !categoryStr.isEmpty()) {
            noticeBox.setVisibility(View.VISIBLE);

            //set notice
            String studentInfo = MainApp.getInstance().prefs.getString("zhiyuan_student", "");
            try {
                // Student data comes from "zhiyuan_student". If it cannot be parsed, the notice
                // box stays visible, but its text and click handler are not set.
                JSONObject stu = new JSONObject(studentInfo);
                JSONObject category = new JSONObject(categoryStr);

                // The message is HTML with coloured font tags, rendered through Html.fromHtml.
                // Tapping it opens ZhiyuanEnquiriesActivity with request code 105.
                String noticeMessage = "<font color='#EE5740'>"
                        + stu.getString("xm") + "同学您好："
                        + "你不在"
                        + category.getString("jdpcmc") + "考生名单中，"
                        + "填报征集志愿数据无效！"
                        + "如有疑问请点击“</font><font color='blue'>咨询联系</font>" + "<font color='#EE5740'>”。</font>";

                noticeInfo.setText(Html.fromHtml(noticeMessage));

                noticeInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(ZhiyuanFrameActivity.this, ZhiyuanEnquiriesActivity.class);
                        startActivityForResult(intent, 105);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void fetchAspirationFrame() {
        //fetch the aspiration frame list
        String param = "";
        // These are the same parameters as in fetchAspirations, plus kldm.
        param += "&accessToken=" + this.getAccessToken(ZhiyuanLoginActivity.class);
        param += "&jddm=" + category.getJddm();
        param += "&pcdm=" + category.getPcdm();
        param += "&kldm=" + category.getKldm();
        param += "&jhxzdm=" + category.getJhxzdm();
        String getFrameUrl = "/Api/zhiyuan/GetAspirationFrame" + param;

        HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpHelper.buildUrl(getFrameUrl, true),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The dialog created here stays open on success when the category is
                        // already written, because fetchAspirations dismisses it later.
                        loadingDialog = LoadingDialog.createLoadingDialog(ZhiyuanFrameActivity.this, "数据加载中,请稍后……");
                        loadingDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast("网络请求错误!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // When the category is written, dismissal waits until the follow-up
                        // fetchAspirations call finishes.
                        if (!category.isWrited()) {
                            loadingDialog.dismiss();
                        }

                        logDebug(responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String status = json.getString("status");

                            if (status.equalsIgnoreCase("y")) {
                                final JSONObject data = json.getJSONObject("data");
                                final JSONArray aspirationFrames = data.getJSONArray("aspirationFrame");
                                final String aspirationCategory = data.getString("aspirationCategory");

                                // This is the only place serverCategory is set. Submitting and
                                // building cache keys need it.
                                serverCategory = ZhiyuanCategoryBean.fromJson(aspirationCategory);

                                //cache this category
                                MainApp.getInstance().prefs.putString("aspirationCategory", aspirationCategory);

                                //cache whether the student is in the list
                                MainApp.getInstance().prefs.putBoolean("isStudentIn", data.getBoolean("isStudentIn"));

                                showNoticeIfNotStudent();

                                //isYtzy为1时，缓存专业类别分组
                                String isYtzy = category.getIsYtzy();
                                // Resets the mode and clears "asGroups" before every response.
                                // This keeps a previous category's groups out of the lookups in
                                // mergeSavedItems.
                                ytzyMode = false;
                                MainApp.getInstance().prefs.putString("asGroups", "");
                                if (isYtzy != null && isYtzy.equals("1")) {
                                    ytzyMode = true;

                                    // If the response has no asGroups, the failure is ignored and
                                    // the preference stays empty.
                                    try {
                                        final String asGroups = data.getString("asGroups");
                                        MainApp.getInstance().prefs.putString("asGroups", asGroups);
                                    } catch (Exception ex) {
                                    }
                                }

                                // For each frame, its JSON is kept for the frame list and its
                                // cached items are reset to defaults. This replaces any values
                                // stored earlier under the same keys.
                                String jddm = serverCategory.getJddm();
                                JSONArray ja = new JSONArray();
                                for (int i = 0; i < aspirationFrames.length(); i++) {

                                    AspirationFrameBean frame = AspirationFrameBean.fromJson(aspirationFrames.getString(i));
                                    String szyh = frame.getSzyh();

                                    ja.put(frame.toJson());

                                    //cache default items all as empty values
                                    cacheDefaultItems(jddm, szyh, frame);
                                }

                                //SAVE JSONARRAY
                                MainApp.getInstance().prefs.putString("AspirationFrame", ja.toString());

                                //load the saved aspirations if already written
                                if (category.isWrited()) {
                                    // When the category is written, fetchAspirations merges the
                                    // server's saved values into the fresh defaults and then
                                    // refreshes the list. Otherwise the empty defaults are shown
                                    // at once.
                                    fetchAspirations();
                                } else {
                                    refreshAdapter();
                                }


                            } else {
                                String msg = json.getString("message");
                                handleExpired(msg);
                                ToastUtil.showToast(msg);
                                // On a non-"y" status, the message is passed to handleExpired and
                                // shown, and the loading dialog is closed.
                                loadingDialog.dismiss();
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                            loadingDialog.dismiss();
                            ToastUtil.showToast("网络请求错误!");
                        }

                    }
                });
    }

    /*
    * submit my aspirations
    */
    protected void submitAspirations() {
        // Checks that the frames were written in order, builds the category and aspiration JSON by
        // string concatenation from the cached items, and posts both to SaveAspiration.
        try {
            List<AspirationFrameBean> aspirations = aspirationAdapter.getItems();
            boolean check = true;

            // Scans written frames from the last one back and looks for any earlier unwritten
            // frame. For example, flags [T,F,T] stop at i = 2, k = 1, so the message names the
            // numerals of 3 and 2.
            for (int i = aspirations.size() - 1; i > -1; i--) {
                for (int k = 0; k < i; k++) {
                    if (aspirations.get(k).getHaswrited() == false
                            && aspirations.get(i).getHaswrited() == true) {
                        ToastUtil.showToast("你填写了第" + AppUtil.toChineseNumeral(i + 1) + "个志愿，但未填写第" + AppUtil.toChineseNumeral(k + 1) + "个志愿，请按顺序填写志愿");
                        check = false;
                        break;
                    }
                }

                if (check == false) {
                    break;
                }
            }

            if (check == false) {
                return;
            }

            //aspiration category
            String categoryJson = "{jddm:\"" + serverCategory.getJddm() + "\"," +
                    "kslx:\"" + serverCategory.getKslx() + "\"," +
                    "pcdm:\"" + serverCategory.getPcdm() + "\"," +
                    "kldm:\"" + serverCategory.getKldm() + "\"," +
                    "jhxzdm:\"" + serverCategory.getJhxzdm() + "\"" +
                    "}";

            //build aspirations array
            String aspirationsJson = "";
            for (int i = 0; i < aspirations.size(); i++) {
                AspirationFrameBean frame = aspirations.get(i);

                String key = buildCacheKey(frame.getSzyh());
                String aspirationJson = MainApp.getInstance().prefs.getString(key, "");

                String zydhs = "";
                String aspiration = "";

                if (!aspirationJson.isEmpty()) {
                    JSONArray items = new JSONArray(aspirationJson);

                    // Joins the real values of the major items with "|". The first major is taken
                    // as it is, and later empty majors are skipped. For example, majors "01", "",
                    // "03" give "01|03". Hidden majors are included as well.
                    for (int k = 3; k < items.length(); k++) {
                        ZhiyuanItemBean item = ZhiyuanItemBean.fromJson(items.getString(k));
                        if (k > 3) {
                            if (item.getRealvalue() != null && !item.getRealvalue().isEmpty()) {
                                zydhs += "|" + item.getRealvalue();
                            }
                        } else {
                            zydhs = item.getRealvalue();
                        }
                    }

                    // Reads items by the fixed positions set up in cacheDefaultItems: 0 is yxdh, 2
                    // is zyzytj, and 1 is ytlbdm.
                    ZhiyuanItemBean yxdhItem = ZhiyuanItemBean.fromJson(items.getString(0));
                    ZhiyuanItemBean tjItem = ZhiyuanItemBean.fromJson(items.getString(2));
                    ZhiyuanItemBean ytlbdmItem = ZhiyuanItemBean.fromJson(items.getString(1));

                    String ytlbdm = "";
                    if (ytlbdmItem.getRealvalue() != null && !ytlbdmItem.getRealvalue().isEmpty()) {
                        ytlbdm = ytlbdmItem.getRealvalue();
                    }

                    String tj = "0";
                    if (tjItem.getRealvalue() != null && !tjItem.getRealvalue().isEmpty()) {
                        tj = tjItem.getRealvalue();
                    }

                    // A frame with no school code is sent with empty fields, exactly like a frame
                    // that has no cached items.
                    if (yxdhItem.getRealvalue() != null && !yxdhItem.getRealvalue().isEmpty()) {
                        aspiration = "{zyh:\"" + frame.getZyh() + "\","
                                + "szyh:\"" + frame.getSzyh() + "\","
                                + "zyzytj:\"" + tj + "\","
                                + "dxtj:\"0\","
                                + "yxdh:\"" + yxdhItem.getRealvalue() + "\","
                                + "ytlbdm:\"" + ytlbdm + "\","
                                + "zydhs:\"" + zydhs + "\"}";
                    } else {
                        aspiration = "{zyh:\"" + frame.getZyh() + "\","
                                + "szyh:\"" + frame.getSzyh() + "\","
                                + "zyzytj:\"\","
                                + "dxtj:\"\","
                                + "yxdh:\"\","
                                + "ytlbdm:\"\","
                                + "zydhs:\"\"}";
                    }

                } else {
                    aspiration = "{zyh:\"" + frame.getZyh() + "\","
                            + "szyh:\"" + frame.getSzyh() + "\","
                            + "zyzytj:\"\","
                            + "dxtj:\"\","
                            + "yxdh:\"\","
                            + "ytlbdm:\"\","
                            + "zydhs:\"\"}";
                }

                // Entries are joined with commas and wrapped in brackets after the loop.
                if (aspirationsJson.isEmpty()) {
                    aspirationsJson += aspiration;
                } else {
                    aspirationsJson += "," + aspiration;
                }

            }


            aspirationsJson = "[" + aspirationsJson + "]";

            logDebug(aspirationsJson);

            //update server
            RequestParams params = new RequestParams();
            params.addBodyParameter("accessToken", this.getAccessToken(ZhiyuanLoginActivity.class));
            params.addBodyParameter("aspirationCategory", categoryJson);
            params.addBodyParameter("aspirations", aspirationsJson);

            HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                    HttpHelper.buildUrl("/Api/zhiyuan/SaveAspiration", true),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            loadingDialog = LoadingDialog.createLoadingDialog(ZhiyuanFrameActivity.this, "数据加载中,请稍后……");
                            loadingDialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            loadingDialog.dismiss();
                            ToastUtil.showToast("网络请求错误!");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // On a "y" status, the app opens ZhiyuanEndNoticeActivity. Any other
                            // status shows the server's message, and the user stays on this
                            // screen.
                            loadingDialog.dismiss();

                            logDebug(responseInfo.result);
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);

                                String status = json.getString("status");
                                if (status.equalsIgnoreCase("y")) {
                                    final Intent intent = new Intent(ZhiyuanFrameActivity.this, ZhiyuanEndNoticeActivity.class);
                                    startActivity(intent);

                                } else {
                                    final String message = json.getString("message");
                                    ToastUtil.showToast(message);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ToastUtil.showToast("网络请求错误!");
                            }
                        }
                    });


        } catch (Exception ex) {
            // Any exception while the request is being built, such as a null serverCategory or
            // adapter, shows this toast and sends nothing.
            ToastUtil.showToast("网络请求错误,请稍后再试!");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The list is reloaded from preferences after returning from ZhiyuanListActivity or
            // ZhiyuanEnquiriesActivity.
            refreshAdapter();

        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuanframe);

        ViewUtils.inject(this);

        //get category
        try {
            Bundle bundle = getIntent().getExtras();

            // A missing or unparsable "data" extra sends the user back to ZhiyuanMainActivity and
            // closes this activity before any request is made.
            category = ZhiyuanCategoryBean.fromJson(bundle.getString("data"));

        } catch (Exception e) {
            final Intent intent = new Intent(ZhiyuanFrameActivity.this, ZhiyuanMainActivity.class);

            startActivity(intent);
            finish();
            return;
        }

        //ad
        loadAd(12);

        // The frame request runs asynchronously. The click listener added next reads
        // aspirationAdapter, which refreshAdapter creates once the data arrives.
        fetchAspirationFrame();

        setupItemClick();
    }
}
