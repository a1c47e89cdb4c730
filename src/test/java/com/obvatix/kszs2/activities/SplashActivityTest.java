/*
 * Covers the splash screen's branches against the test server, with each test editing the server's
 * seed data. The cases are: no network, a cached ad leading to the fullscreen ad, a pending hop to
 * Home that survives a stop, and the update prompt, either accepted or put off. setUp sets
 * hasshowbanner first; tearDown puts back the seed fields the tests change.
 */
package com.obvatix.kszs2.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.obvatix.examserver.ExamServer;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.activities.ptgk.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private ExamServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		MainApp.getInstance().prefs.putBoolean("hasshowbanner", true);
	}

	@After
	public void tearDown() {
		// The server and its seed outlive a single test, so changed fields are set back to version
		// 5 and an empty ad picture.
		server.seed.getAsJsonObject("appinfo").addProperty("androidVersion", 5);
		server.seed.getAsJsonObject("ads").getAsJsonObject("20").addProperty("pic", "");
	}

	@Test
	public void noNetworkToastsAndFinishes() {
		ConnectivityManager cm = (ConnectivityManager) MainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Every network is marked disconnected so the splash's connectivity check finds none.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("当前网络不可用,请联网后使用!", ShadowToast.getTextOfLatestToast());
		// Waits on isFinishing rather than asserting at once, since the finish may come after
		// setup returns.
		AppTestSupport.await(splash::isFinishing);
	}

	@Test
	public void cachedAdOpensTheFullscreenAd() {
		// Giving ad 20 a picture makes the splash cache the ad under adpos20 and open the
		// fullscreen ad.
		server.seed.getAsJsonObject("ads").getAsJsonObject("20").addProperty("pic", "ad20.png");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(AdFullscreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MainApp.getInstance().prefs.getString("adpos20", "").contains("ad20.png"));
	}

	@Test
	public void leavingDuringTheOneSecondHopGoesHomeOnReturn() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// the replies have come and the hop to Home is waiting its second
		AppTestSupport.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		controller.pause().stop();
		// Two seconds while stopped cover the one-second delay, yet nothing is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
		controller.restart().resume();
		// After restart and resume, one more second is enough for the held hop to start Home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(HomeActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateIsDownloadedAndRefusedByTheSignatureCheck() {
		// A version above the seeded 5 makes the splash offer an update.
		server.seed.getAsJsonObject("appinfo").addProperty("androidVersion", 6);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting starts the download, and a ProgressDialog replaces the prompt.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.await(() -> true);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The downloaded package fails the signature check, which is reported with this toast.
		AppTestSupport.await(() -> "安装包校验失败,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		File[] left = Environment.getExternalStorageDirectory().listFiles((d, name) -> name.endsWith(".apk"));
		// No .apk file may be left in external storage after the refused check.
		assertEquals(0, left == null ? 0 : left.length);
		// The second dialog shown is the progress dialog; a max above 0 shows its range was set
		// from the download.
		assertTrue(((ProgressDialog) ShadowDialog.getShownDialogs().get(1)).getMax() > 0);
		// After the refused update, the splash does not move on to another screen.
		assertFalse(shadowOf(splash).peekNextStartedActivity() != null);
	}

	@Test
	public void laterUpdateFinishes() {
		// A fractional 5.5 still counts as newer than 5, so the prompt appears.
		server.seed.getAsJsonObject("appinfo").addProperty("androidVersion", 5.5);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.await(() -> true);
		// Choosing later finishes the splash instead of continuing to another screen.
		assertTrue(splash.isFinishing());
	}
}
