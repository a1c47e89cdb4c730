/*
 * Tests NotificationService in two ways. First, a message is seeded on the server, the created
 * service polls until the manager holds one notification, and the activity its tap starts is
 * opened. Second, showNotification is called directly to check that a message is shown once and
 * that tapping a link message opens its address.
 */
package com.obvatix.kszs2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.obvatix.examserver.ExamServer;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.NotificationActivity;
import com.obvatix.kszs2.beans.NotificationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/**
	 * Both tests count and read the notifications through this manager's Robolectric shadow.
	 */
	private final NotificationManager manager = (NotificationManager) MainApp.getInstance()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void pollPostsTheNewestMessageWhichOpensNotificationActivity() {
		ExamServer server = AppTestSupport.server();
		JsonObject message = new JsonObject();
		message.addProperty("msg_id", 7);
		message.addProperty("msg_title", "录取结果已公布");
		message.addProperty("msg_content", "报名费$20(外籍考生),7月1日前缴纳。");
		message.addProperty("msg_type", 0);
		message.addProperty("created_at", "2026-12-01 10:00:00");
		server.seed.getAsJsonArray("messages").add(message);
		// Only create() is run; the notification awaited below comes from the service's own poll.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		try {
			AppTestSupport.await(() -> shadowOf(manager).size() == 1);
		} finally {
			// The service is destroyed and the seeded message removed even when the wait fails, so
			// neither outlives the test.
			service.destroy();
			server.seed.getAsJsonArray("messages").remove(message);
		}
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(MainApp.getInstance().getString(R.string.app_name), shadowOf(posted).getContentTitle());
		assertEquals("录取结果已公布", shadowOf(posted).getContentText());

		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
		NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		String page = shadowOf((WebView) shown.findViewById(R.id.webViewNews)).getLastLoadDataWithBaseURL().data;
		// The content, with its dollar sign and brackets, must appear unchanged in the page next
		// to the title and time.
		assertTrue(page.contains("录取结果已公布") && page.contains("报名费$20(外籍考生),7月1日前缴纳。") && page.contains("2026-12-01 10:00:00"));
	}

	@Test
	public void messageIsPostedOnceAndAUrlMessageOpensItsLink() {
		// get() builds the service without create(), so only the direct calls below post anything.
		NotificationService service = Robolectric.buildService(NotificationService.class).get();
		NotificationBean text = NotificationBean.fromJson("{\"msg_id\":3,\"msg_title\":\"a\",\"msg_content\":\"b\",\"msg_type\":0}");
		service.showNotification(text);
		// The manager is emptied before the repeat, so the count of 0 shows the service itself
		// keeps track of messages already shown.
		manager.cancelAll();
		service.showNotification(text);
		assertEquals(0, shadowOf(manager).size());

		service.showNotification(NotificationBean.fromJson(
				"{\"msg_id\":4,\"msg_title\":\"c\",\"msg_content\":\"http://m.exam-center.example/n/4\",\"msg_type\":1}"));
		// Message 4's notification is the only one left; with msg_type 1 its tap carries the
		// content as the intent's data.
		PendingIntent link = shadowOf(manager).getAllNotifications().get(0).contentIntent;
		assertEquals("http://m.exam-center.example/n/4", shadowOf(link).getSavedIntent().getDataString());
	}
}
