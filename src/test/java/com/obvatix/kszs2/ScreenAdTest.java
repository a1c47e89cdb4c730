/*
 * Checks the ad slot on the score-query login screen. Once the server's reply arrives the image is
 * shown and a click opens its link; calling loadAd again for position 8 hides it.
 */
package com.obvatix.kszs2;

import android.content.Intent;
import android.view.View;

import com.obvatix.kszs2.activities.ptgk.ChengJiChaXunLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity.loadAd on the screens that call it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAdTest {

	@Test
	public void adIsShownWithItsLinkOrHidden() {
		AppTestSupport.server();
		ChengJiChaXunLoginActivity query = Robolectric.buildActivity(ChengJiChaXunLoginActivity.class).setup().get();
		View image = query.findViewById(R.id.imgAd);
		// The ad loads asynchronously, so the test waits on visibility instead of checking right
		// after setup.
		AppTestSupport.await(() -> image.getVisibility() == View.VISIBLE);
		image.performClick();
		// The click starts an Intent that carries the ad link as its data.
		Intent link = shadowOf(query).getNextStartedActivity();
		assertEquals("http://m.exam-center.example/ad/1", link.getDataString());

		query.loadAd(8);
		AppTestSupport.await(() -> image.getVisibility() == View.GONE);
	}
}
