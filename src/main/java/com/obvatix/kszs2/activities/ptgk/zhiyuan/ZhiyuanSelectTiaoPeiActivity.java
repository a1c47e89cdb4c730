/*
 * Shows a code passed in through the zydj extra in a text view and parses the data extra into a
 * category bean. The cancel button closes the screen with result code 101.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.ZhiyuanCategoryBean;

public class ZhiyuanSelectTiaoPeiActivity extends BaseActivity {
	@ViewInject(R.id.tvZydh)
	private TextView zydhView;
	private ZhiyuanCategoryBean categoryBean;

	/**
	 * Both buttons are routed through this one handler by view id. Cancel finishes with code 101
	 * without building an Intent, unlike the submit paths of the sibling selection screens.
	 */
	@OnClick({ R.id.btnSubmit, R.id.btnCancel })
	public void OnClick(final View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			submit();
			break;
		case R.id.btnCancel:
			finishWithResultCode(101);
			break;
		}
	}

	protected void submit() {
		
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuan_select_zhuanye);
		ViewUtils.inject(this);

		// getExtras() is used without a null check, so this screen must be started with extras; a
		// missing zydj key leaves the layout's own text in the view.
		final String data = getIntent().getExtras().getString("zydj");

		if (data != null) {
			zydhView.setText(data);
		}

		categoryBean = ZhiyuanCategoryBean.fromJson(getIntent().getExtras()
				.getString("data"));

	}
}
