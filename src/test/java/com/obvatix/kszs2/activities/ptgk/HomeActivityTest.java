package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.view.View;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
			assertTrue(shadowOf((View) home.findViewById(id)).getOnClickListener() != null);
		}
		home.findViewById(R.id.navbtn_zhiyuan).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ZhiyuanLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
