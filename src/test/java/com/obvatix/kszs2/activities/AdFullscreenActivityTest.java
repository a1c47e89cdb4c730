/*
 * Tests the fullscreen ad screen with an ad cached in prefs under adpos20 before each test. Left
 * alone, it counts down and then opens HomeActivity. The skip button opens Home at once and
 * finishes. Tapping the image finishes and opens the cached link with a view action.
 */
package com.obvatix.kszs2.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.ptgk.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdFullscreenActivityTest {

	@Before
	public void cacheAd() {
		String base = AppTestSupport.server().baseUrl();
		// Stored in the shape of a reply: status y, plus data holding the picture path on the test
		// server and the link to open.
		MainApp.getInstance().prefs.putString("adpos20", "{\"status\":\"y\",\"data\":{\"ad_pic_path\":\"" + base
				+ "/files/ad20.png\",\"ad_link\":\"http://m.exam-center.example/ad/20\"}}");
	}

	@Test
	public void countsDownThenOpensHome() {
		AdFullscreenActivity ad = Robolectric.buildActivity(AdFullscreenActivity.class).setup().get();
		assertEquals(View.VISIBLE, ad.findViewById(R.id.imgAd).getVisibility());
		TextView skip = ad.findViewById(R.id.gotoBtn);
		// Waits first for the label to show the last second, then for a queued Intent, so both the
		// countdown text and the timed start are exercised.
		AppTestSupport.await(() -> skip.getText().toString().equals("1s后跳转"));
		AppTestSupport.await(() -> shadowOf(ad).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipGoesHomeAtOnceAndTheImageOpensItsLink() {
		AdFullscreenActivity ad = Robolectric.buildActivity(AdFullscreenActivity.class).setup().get();
		ad.findViewById(R.id.gotoBtn).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		// Skipping must also finish the ad screen, not just start Home.
		assertTrue(ad.isFinishing());

		// A new activity is built because the first one has already finished.
		AdFullscreenActivity other = Robolectric.buildActivity(AdFullscreenActivity.class).setup().get();
		other.findViewById(R.id.imgAd).performClick();
		assertTrue(other.isFinishing());
		Intent link = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://m.exam-center.example/ad/20", link.getDataString());
	}
}
