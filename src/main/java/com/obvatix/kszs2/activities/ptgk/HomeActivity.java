/*
 * Home screen that parses cached feature settings from preferences, starts the notification
 * service, and routes each navigation button to its screen. onCreate injects views, loads the
 * stored "appinfo" JSON into appInfo, then starts the service. onClick reads appInfo for every
 * button except the volunteer one: the entry under "functionlist" for that feature opens the
 * screen when its status is "y" in any case, and otherwise shows its message. Pressing back twice
 * within the time window stops the service and leaves to the launcher.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.NewsListActivity;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanLoginActivity;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.service.NotificationService;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	/**
	 * Stays null when the stored string is missing or not valid JSON; every gated button in
	 * onClick then throws, the exception is only logged, and the tap does nothing visible.
	 */
	protected JSONObject appInfo;

	private void loadAppInfo() {
		try {
			// The empty default makes the JSONObject constructor throw, so a missing entry reaches
			// the same catch as malformed JSON and shows the maintenance message.
			String appInfoString = MainApp.getInstance().prefs.getString("appinfo", "");

			appInfo = new JSONObject(appInfoString);
		} catch (Exception ex) {
			showMessage("系统维护中,请稍后再试!");
		}

	}

	protected void startNotificationService() {
		Intent i = new Intent(this, NotificationService.class);
		startService(i);
	}

	protected void stopNotificationService() {
		Intent i = new Intent(this, NotificationService.class);
		try {
			stopService(i);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Holds the time of the last counted press in milliseconds; starting at 0 puts the first press
	 * outside the window.
	 */
	private long lastBackPressTime = 0L;

	// A second back press within 10 seconds leaves to the home screen
	@Override
	public void onBackPressed() {
		// Example: a first press at time t records t and shows the toast; a press at t+4000 ms
		// exits, while a press at t+12000 ms only restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 10000L) {
			lastBackPressTime = System.currentTimeMillis();
			ToastUtil.showToast("再按一次退出程序");
		} else {
			stopNotificationService();
			// The HOME category intent with NEW_TASK brings up the launcher instead of the
			// previous entry in the back stack, and finish() then removes this screen.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	@OnClick({ R.id.navbtn_chengjichaxun, R.id.navbtn_luquzhuangtai,
			R.id.navbtn_yuanxiaodayi, R.id.navbtn_yuanxiao,
			R.id.navbtn_zhiyuan, R.id.navbtn_zhuangshangzixun })
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// This button skips the functionlist check and always opens its login screen.
			case R.id.navbtn_zhiyuan:
				startActivity(new Intent(this, ZhiyuanLoginActivity.class));
				break;
			case R.id.navbtn_chengjichaxun:
				// The JSON key for each gated button is not the button id (for example luquchaxun
				// for the admission-status button), so it must match the keys in the stored app
				// info exactly.
				JSONObject chengjichaxun = appInfo.getJSONObject(
						"functionlist").getJSONObject("chengjichaxun");
				if (chengjichaxun.getString("status").equalsIgnoreCase("y"))
					startActivity(new Intent(this,
							ChengJiChaXunLoginActivity.class));
				else
					ToastUtil.showToast(chengjichaxun.getString("message"));
				break;
			case R.id.navbtn_luquzhuangtai:
				JSONObject luquzhuangtai = appInfo.getJSONObject(
						"functionlist").getJSONObject("luquchaxun");
				if (luquzhuangtai.getString("status").equalsIgnoreCase("y"))
					startActivity(new Intent(this,
							LuquZhuangTaiLoginActivity.class));
				else
					ToastUtil.showToast(luquzhuangtai.getString("message"));
				break;
			case R.id.navbtn_yuanxiao:
				JSONObject yuanxiao = appInfo.getJSONObject("functionlist")
						.getJSONObject("yuanxiaodaquan");
				if (yuanxiao.getString("status").equalsIgnoreCase("y"))
					startActivity(new Intent(this, YuanXiaoDaQuanActivity.class));
				else
					ToastUtil.showToast(yuanxiao.getString("message"));
				break;
			case R.id.navbtn_yuanxiaodayi:
				JSONObject yuanxiaodayi = appInfo.getJSONObject("functionlist")
						.getJSONObject("baokaohudong");
				if (yuanxiaodayi.getString("status").equalsIgnoreCase("y"))
					startActivity(new Intent(this, YuanXiaoDaYiActivity.class));
				else
					ToastUtil.showToast(yuanxiaodayi.getString("message"));
				break;
			case R.id.navbtn_zhuangshangzixun:
				JSONObject news = appInfo.getJSONObject("functionlist")
						.getJSONObject("zhaokaozixun");
				if (news.getString("status").equalsIgnoreCase("y"))
					startActivity(new Intent(this, NewsListActivity.class));
				else
					ToastUtil.showToast(news.getString("message"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Injection runs after setContentView so that the @OnClick bindings find the inflated
		// buttons.
		ViewUtils.inject(this);

		loadAppInfo();

		startNotificationService();
	}

}
