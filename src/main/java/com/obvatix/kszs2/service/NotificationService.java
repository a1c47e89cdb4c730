/*
 * Polls the message endpoint on a Timer and posts a system notification for a message newer than
 * the last one seen. onCreate starts the timer; each PollTask sends a signed GET, and a successful
 * reply with a matching status is parsed into a NotificationBean and handed to showNotification.
 * The newest shown id is kept as lastMsgId in MainApp's prefs, so it persists across runs, and
 * onDestroy cancels the timer.
 */
package com.obvatix.kszs2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.NotificationActivity;
import com.obvatix.kszs2.beans.NotificationBean;
import com.obvatix.kszs2.util.HttpHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NotificationService extends Service {
	protected boolean running = true;

	/**
	 * Created in onCreate and cancelled in onDestroy; its background thread runs PollTask.
	 */
	protected Timer timer;

	protected class PollTask extends TimerTask {
		@Override
		public void run() {
			HttpUtils http = HttpHelper.getHttpUtils();
			String url = HttpHelper.buildSignedUrl("/Api/query/message", null);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException e, String s) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (MainApp.debugMode)
						Log.i("KSZS", responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String status = json.getString("status");
						// Only a status ending in "y" carries a message; other statuses and any
						// JSON error in the catch below are ignored.
						if (status.endsWith("y")) {
							NotificationBean data = NotificationBean
									.fromJson(json.getString("data"));
							showNotification(data);
						}
					} catch (Exception ex) {
					}
				}
			});
		}
	}

	private void startTimer() {
		timer = new Timer();
		// First poll after 5 000 ms, then every 1 800 000 ms, which is 30 minutes.
		timer.schedule(new PollTask(), 5 * 1000, 30 * 60 * 1000);
	}

	@SuppressWarnings("deprecation")
	protected void showNotification(NotificationBean data) {
		try {
			int msg_id = data.getMsg_id();
			int lastMsgId = MainApp.getInstance().prefs.getInt("lastMsgId", 0);
			// Only a strictly larger id is shown, and it is saved before the notification is
			// built, so a later failure does not repeat it. With lastMsgId 7, id 7 is skipped and
			// id 8 is shown and stored; the default 0 means id 0 never shows.
			if (msg_id > lastMsgId) {
				MainApp.getInstance().prefs.putInt("lastMsgId", msg_id);
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				String msg_title = data.getMsg_title();
				long when = System.currentTimeMillis();
				Notification notification = new Notification(
						R.drawable.ico_logo, msg_title, when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND; // 使用默认声音
				Context context = this.getApplicationContext();
				String contentTitle = this.getResources().getString(
						R.string.app_name);// 通知标题

				String contentText = data.getMsg_title();

				PendingIntent contentIntent = null;
				// Type 0 opens NotificationActivity with title, content and date; any other type
				// treats msg_content as a URI opened by ACTION_VIEW.
				if (data.getMsg_type() == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("msg_title", data.getMsg_title());
					bundle.putString("msg_content", data.getMsg_content());
					bundle.putString("created_at", data.getCreated_at());
					Intent it = new Intent(NotificationService.this,
							NotificationActivity.class);
					it.putExtras(bundle);
					// Needed because the activity is started from outside an activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contentIntent = PendingIntent.getActivity(MainApp
							.getInstance().getApplicationContext(), 0, it,
							PendingIntent.FLAG_CANCEL_CURRENT);
				} else {
					Uri uri = Uri.parse(data.getMsg_content());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					contentIntent = PendingIntent.getActivity(MainApp
							.getInstance().getApplicationContext(), 0, it, 0);
				}

				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				// The fixed id 1 makes each new message replace the previous notification.
				manager.notify(1, notification);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			startTimer();
		} catch (Exception ex) {
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("KSZS", "service has stop!");
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.running = true;
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// polling in onCreate.
		return Service.START_STICKY;
	}

}
