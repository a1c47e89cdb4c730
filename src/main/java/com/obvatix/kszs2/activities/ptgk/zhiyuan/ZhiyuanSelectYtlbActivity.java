/*
 * Presents the stored list of category groups and returns the one the user picks to the caller.
 * onCreate reads the JSON array saved under asGroups in the app preferences, turns each element
 * into a YtlbBean, flags the one whose code equals the selected extra, and binds them to the list.
 * A tap then returns that bean as JSON together with the caller's currentIndex under result code
 * 105. Cancel returns the same code with empty data, and back returns 115.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.YtlbAdapter;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.YtlbBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ZhiyuanSelectYtlbActivity extends BaseActivity {
	@ViewInject(R.id.lvYtlb)
	protected ListView listView;
	protected YtlbAdapter adapter;
	/**
	 * Echoed back unchanged in every 105 result, both for a pick and for cancel.
	 */
	protected String currentIndex = "";
	protected String selectedCode = "";

	@OnClick({ R.id.btn_back, R.id.btnCancel })
	public void OnClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithResultCode(115);
			break;
		case R.id.btnCancel:
			returnWithoutSelection();
			break;
		}
	}

	protected void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// The adapter is read when the tap happens, not when the listener is bound, so
				// onCreate must run loadList before bindItemClick.
				final YtlbBean bean = adapter.getBean(position);
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putString("data", bean.toJson());
				bundle.putString("currentIndex", currentIndex);
				intent.putExtras(bundle);

				finishWithResult(105, intent);
			}
		});
	}

	protected void loadList() {
		final String data = MainApp.getInstance().prefs
				.getString("asGroups", "");
		currentIndex = getIntent().getExtras().getString("currentIndex");
		selectedCode = getIntent().getExtras().getString("selected");
		try {
			// An empty or missing preference leaves nothing to choose, so the screen closes with
			// 106 right away and no adapter is set.
			if (data.isEmpty()) {
				ToastUtil.showToast("当前志愿无专业类别!");
				finishWithResultCode(106);
			} else {
				final JSONArray jsonArray = new JSONArray(data);
				final List<YtlbBean> ytlbBeans = new ArrayList<YtlbBean>();

				for (int i = 0; i < jsonArray.length(); i++) {
					final YtlbBean ytlbBean = YtlbBean.fromJson(jsonArray
							.getString(i));
					// Exact string match; if the selected extra is absent, equals(null) returns
					// false and no row is flagged.
					if (ytlbBean.getYtlbdm().equals(selectedCode)) {
						ytlbBean.setSelected(true);
					}
					ytlbBeans.add(ytlbBean);
				}
				adapter = new YtlbAdapter(this, ytlbBeans);
				listView.setAdapter(adapter);
			}
		} catch (final Exception e) {

		}

	}

	protected void returnWithoutSelection() {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		// Same code and keys as a real pick, but with an empty data string in place of a bean's
		// JSON.
		bundle.putString("data", "");
		bundle.putString("currentIndex", currentIndex);
		intent.putExtras(bundle);

		finishWithResult(105, intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_select_ytlb);
		ViewUtils.inject(this);
		loadList();
		bindItemClick();

	}
}
