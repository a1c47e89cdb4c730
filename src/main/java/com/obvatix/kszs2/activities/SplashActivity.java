/*
 * Decides on launch whether to run a one-time image carousel or the normal start path, then routes
 * to the home screen or a full-screen ad screen. Without network it shows a message and finishes.
 * On the normal path checkVersion asks for app info. A higher remote version leads through a
 * blocking dialog to downloadUpdate, which installs the APK only when its package name and
 * signatures match the running app; otherwise loadAdvert stores the ad reply under "adpos20" and
 * startNextActivity moves on. The stopped and nextPending flags, set by onStop and onResume, hold
 * back a delayed navigation until the activity is visible again.
 */
package com.obvatix.kszs2.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.obvatix.kszs2.adapter.ViewPagerAdapter;
import com.obvatix.kszs2.activities.ptgk.HomeActivity;
import com.obvatix.kszs2.util.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private List<View> views;
	/**
	 * Index of the page whose indicator is disabled; set to 0 in initViews and changed after that
	 * only through updateIndicator.
	 */
	private int currentPage;
	private ImageView[] indicators;
	/**
	 * Fixes the page count at six; the pager views and the indicator array are both sized from
	 * this array.
	 */
	private static final int[] bannerImages = { R.drawable.banner1,
			R.drawable.banner2, R.drawable.banner3, R.drawable.banner4,
			R.drawable.banner5, R.drawable.banner6 };
	/**
	 * Set in onStop and cleared in onResume; startNextActivity reads it so it does not navigate
	 * while the activity is stopped.
	 */
	private boolean stopped = false;
	/**
	 * Records that a delayed navigation fired while stopped, so onResume can start it again.
	 */
	private boolean nextPending = false;
	ProgressDialog progressDialog;
	/**
	 * Download source used by downloadUpdate; checkVersion replaces it when the reply carries an
	 * "apkurl" key.
	 */
	protected String apkUrl = "http://203.0.113.10/kszs.apk";
	/**
	 * Recomputed in onCreate; it ends up true only when the launching intent carries the
	 * "showDispaly" extra.
	 */
	protected boolean showBanner=true;

	private void showPage(int page) {
		// The range check keeps an indicator tap from moving the pager outside its six pages; the
		// caller updates the indicator separately.
		if (page >= 0 && page < bannerImages.length)
			viewPager.setCurrentItem(page);

	}

	private void updateIndicator(int page) {
		// Ignores out-of-range pages and the page already current, so exactly one indicator stays
		// disabled.
		if (page < 0 || page > bannerImages.length - 1 || currentPage == page)
			return;
		// The disabled indicator marks the visible page. For a jump from page 0 to page 5,
		// indicator 5 is disabled, indicator 0 is enabled again and currentPage becomes 5. Since 5
		// + 1 equals 6, the start button box is shown.
		indicators[page].setEnabled(false);
		indicators[currentPage].setEnabled(true);
		currentPage = page;
		if (currentPage + 1 == indicators.length) {
			startBtnBox.setVisibility(View.VISIBLE);
		} else {
			startBtnBox.setVisibility(View.GONE);
		}
	}

	@ViewInject(R.id.btn_start_box)
	private LinearLayout startBtnBox;

	@ViewInject(R.id.welcome_nomal_box)
	private LinearLayout normalWelcomeBox;

	@ViewInject(R.id.welcome_first_box)
	private RelativeLayout firstWelcomeBox;

	/*
	 * 加载广告
	 */
	private void loadAdvert() {
		try {
			// Every reply ends in startNextActivity. An exception thrown while sending is caught
			// by the empty catch below, and the activity then stays on screen.
			HttpHelper.getHttpUtils().send(
					HttpRequest.HttpMethod.GET,
					HttpHelper.buildSignedUrl("/Api/query/ad&ad_pos="
							+ String.valueOf(20), null),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request clears any stored ad, so the next screen falls back
							// to HomeActivity.
							MainApp.getInstance().prefs.putString("adpos20",null);
							startNextActivity();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							logDebug(response.result);
							try {
								JSONObject res = new JSONObject(response.result);
								// Stores the whole reply only when status equals "y" in any letter
								// case and data has a non-empty ad_pic_path. btnClick and
								// startNextActivity treat a non-null "adpos20" as the signal to
								// open AdFullscreenActivity.
								if (res.getString("status").equalsIgnoreCase("y")) {
									if(!res.getJSONObject("data")
											.getString("ad_pic_path").isEmpty()){
										MainApp.getInstance().prefs
											.putString("adpos20", res.toString());
									}else{
										logDebug("ok1");
										MainApp.getInstance().prefs.putString("adpos20",null);
									}
								}else{
									MainApp.getInstance().prefs.putString("adpos20",null);
								}
							} catch (Exception e) {
								// A parse error leaves the previously stored value as it was, and
								// the code below still proceeds.
								e.printStackTrace();
							}
							startNextActivity();
						}
					});
		} catch (Exception e) {
		}
	}

	private void initViews() {
		// Builds one full-size image page per banner resource, stretched with FIT_XY.
		views = new ArrayList<View>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < bannerImages.length; i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(layoutParams);
			iv.setImageResource(bannerImages[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		viewPager = findViewById(R.id.viewpager);
		pagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		/* 设置指示器 */
		LinearLayout ll = findViewById(R.id.ll);
		indicators = new ImageView[bannerImages.length];

		for (int i = 0; i < bannerImages.length; i++) {
			// Indicators are taken by position from the children of the layout, so it needs at
			// least six ImageView children or this line fails. The tag holds the page index that
			// onClick reads back.
			indicators[i] = (ImageView) ll.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setOnClickListener(this);
			indicators[i].setTag(i);
		}

		currentPage = 0;
		// Starts with page 0's indicator disabled, to match the pager's first page.
		indicators[currentPage].setEnabled(false);
	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {		
	}

	/*
	 * 安装已下载的APK
	 */
	protected void installApk(File file) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// Hands the file to the installer as a file Uri with the APK MIME type.
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);

	}

	/*
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the downloaded archive's package name and signatures without installing it.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, one without signatures, or one whose package name
			// differs from this app's.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			// Compares the two signature arrays as sets, so their order does not matter; any
			// exception counts as a mismatch.
			return new HashSet<Object>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Object>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * 按钮点击事件
	 */
	@OnClick(R.id.btn_start)
	public void btnClick(View view) {
		// Bound to the start button through @OnClick injection. The target depends on whether
		// loadAdvert stored an ad, and the splash activity is not finished here.
		if (view.getId() == R.id.btn_start) {		
			Class<?> cls=HomeActivity.class;
			if (MainApp.getInstance().prefs.getString("adpos20", null)!=null)
				cls=AdFullscreenActivity.class;
			startActivity(new Intent(SplashActivity.this, cls));
		}

	}

	protected void checkVersion() {
		// A failed request, a missing "data" object or a missing "androidVersion" all end with a
		// message and finish().
		HttpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				HttpHelper.buildSignedUrl("/Api/query/appinfo", null),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						logDebug(msg);
						showMessageAndFinish("网络请求错误,请稍后再试!");
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject res = new JSONObject(response.result)
									.getJSONObject("data");
							try {
								// "apkurl" is optional; when it is absent the default apkUrl
								// stays.
								apkUrl = res.getString("apkurl");
							} catch (Exception e) {
							}
							double v = res.getDouble("androidVersion");
							// The app info is cached in prefs before the version test, whatever
							// the test's outcome.
							MainApp.getInstance().prefs.putString("appinfo",
									res.toString());
							// Compared as doubles. For example, a remote 2.1 against a local 2.0
							// opens the update dialog, while an equal or lower value goes straight
							// to loadAdvert.
							if (v > MainApp.appVersion) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SplashActivity.this);
								builder.setMessage("检测到有新版本,请更新后使用!");
								builder.setTitle("提示");
								builder.setPositiveButton("立即更新",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												downloadUpdate();
											}
										});
								builder.setNegativeButton("稍后更新",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												finish();
											}
										});
								AlertDialog alert = builder.create();
								// The dialog cannot be cancelled, so the user must choose: update
								// starts downloadUpdate, and later closes the activity.
								alert.setCancelable(false);
								alert.show();
							} else {
								loadAdvert();
							}
						} catch (Exception e) {
							showMessageAndFinish("网络请求错误,请稍后再试!");
						}
					}
				});
	}

	protected void downloadUpdate() {
		// Names the target file after the current time in milliseconds under external storage, so
		// each download writes a new file.
		String filename = Environment.getExternalStorageDirectory().getPath()
				+ "/" + String.valueOf(System.currentTimeMillis()) + ".apk";
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("更新进度");
		new HttpUtils().download(apkUrl, filename, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						logDebug(msg);
						showMessageAndFinish("当前网络不稳定,下载错误,请稍后再试!");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Progress is counted in KiB. For example, 5,242,880 of 10,485,760 bytes
						// shows as 5120 of 10240.
						progressDialog.setMax((int) (total / 1024));
						progressDialog.setProgress((int) (current / 1024));
					}

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> response) {
						progressDialog.dismiss();
						// Installs only a file that passes hasSameSignature; a rejected file is
						// deleted before the message and finish().
						if (response.result != null
								&& hasSameSignature(response.result)) {
							installApk(response.result);
						} else {
							if (response.result != null)
								response.result.delete();
							showMessageAndFinish("安装包校验失败,请稍后再试!");
						}
					}
				});
	}

	/*
	 * 延时1秒，自动跳转到下一个Activity
	 */
	public void startNextActivity() {
		// The 1000 ms delay counts from this call. If the activity is stopped when it fires,
		// nothing navigates and nextPending asks onResume to call this again, which waits another
		// second.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (stopped) {
					nextPending = true;
					return;
				}
	
					// First run: marks the carousel as shown and relaunches this activity with the
					// "showDispaly" extra, which makes onCreate show the carousel instead of
					// checking the version.
					if (!MainApp.getInstance().prefs.getBoolean("hasshowbanner", false)) {
						MainApp.getInstance().prefs.putBoolean("hasshowbanner", true);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("showDispaly", "ok");
						intent.putExtras(bundle);
						intent.setClass(SplashActivity.this, SplashActivity.class);				
						startActivity(intent);
						// 切换动画
						overridePendingTransition(R.anim.push_in_left,
								R.anim.push_out_left);
						SplashActivity.this.finish();
					} else {
						// Later runs open AdFullscreenActivity when an ad reply is stored under
						// "adpos20", and HomeActivity otherwise.
						String ad_ret = MainApp
								.getInstance().prefs
								.getString("adpos20", null);
						Class<?> cls = HomeActivity.class;
						if (ad_ret != null)
							cls = AdFullscreenActivity.class;

						Intent i = new Intent();
						i.setClass(SplashActivity.this, cls);
						startActivity(i);
						// 切换动画
						overridePendingTransition(R.anim.push_in_left,
								R.anim.push_out_left);
						SplashActivity.this.finish();
					}
				

			}
		}, 1000);

	}

	@Override
	public void onClick(View v) {
		// Only the indicators are registered with this listener; their tags hold the page index
		// set in initViews.
		int pos = (Integer) v.getTag();
		showPage(pos);
		updateIndicator(pos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Injection must come after setContentView so that the @ViewInject fields and the @OnClick
		// method find their views.
		ViewUtils.inject(this);
		showBanner=MainApp.getInstance().prefs.
				getBoolean("isFirst", false);
		// The branch is decided by this extra check, which assigns showBanner in both cases.
		if(getIntent().getExtras()==null){
			showBanner=false;
		}else{
			showBanner=getIntent().getExtras().containsKey("showDispaly");
		}
		if (!isNetworkConnected()) {
			// Without network no request is sent; the normal box is shown behind the message.
			normalWelcomeBox.setVisibility(View.VISIBLE);
			showMessageAndFinish("当前网络不可用,请联网后使用!");
		}else {
			if (showBanner) {
				// Carousel branch: clears stored user info, builds the pager and waits for the
				// start button. No version check or ad load runs here.
				clearUserInfo();
				initViews();
				MainApp.getInstance().prefs.putBoolean("isFirst", false);
				firstWelcomeBox.setVisibility(View.VISIBLE);
			} else {
				normalWelcomeBox.setVisibility(View.VISIBLE);
				MainApp.getInstance().prefs.putBoolean("isFirst", true);
				checkVersion();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopped = false;
		// Replays a navigation that fired while the activity was stopped.
		if (nextPending) {
			nextPending = false;
			startNextActivity();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}

}
