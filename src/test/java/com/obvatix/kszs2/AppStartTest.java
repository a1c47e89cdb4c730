/*
 * Drives a cold start under Robolectric by building each started Intent into an activity in turn,
 * until a HomeActivity exists. Each turn is one of three cases: an Intent is pending and gets
 * launched, the guide screen is waiting for input, or replies are still in flight and the looper
 * runs. Each launched screen is drawn to a PNG. At the end the test checks the order of screens
 * and what the start left in prefs.
 */
package com.obvatix.kszs2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvatix.kszs2.activities.ptgk.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part. With the stand-in server up and MainApp made from the manifest,
 * it launches the launcher activity and follows each activity it starts until HomeActivity, printing
 * each one and saving a picture of its screen under target/screens. On the first start the guide
 * waits for a person: it is paged to its end and its start button pressed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Simple class names in launch order; the list size also numbers the screenshot files.
	 */
	private final List<String> started = new ArrayList<>();

	@Test
	public void firstStartGoesThroughTheGuideToHome() throws Exception {
		AppTestSupport.server();
		// A UserID is stored first so the last assertion can show that the start reset it to an
		// empty string.
		MainApp.getInstance().prefs.putString("UserID", "someone");
		Activity current = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (!(current instanceof HomeActivity)) {
			// get rather than peek consumes the Intent, so each one is launched at most once.
			Intent next = shadowOf(app).getNextStartedActivity();
			// No Intent pending while the current intent carries the showDispaly extra marks the
			// guide, which starts nothing by itself.
			if (next == null && current.getIntent().hasExtra("showDispaly")) {
				ViewPager pager = current.findViewById(R.id.viewpager);
				// Six pages are expected, and the start button box stays hidden until the last
				// page, index 5.
				assertEquals(6, pager.getAdapter().getCount());
				assertEquals(View.GONE, current.findViewById(R.id.btn_start_box).getVisibility());
				pager.setCurrentItem(5);
				assertEquals(View.VISIBLE, current.findViewById(R.id.btn_start_box).getVisibility());
				current.findViewById(R.id.btn_start).performClick();
				// Loops back so the Intent the click started is picked up on the next turn.
				continue;
			}
			if (next == null) {
				final Activity waiting = current;
				// A final copy is needed for the lambda because current is reassigned. peek leaves
				// the Intent queued so the next turn consumes it.
				AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null || waiting.isFinishing());
				continue;
			}
			current = launch(next);
		}
		System.out.println("started: " + String.join(" -> ", started));
		// The guide screen is the second SplashActivity, the one whose intent carries the
		// showDispaly extra.
		assertEquals(List.of("SplashActivity", "SplashActivity", "HomeActivity"), started);
		assertTrue(MainApp.getInstance().prefs.getString("appinfo", "").contains("functionlist"));
		// After this start the saved appinfo contains a functionlist, while adpos20 is still
		// unset.
		assertNull(MainApp.getInstance().prefs.getString("adpos20", null));
		assertEquals("", MainApp.getInstance().prefs.getString("UserID", null));
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		// The class is resolved from the Intent's component name, so only explicit Intents can be
		// followed.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		started.add(cls.getSimpleName());
		// A condition that is already true makes await just idle the main looper once, flushing
		// tasks posted during setup before the screen is drawn.
		AppTestSupport.await(() -> true);
		View root = activity.getWindow().getDecorView();
		// Sizes are clamped to at least 1 because createBitmap rejects zero, which a view that was
		// never laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		// File names start with the launch position, for example 2-SplashActivity.png for the
		// second screen, so the pictures sort in start order; the screens.dir property changes the
		// folder.
		try (FileOutputStream out = new FileOutputStream(new File(dir, started.size() + "-" + cls.getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}
}
