/*
 * Shows one aspiration form and lets the student fill it row by row: a college code row, a
 * category row and a run of major rows, with each row enabled only once the rows before it allow
 * it. onCreate reads the form frame from the intent, and reads the batch category, student details
 * and saved rows from MainApp prefs; refreshList then builds the adapter from the rows stored
 * under getStorageKey. Tapping an enabled row opens a picker activity. Its answer comes back
 * through onActivityResult, and the matching on...Result method rewrites values, enabled flags and
 * visibility of later rows before refreshing. Saving checks the rows, writes them to prefs, marks
 * the frame's AspirationFrame entry and finishes with result code 100.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.ZhiyuanAdapter;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.util.AppUtil;
import com.obvatix.kszs2.beans.AspirationFrameBean;
import com.obvatix.kszs2.beans.YtlbBean;
import com.obvatix.kszs2.beans.ZhiyuanCategoryBean;
import com.obvatix.kszs2.beans.ZhiyuanItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row state lives in itemAdapter's bean list. Every picker handler edits those beans in place and
 * then calls refreshList to redraw.
 */
public class ZhiyuanListActivity extends BaseActivity {
    @ViewInject(R.id.tvStudentName)
    protected TextView studentNameText;
    @ViewInject(R.id.tvStudentBmh)
    protected TextView studentExamNoText;
    @ViewInject(R.id.tvStudentSex)
    protected TextView studentSexText;
    @ViewInject(R.id.tvStudentSfzh)
    protected TextView studentIdCardText;
    @ViewInject(R.id.tvAspirationCategory)
    protected TextView aspirationCategoryText;
    @ViewInject(R.id.llNoticeBox)
    protected LinearLayout noticeBox;
    @ViewInject(R.id.tvNoticeInfo)
    protected TextView noticeInfoText;
    @ViewInject(R.id.tvZyh)
    protected TextView aspirationNoText;
    @ViewInject(R.id.tvZhiymc)
    protected TextView aspirationNameText;
    /**
     * Rows come from itemAdapter. The listener set in setItemClickListener decides which picker a
     * tap opens.
     */
    @ViewInject(R.id.llZhiyuanItems)
    protected ListView itemListView;
    /**
     * Built once by the first successful refreshList call from the stored rows. A null value means
     * the rows have not been loaded yet.
     */
    protected ZhiyuanAdapter itemAdapter;
    /**
     * Loaded by loadCategoryInfo. Its jddm is the first half of the storage key, and its JSON is
     * passed to the college and major pickers.
     */
    protected ZhiyuanCategoryBean category;
    /**
     * True only when the intent's isYtzy flag is set and prefs hold an asGroups value other than
     * null or the text null. It decides which row the category picker fills and whether row 1 is
     * pulled out of the visible list.
     */
    private boolean isYtzyMode = false;
    /**
     * Form frame parsed from the intent's data extra. Its szyh keys both the stored rows and the
     * matching AspirationFrame entry, and its zyh is sent to the pickers.
     */
    protected AspirationFrameBean frame = null;

    /**
     * 返回按钮与保存按钮的点击处理
     */
    @OnClick({R.id.btn_back, R.id.btnDoSave})
    public void OnClick(View v) {
        // Back finishes with result code 88 without saving. Save runs validation, which finishes
        // with 100 only when the rows pass and are written.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finishWithResultCode(88);
                break;
            case R.id.btnDoSave:
                this.validateAndSave();
                break;
            default:
                break;
        }
    }

    /**
     * 把最后一个可选的志愿及其之前的志愿设置成可选状态，并把它后一个志愿也设置成可选状态
     */
    protected List<ZhiyuanItemBean> enableUpToLastFilled(List<ZhiyuanItemBean> itemList) {
        // Holds the index of the last row whose status is true. A result of 0 (only row 0 enabled,
        // or none) leaves every status unchanged. Example: statuses T,F,T,F,F give last 2, so rows
        // 0 to 2 and row 3 become enabled.
        int last = 0;
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getStatus()) {
                    last = i;
                }
            }
            if (last != 0) {
                for (int i = 0; i <= last; i++) {
                    itemList.get(i).setStatus(true);
                }
                // Enabling the row after the last enabled one lets the user extend the list by one
                // row, unless that row would be past the end.
                if (last + 1 < itemList.size()) {
                    itemList.get(last + 1).setStatus(true);
                }
            }
        }
        // Returns the same list object with its beans edited in place, or null when given null.
        return itemList;
    }

    /**
     * 跳转到专业选择页面
     *
     * @param index 当前点击的列表项索引
     */
    public void openMajorSelect(int index) {
        // Row 0 holds the college code and row 1 the category code; both are read from the
        // adapter's current list.
        List<ZhiyuanItemBean> itemList = this.itemAdapter.getItems();
        String yxdh = itemList.get(0).getRealvalue();
        String ytlbdm = itemList.get(1).getRealvalue();
        if (yxdh == null || yxdh.isEmpty()) {
            ToastUtil.showToast("请先输入高校四位招生代号");
        } else if ((ytlbdm == null || ytlbdm.isEmpty()) && isYtzyMode) {
            ToastUtil.showToast("请选择专业类别");
        } else {
            Intent intent = new Intent(this, ZhiyuanSelectZhuanYeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", this.category.toJson());
            bundle.putString("zyh", this.frame.getZyh());
            bundle.putString("yxdh", yxdh);
            // zydj carries the tapped row's current code. currentIndex travels as text and comes
            // back to onMajorResult to choose the row to update.
            bundle.putString("zydj", itemList.get(index).getRealvalue());
            bundle.putString("ytlbdm", ytlbdm);
            bundle.putString("currentIndex", String.valueOf(index));
            intent.putExtras(bundle);
            // Request code 102. onActivityResult dispatches on the result code, so the picker must
            // return 102 for its answer to reach onMajorResult.
            this.startActivityForResult(intent, 102);
        }
    }

    /**
     * 处理专业选择页面返回的数据
     */
    public void onMajorResult(Intent data) {
        try {
            List<ZhiyuanItemBean> itemList = this.itemAdapter.getItems();

            String zydh = data.getExtras().getString("professionalNO");// 专业代码
            String zydhmc = data.getExtras().getString("professionalName");// 专业名称
            // Integer.valueOf throws on a missing or non-numeric index. Like any failure in this
            // method, the catch swallows it and the list is not refreshed.
            int currentIndex = Integer.valueOf(data.getExtras().getString("currentIndex")); // 当前点击的索引
            ZhiyuanItemBean item = itemList.get(currentIndex);
            // An empty code or name means the choice was cleared: the row is blanked and every
            // later row is disabled, though their values stay.
            if (zydh.isEmpty() || zydhmc.isEmpty()) {
                item.setValue("");
                item.setRealvalue("");
                for (int i = currentIndex + 1; i < itemList.size(); i++) {
                    itemList.get(i).setStatus(false);
                }
            } else {
                // The display text puts the code in brackets before the name; for example, code
                // 0101 and name X give [0101]X. realvalue keeps just the code.
                item.setValue("[" + zydh + "]" + zydhmc);
                item.setRealvalue(zydh);
      /*
       * 找到下一个专业编辑项,并且把它设置成可编辑
       * 如果下一个专业的值不为空取第二个专业为空的并且把它设置成可编辑
       */
                if (currentIndex + 1 < itemList.size()) {
                    itemList.get(currentIndex + 1).setStatus(true);
                    String value = itemList.get(currentIndex + 1).getRealvalue();
                    // When the next row is already filled, the walk below enables each following
                    // filled row and stops after enabling the first empty one; the text null
                    // counts as empty. Example: picking row 3 with rows 4 and 5 filled and row 6
                    // empty enables rows 4, 5 and 6.
                    if (value != null && !value.isEmpty() && !value.equals("null")) {
                        // 定义变量表示最后一个非空的位置
                        int lastNotNull = -1;
                        // 继续查找下一个是否为空,所以i=currentIndex+2
                        for (int i = currentIndex + 1 + 1; i < itemList.size(); i++) {
                            String val = itemList.get(i).getRealvalue();
                            if (val == null || val.isEmpty() || val.equals("null")) {
                                itemList.get(i).setStatus(true);
                                break;
                            } else {
                                itemList.get(i).setStatus(true);
                                lastNotNull = i;
                            }
                        }
                        // lastNotNull stays -1 when row currentIndex + 2 is empty. Otherwise it is
                        // the last filled row seen, and the row after it is enabled if it exists.
                        if (lastNotNull != -1 && (lastNotNull + 1) < itemList.size()) {
                            itemList.get(lastNotNull + 1).setStatus(true);
                        }
                    }
                }
            }
            this.refreshList();
        } catch (Exception e) {
        }
    }

    /**
     * 如果是"清空志愿"则存储中的数据全部设置为空
     */
    public void saveAspiration(boolean isClear) {
        try {
            MainApp app = MainApp.getInstance();
            if (isClear) {
                // Clearing rewrites each stored row with null display and code values, keeping the
                // same number of rows under the same key.
                String data = app.prefs.getString(this.getStorageKey(), "");
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    ZhiyuanItemBean item = ZhiyuanItemBean.fromJson(array.getString(i));
                    item.setRealvalue(null);
                    item.setValue(null);
                    array.put(i, item.toJson());
                }
                app.prefs.putString(this.getStorageKey(), array.toString());
            }
      /*
       * 更新志愿表显示状态数据:
       * 如果是清空志愿则(looked=true,haswrited=false)
       * 否则(looked=false,haswrited=true)
       */
            String fdata = app.prefs.getString("AspirationFrame", "");
            // Only the AspirationFrame entry whose szyh equals this frame's is rewritten; other
            // entries are written back as parsed.
            JSONArray farray = new JSONArray(fdata);
            for (int i = 0; i < farray.length(); i++) {
                AspirationFrameBean bean = AspirationFrameBean.fromJson(farray.getString(i));
                if (this.frame.getSzyh().equals(bean.getSzyh())) {
                    bean.setLook(isClear);
                    bean.setHaswrited(!isClear);
                    farray.put(i, bean.toJson());
                }
            }
            app.prefs.putString("AspirationFrame", farray.toString());
            // Result code 100 is reached only after both prefs writes. A parse failure in either
            // JSON array lands in the catch, and the activity stays open.
            this.finishWithResultCode(100);
        } catch (Exception e) {
        }
    }

    /**
     * 跳转到院系类别编辑页面
     *
     * @param itemIndex :当前点击的编辑项索引
     */
    public void openYtlbSelect(int itemIndex) {
        Intent intent = new Intent(this, ZhiyuanSelectYtlbActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("currentIndex", String.valueOf(itemIndex));
        // A null code is sent as an empty string, so the picker always receives a selected extra.
        String selected = this.itemAdapter.getBean(itemIndex).getRealvalue();
        if (selected != null) {
            bundle.putString("selected", selected);
        } else {
            bundle.putString("selected", "");
        }
        intent.putExtras(bundle);
        // Uses 105, the same number that onActivityResult matches as a result code for category
        // answers.
        this.startActivityForResult(intent, 105);
    }

    /**
     * 根据院系类别选择页面返回的值更新列表
     */
    public void onYtlbResult(Intent data) {
        try {
            List<ZhiyuanItemBean> itemList = this.itemAdapter.getItems();
            String selectData = data.getExtras().getString("data");
            String currentIndex = data.getExtras().getString("currentIndex");// 当前点击的索引
            //如果是一级院系选择则数据从1开始取
            int startIndex = !isYtzyMode ? 1 : 2;
            //参数数据为空时的后续处理
            if (selectData.isEmpty()) {
                //当前项设置为可编辑并且清空数据
                ZhiyuanItemBean item = itemList.get(startIndex);
                item.setStatus(true);
                item.setValue(null);
                item.setRealvalue(null);
                //后续处理:后续的项目清空并设置为不可编辑
                for (int i = startIndex + 1; i < itemList.size(); i++) {
                    itemList.get(i).setRealvalue(null);
                    itemList.get(i).setValue(null);
                    itemList.get(i).setStatus(false);
                }

            } else {
                ZhiyuanItemBean item = itemList.get(startIndex);//要编辑的项
                /**
                 * 如果当前项已有值且与选中的院系类别代码不同，那就清空下面对应的数据<br>
                 * 如果志愿数大于-1则按照指定的志愿数进行显示和隐藏
                 */
                YtlbBean ytlb = YtlbBean.fromJson(selectData);
                // Compared against row 1 in both modes. In ytzy mode row 1 is overwritten only
                // after this comparison, so the check sees the previous category.
                String ytlbdm = itemList.get(1).getRealvalue();
                // Downstream rows are reset whenever the category differs from the one row 1
                // holds, a first pick included; re-picking the same category keeps them.
                if (!ytlb.getYtlbdm().equals(ytlbdm)) {
                    for (int i = startIndex + 1; i < itemList.size(); i++) {
                        itemList.get(i).setRealvalue(null);
                        itemList.get(i).setValue(null);
                        itemList.get(i).setStatus(false);
                        itemList.get(i).setVisible(true);
                    }
                    // A zys above -1 limits how many major rows stay visible: rows 3 up to zys + 2
                    // are shown and the rest hidden, all cleared and disabled. Example: zys 2
                    // gives visibleEnd 5, so rows 3 and 4 show and rows 5 onward are hidden.
                    if (ytlb.getZys() > -1) {
                        //根据ytlb的zys对后续项目进行显示和隐藏
                        int zys = ytlb.getZys();
                        int visibleEnd = zys + 3;
                        for (int i = 3; i < itemList.size(); i++) {
                            if (i < visibleEnd) {
                                itemList.get(i).setRealvalue(null);
                                itemList.get(i).setValue(null);
                                itemList.get(i).setStatus(false);
                                itemList.get(i).setVisible(true);
                            } else {
                                itemList.get(i).setRealvalue(null);
                                itemList.get(i).setValue(null);
                                itemList.get(i).setStatus(false);
                                itemList.get(i).setVisible(false);
                            }
                        }
                    }
                }
                //进行院系选择的结果处理
                if (this.isYtzyMode) {
                    // In ytzy mode the chosen category is written to row 1, with its name as
                    // display text and its code as realvalue.
                    ZhiyuanItemBean itemLbdm = itemList.get(1);
                    itemLbdm.setStatus(true);
                    itemLbdm.setValue(ytlb.getYtlbmc());
                    itemLbdm.setRealvalue(ytlb.getYtlbdm());
                }
                // zytj为"1"时当前项可编辑，否则不可编辑
                String zytj = ytlb.getZytj();
                // Either way the row at startIndex is cleared; zytj only decides whether it stays
                // editable.
                if (zytj != null && zytj.equals("1")) {
                    item.setStatus(true);
                    item.setValue(null);
                    item.setRealvalue(null);
                } else {
                    item.setStatus(false);
                    item.setValue(null);
                    item.setRealvalue(null);
                }
                // The row after startIndex is always enabled once a category is chosen, so the
                // next pick can go ahead even when the startIndex row is locked.
                itemList.get(startIndex + 1).setStatus(true);
            }
            this.refreshList();
        } catch (Exception e) {

        }
    }

    /**
     * 处理院校选择页面返回的数据<br>
     * 专业代码相关项按照志愿表的转档情况决定是否需要可编辑
     */
    public void onCollegeResult(Intent data) {
        try {
            List<ZhiyuanItemBean> itemList = this.itemAdapter.getItems();
            String schoolNo = data.getExtras().getString("collegeNO");
            String schoolName = data.getExtras().getString("collegeName");
            ZhiyuanItemBean item = itemList.get(0);
            // A cleared college choice blanks row 0 and clears and disables every other row,
            // majors included.
            if (schoolName.isEmpty() || schoolNo.isEmpty()) {
                item.setRealvalue(null);
                item.setValue("");
                for (int i = 1; i < itemList.size(); i++) {
                    ZhiyuanItemBean zyitem = itemList.get(i);
                    zyitem.setStatus(false);
                    zyitem.setValue(null);
                    zyitem.setRealvalue(null);
                }
            } else {
                // A college different from the one already held invalidates all later rows. A
                // first pick (row 0 had no code) or re-picking the same code keeps them.
                if (item.getRealvalue() != null && !item.getRealvalue().equals(schoolNo)) {
                    for (int i = 1; i < itemList.size(); i++) {
                        ZhiyuanItemBean zyitem = itemList.get(i);
                        zyitem.setStatus(false);
                        zyitem.setValue("");
                        zyitem.setRealvalue(null);
                    }
                }
                item.setValue("[" + schoolNo + "]" + schoolName);
                item.setRealvalue(schoolNo);
                // Outside ytzy mode, row 1 becomes editable only when the frame's isZyzytj is 1,
                // and row 2 is always opened.
                if (!isYtzyMode) {
                    String isZyzytj = this.frame.getIsZyzytj();
                    if (isZyzytj != null && isZyzytj.equals("1")) {
                        this.itemAdapter.getBean(1).setStatus(true);
                    } else {
                        this.itemAdapter.getBean(1).setStatus(false);
                    }
                    itemList.get(2).setStatus(true);
                } else {
                    //上级选了学校那就把下级设置为可编辑
                    itemList.get(1).setStatus(true);
                }
            }
            this.refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 列表项绑定点击监听
     */
    protected void setItemClickListener() {
        this.itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on disabled rows do nothing. For an enabled row, its name, compared without
                // case, picks the picker to open; names other than yxdh, zydh and ytlbdm are
                // ignored.
                ZhiyuanItemBean item = ZhiyuanListActivity.this.itemAdapter.getBean(position);
                if (item.getStatus()) {
                    if (item.getName().equalsIgnoreCase("yxdh")) {
                        ZhiyuanListActivity.this.openCollegeSelect(position);
                    } else if (item.getName().equalsIgnoreCase("zydh")) {
                        ZhiyuanListActivity.this.openMajorSelect(position);
                    } else if (item.getName().equalsIgnoreCase("ytlbdm")) {
                        ZhiyuanListActivity.this.openYtlbSelect(position);
                    }
                }
            }
        });
    }

    /**
     * 显示志愿相关信息:<li>志愿号
     */
    protected void showAspirationInfo() {
        // Reads frame, so it must run after onCreate has parsed the intent and after view
        // injection.
        this.aspirationNoText.setText(frame.getZyh());
        this.aspirationNameText.setText(frame.getZhiymc());
    }

    /**
     * 跳转到学校选择页面
     */
    public void openCollegeSelect(int index) {
        List<ZhiyuanItemBean> itemList = this.itemAdapter.getItems();
        Intent intent = new Intent(this, ZhiyuanSelectYuanXiaoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", this.category.toJson());
        bundle.putString("zyh", this.frame.getZyh());
        // Passes the current college code of row 0, which may be null.
        bundle.putString("yxdh", itemList.get(0).getRealvalue());
        intent.putExtras(bundle);
        // Request code 101. The answer reaches onCollegeResult only when the picker returns result
        // code 101.
        this.startActivityForResult(intent, 101);
    }

    /**
     * 加载批次信息<br>
     * 获取json字符串反序列化，加载到页面
     */
    protected void loadCategoryInfo() {
        // Must run before refreshList, because getStorageKey reads category. The label shows the
        // batch name jdpcmc after a colored prefix.
        this.category = ZhiyuanCategoryBean.fromJson(MainApp.getInstance().prefs.getString("aspirationCategory", ""));
        Spanned spanned = Html.fromHtml("<font color='#3366FF'>批次:</font><font color='#ED573E'>" + this.category.getJdpcmc() + "</font>");
        this.aspirationCategoryText.setText(spanned);
    }

    /**
     * 志愿数据的存储key：批次代码|志愿表号
     */
    protected String getStorageKey() {
        // Example: jddm 12 and szyh 3 give 12|3, so each batch and form pair keeps its own stored
        // row array.
        return this.category.getJddm() + "|" + this.frame.getSzyh();
    }

    /**
     * 保存志愿数据<br>
     * 未填写院校代号则清空志愿<br>
     * 否则检查至少填写了一个专业且专业按顺序填写，通过后保存
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void validateAndSave() {
        try {
            List<ZhiyuanItemBean> itemList = new ArrayList<ZhiyuanItemBean>(this.itemAdapter.getItems()); // the list on screen keeps its rows
            ZhiyuanItemBean yxdhitem = itemList.get(0);// 院校代号
            // An empty college code is treated as a request to clear the whole form, not as an
            // error.
            if (yxdhitem.getRealvalue() == null || yxdhitem.getRealvalue().isEmpty()) {
                this.saveAspiration(true);
            } else {
                //把移除在下方的数据重新附加到上面
                if (!this.isYtzyMode && this.itemAdapter != null) {
                    // Pairs the i-th selected position with the i-th removed row and inserts that
                    // row into the copy at that index, before the checks and the save.
                    List<Integer> selPosList = this.itemAdapter.getSelectedPositions();
                    List<ZhiyuanItemBean> removedList = this.itemAdapter.getRemovedItems();
                    if (selPosList != null) {
                        for (int i = 0; i < selPosList.size(); i++) {
                            itemList.add(selPosList.get(i), removedList.get(i));
                        }
                    }
                }
                // 检查至少有一个专业
                int majorCount = 0;
                // Major rows start at index 3, and empty ones are disabled. The copy shares its
                // bean objects with the adapter, so this change reaches the rows on screen too.
                for (int i = 3; i < itemList.size(); i++) {
                    ZhiyuanItemBean item = itemList.get(i);
                    String zydh = item.getRealvalue();
                    if (zydh == null || zydh.isEmpty()) {
                        item.setStatus(false);
                    } else {
                        majorCount++;// 有一个就行了
                    }
                }
                // With no major filled, nothing is saved and the activity stays open.
                if (majorCount == 0) {
                    ToastUtil.showToast("你填写了学校代码，但未填写专业代码，请至少填写一个专业!");
                } else {
                    //按顺序填写志愿
                    int result = 1;
                    int zysStart = 3;
                    // For each later row j, from the end down, any empty major row i before it
                    // fails the check; the first gap found ends both loops by setting j to -1.
                    // Example: row 3 empty and row 4 filled gives j 4 and i 3, and the message
                    // names majors 2 and 1, since a major's number is its row index minus 2.
                    for (int j = itemList.size() - 1; j > 1; j--) {
                        for (int i = zysStart; i < j; i++) {
                            String laterValue = itemList.get(j).getRealvalue();
                            if (laterValue != null && !laterValue.isEmpty()) {
                                String currentValue = itemList.get(i).getRealvalue();
                                if (currentValue == null || currentValue.isEmpty()) {
                                    result = -1;
                                    ToastUtil.showToast(String.format(
                                            "你填写了专业%s，但未填写专业%s，请按顺序填写专业",
                                            AppUtil.toChineseNumeral(j-2),
                                            AppUtil.toChineseNumeral(i-2)));
                                    j = -1;
                                    break;
                                }
                            }
                        }
                    }
                    if (result != -1) {
                        // The full copy, reinserted rows included, replaces the stored array.
                        // saveAspiration(false) then marks the frame as written and finishes.
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < itemList.size(); i++) {
                            array.put(i, itemList.get(i).toJson());
                        }
                        MainApp.getInstance().prefs.putString(this.getStorageKey(), array.toString());
                        saveAspiration(false);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 如果考生不在批次考生名单中那么显示提示
     */
    protected void showNotice() {
        // The notice shows only when the student is not flagged as in the batch list and a batch
        // category is stored; otherwise the box keeps its layout visibility.
        boolean isStudentIn = MainApp.getInstance().prefs.getBoolean("isStudentIn", false);
        String categoryInfo = MainApp.getInstance().prefs.getString("aspirationCategory", "");
        if (!isStudentIn && !categoryInfo.isEmpty()) {
            this.noticeBox.setVisibility(View.VISIBLE);
            //考生信息
            String studentJson = MainApp.getInstance().prefs.getString("zhiyuan_student", "");
            try {
                JSONObject json = new JSONObject(studentJson);
                JSONObject category = new JSONObject(categoryInfo);
                // The message names the student from xm and the batch from jdpcmc. A missing key
                // makes getString throw, which is printed, and the text is left unset.
                String content = "<font color='#EE5740'>" + json.getString("xm") + "同学您好：你不在"
                        + category.getString("jdpcmc")
                        + "考生名单中，填报征集志愿数据无效！如有疑问请点击“</font><font color='blue'>咨询联系</font><font color='#EE5740'>”。</font>";
                this.noticeInfoText.setText(Html.fromHtml(content));
                this.noticeInfoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ZhiyuanListActivity.this, ZhiyuanEnquiriesActivity.class);
                        // onActivityResult dispatches by result code, so this launch reaches a
                        // handler only if the enquiries page returns 101, 102 or 105.
                        ZhiyuanListActivity.this.startActivityForResult(intent, 105);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载考生信息<br>
     * 姓名，考生号，性别，身份证号
     */
    protected void showStudentInfo() {
        String studentJson = MainApp.getInstance().prefs.getString("zhiyuan_student", "");
        try {
            JSONObject json = new JSONObject(studentJson);
            this.studentNameText.setText("姓名：" + json.getString("xm"));
            this.studentExamNoText.setText("考生号：" + json.getString("bmh"));
            // xb 1 shows male, 2 shows female, and any other value shows unknown. Fields set
            // before a missing key keep their text.
            if (json.getString("xb").equals("1")) {
                this.studentSexText.setText("性别：男");
            } else if (json.getString("xb").equals("2")) {
                this.studentSexText.setText("性别：女");
            } else {
                this.studentSexText.setText("性别：未知");
            }
            this.studentIdCardText.setText("身份证：" + json.getString("sfzh"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重刷列表项<br>
     * 列表为空的时候重新从储存地加载数据，然后刷新显示；否则直接刷新显示
     */
    protected void refreshList() {
        try {
            // A null adapter marks the first load. Rows are parsed from the array stored under
            // getStorageKey, so category and frame must already be set.
            if (this.itemAdapter == null) {
                //如果adapter未设置则表示刚进来，加载上一次志愿的结果
                String data = MainApp.getInstance().prefs.getString(this.getStorageKey(), "");
                List<ZhiyuanItemBean> itemList = new ArrayList<ZhiyuanItemBean>();
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    itemList.add(ZhiyuanItemBean.fromJson(array.getString(i)));
                }
                //处于可编辑状态的最后一个
                itemList = this.enableUpToLastFilled(itemList);
                this.itemAdapter = new ZhiyuanAdapter(this, itemList);
                //如果是一级院系,那就把索引1的项移到下方
                if (!this.isYtzyMode) {
                    List<Integer> posList = new ArrayList<Integer>();
                    posList.add(1);
                    this.itemAdapter.moveSelectedToRemoved(posList);
                }
                this.itemListView.setAdapter(this.itemAdapter);
            } else {
                // Later calls reuse the adapter and only redraw after the handlers have edited its
                // beans in place.
                this.itemListView.setAdapter(this.itemAdapter);
                this.itemAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A parse failure is printed and leaves itemAdapter null, so the next call tries the
            // stored data again.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode: each picker must finish with 101, 102 or 105
        // for its answer to be handled, and any other code is ignored.
        if (resultCode == 101) {//是学校选择页面返回的数据
            this.onCollegeResult(data);
        } else if (resultCode == 102) {//是专业选择页面返回的值
            this.onMajorResult(data);
        } else if (resultCode == 105) {//是院系选择页面返回的值
            this.onYtlbResult(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zhiyuanlist);
        //从intent中获取的值
        if (this.frame == null) {
            // The frame is parsed only while it is still null; it comes from the intent's data
            // extra.
            this.frame = AspirationFrameBean.fromJson(this.getIntent().getExtras().getString("data"));
        }
        this.isYtzyMode = this.getIntent().getExtras().getBoolean("isYtzy");
        String asGroups = MainApp.getInstance().prefs
                .getString("asGroups", null);

        // Ytzy mode needs both the intent flag and an asGroups value in prefs that is neither null
        // nor the text null.
        if (this.isYtzyMode && asGroups != null
                && !asGroups.equals("null")) {
            this.isYtzyMode = true;
        } else {
            this.isYtzyMode = false;
        }
        // 查找注解控件
        ViewUtils.inject(this);
        // Runs after ViewUtils.inject, because this call and the ones after it write to injected
        // views.
        this.showStudentInfo();
        // Must precede refreshList, because the storage key needs category.
        this.loadCategoryInfo();
        this.showNotice();
        this.showAspirationInfo();
        // This first call builds the adapter from the stored rows. The click listener set next
        // reads itemAdapter at tap time, so it sees whichever rows the latest refresh left.
        this.refreshList();
        //初始化监听器
        this.setItemClickListener();
    }
}
