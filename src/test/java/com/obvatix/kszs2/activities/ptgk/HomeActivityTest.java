/*
 * Tests the home screen without a server. It checks that every navigation button has a click
 * listener, that zhiyuan opens its login, that buttons gated by the functionlist inside the
 * appinfo pref open only when their status is Y, and that two back presses leave the app and stop
 * NotificationService.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.view.View;

import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.service.NotificationService;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void zhiyuanButtonOpensTheZhiyuanLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int[] buttons = { R.id.navbtn_chengjichaxun, R.id.navbtn_luquzhuangtai, R.id.navbtn_yuanxiaodayi,
				R.id.navbtn_yuanxiao, R.id.navbtn_zhiyuan, R.id.navbtn_zhuangshangzixun };
		for (int id : buttons) {
			// Only checks that a listener is set; what each button does is tested separately.
			assertTrue(shadowOf((View) home.findViewById(id)).getOnClickListener() != null);
		}
		home.findViewById(R.id.navbtn_zhiyuan).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ZhiyuanLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void gatedButtonOpensWhenFunctionlistSaysYElseToastsTheMessage() {
		// The status-lookup button reads the luquchaxun entry. Its status n, in lower case, does
		// not open the screen, and the button shows the entry's message instead.
		MainApp.getInstance().prefs.putString("appinfo", "{\"functionlist\":{"
				+ "\"chengjichaxun\":{\"status\":\"Y\",\"message\":\"\"},"
				+ "\"luquchaxun\":{\"status\":\"n\",\"message\":\"录取查询暂未开放\"}}}");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.navbtn_chengjichaxun).performClick();
		assertEquals(ChengJiChaXunLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.navbtn_luquzhuangtai).performClick();
		// The gated button must start nothing at all, not just something other than the lookup.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("录取查询暂未开放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondBackPressLeavesAndStopsTheNotificationService() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Creating the home screen starts NotificationService.
		assertEquals(NotificationService.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());
		home.onBackPressed();
		// The first back press only shows a toast and keeps the screen open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// The second press finishes the screen, starts an intent in the HOME category and stops
		// the service.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(NotificationService.class.getName(),
				shadowOf(home).getNextStoppedService().getComponent().getClassName());
	}
}
