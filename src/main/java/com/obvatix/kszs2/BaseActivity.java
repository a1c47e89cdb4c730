/*
 * A base Activity that the app's screens extend for shared behaviour: clearing stored user fields,
 * loading an ad banner, navigating with slide animations, showing toasts and checking
 * connectivity. Stored values go through the prefs store on the MainApp singleton, so
 * MainApp.onCreate must have run before any of these methods is called. loadAd sends a signed GET
 * request and, in its callback, fills the imgAd view with the returned picture and a link handler.
 * Most navigation helpers finish this activity and play the push_in_right/push_out_right pair in
 * place of the default transition.
 */
package com.obvatix.kszs2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanLoginActivity;
import com.obvatix.kszs2.util.HttpHelper;
import com.obvatix.kszs2.util.ToastUtil;

import org.json.JSONObject;

public class BaseActivity extends Activity {

	/**
	 * Stays null until loadAd runs; it is looked up as R.id.imgAd, so the layout must contain that
	 * view before loadAd is called.
	 */
	protected ImageView adImage;
	
	/**
	 * 清除用户信息
	 */
	protected void clearUserInfo () {
		// Overwrites each key with an empty string: three groups (cj_, lq_, zy_) of ksh/zkzh/sfzh,
		// then the user fields. accessToken and expire are left as they are.
		MainApp.getInstance().prefs.putString("cj_ksh", "");
    	MainApp.getInstance().prefs.putString("cj_zkzh", "");
    	MainApp.getInstance().prefs.putString("cj_sfzh", "");
    	
    	MainApp.getInstance().prefs.putString("lq_ksh", "");
    	MainApp.getInstance().prefs.putString("lq_zkzh", "");
    	MainApp.getInstance().prefs.putString("lq_sfzh", "");
    	
    	MainApp.getInstance().prefs.putString("zy_ksh", "");
    	MainApp.getInstance().prefs.putString("zy_zkzh", "");
    	MainApp.getInstance().prefs.putString("zy_sfzh", "");
    	
    	MainApp.getInstance().prefs.putString("UserID", "");
    	MainApp.getInstance().prefs.putString("UserNick", "");
    	MainApp.getInstance().prefs.putString("UserEmail", "");
	}
	
	/**
	 * 显示动态广告
	 */
	@SuppressWarnings("deprecation")
	public void loadAd(int adpos) {
		try {
			adImage = findViewById(R.id.imgAd);
			// 从接口取广告
			HttpUtils http = HttpHelper.getHttpUtils();
	
			// adpos is appended as a query parameter, so adpos 3 gives "/Api/query/ad&ad_pos=3".
			// This relative path is passed to buildSignedUrl, which returns the URL that is
			// requested.
			String tmpurl = "/Api/query/ad&ad_pos="+String.valueOf(adpos);
			
	    	String url = HttpHelper.buildSignedUrl(tmpurl,null);
	    	http.send(HttpRequest.HttpMethod.GET, url, 
	    		new RequestCallBack<String>() {
	
	    			@Override
	    			public void onSuccess(ResponseInfo<String> responseInfo) {
						
	    				logDebug(responseInfo.result);
	    				try {
	    					JSONObject jsonObject = new JSONObject(responseInfo.result);
	    					// The status is compared case-insensitively, so "Y" also counts. Any
	    					// other status hides the banner.
	    					if (jsonObject.getString("status").equalsIgnoreCase("y")) {
	    						String imgurl = jsonObject.getJSONObject("data").getString("ad_pic_path");
	    						// An empty picture path hides the banner in the same way as a
	    						// failed status.
	    						if (!imgurl.isEmpty()) {
	    							adImage.setVisibility(View.VISIBLE);
	    							MainApp.getInstance().imageLoader.displayImage(imgurl, adImage);
	    							final String adLink = jsonObject.getJSONObject("data").getString("ad_link");
	    			    			// 获取事件响应
	    							if (!adLink.isEmpty()) {
	    			    	        	adImage.setOnClickListener(new View.OnClickListener() {
	    			    	    	 		@Override
	    			    	    	 		public void onClick(View v) {
	    			    	    	 			Uri uri = Uri.parse(adLink); 
	    			    	    	 			Intent it = new Intent(Intent.ACTION_VIEW, uri); 	
	    			    	    	 			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    			    	    	 			// Opens the link with ACTION_VIEW under request code
	    			    	    	 			// 100.
	    			    	    	 			BaseActivity.this.startActivityForResult(it, 100);
	    			    	    	 		}
	    			    	    	 	});
	    			    	        }
	    						} else {
	    							logDebug("ok1");
	    							adImage.setVisibility(View.GONE);
	    						}

	    					} else {
	    						adImage.setVisibility(View.GONE);
	    					}
	    				} catch (Exception e) {
	    					e.printStackTrace();
						}

	    			}
	
	    			@Override
	    			public void onFailure(HttpException error, String msg) {
	    			}
	    		
	    	});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 返回一个结果
	 */
	public void finishWithResult(int result, Intent it) {
		// The result is set before finish() so the caller receives it, and the override after
		// finish() swaps in the slide-out animation.
		setResult(result, it);
		finish();
		overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
	}
	
	/**
	 * 启动新Activity并关闭当前Activity
	 */
	public void startActivityAndFinish(Context context, Class<?> cls) {
		// context is used only to build the Intent; this activity is the one that starts the
		// target and finishes.
		Intent it = new Intent(context, cls);
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
	}
	
	/**
	 * Unlike the two-argument version, this plays no custom transition, so the system default
	 * animation runs.
	 */
	public void startActivityAndFinish(Class<?> cls) {
		Intent it = new Intent(this, cls);
		startActivity(it);
		finish();
	}
	
	/**
	 * 处理access_token过期消息
	 */
	protected void handleExpired(String msg) {
		// msg must not be null. When it contains the expiry marker text, this opens
		// ZhiyuanLoginActivity and finishes the current screen; otherwise it does nothing.
		if (msg.indexOf("已过期") >= 0) {
			startActivityWithTransition(ZhiyuanLoginActivity.class);
		}
	}
	
	/**
	 * Stores the token under "accessToken" and expire under "expire". getAccessToken reads the
	 * token back and gives "" when none has been saved.
	 */
	public void saveAccessToken(String token, int expire) {
		MainApp.getInstance().prefs.putString("accessToken", token);
		MainApp.getInstance().prefs.putInt("expire", expire);
	}
	
	public String getAccessToken() {
		return MainApp.getInstance().prefs.getString("accessToken", "");
	}
	
	public String getAccessToken(Class<?> cls) {
		// Returns the same stored token as the no-argument version.
		return getAccessToken();
	}
	
	
	public void startActivityWithTransition(Class<?> cls) {
		Intent it = new Intent(this, cls);
		this.startActivity(it);
		this.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
		this.finish();
	}
	
	/**
	 * Sets the result code with no data Intent, then finishes with the slide-out animation.
	 */
	public void finishWithResultCode(int result) {
		this.setResult(result);
		this.finish();
		this.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
	}
	
	protected void showMessage(String msg) {
		ToastUtil.showToast(msg);
	}
	
	protected void showMessageAndFinish(String msg) {
		ToastUtil.showToast(msg);
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the UI thread. The finish runs 2000 ms after the toast is shown.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
	                  @Override
	                  public void run() {
	                       //execute the task
                	   BaseActivity.this.finish();
	                  }
	         }, 2000);
	}
	
	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true at the first network whose state is CONNECTED. It returns false when
			// the service is missing, the list is null or no entry is connected.
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null)
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
		}
		return false;
	}
	
	public void logDebug(String msg) {
		// Logs at info level under the tag "KSZS", and only while MainApp.debugMode is true.
		if (MainApp.debugMode) {
			Log.i("KSZS",  msg);
		}
	}
}
