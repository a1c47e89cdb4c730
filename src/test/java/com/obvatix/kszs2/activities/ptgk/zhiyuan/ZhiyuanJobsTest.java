package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.content.Intent;
import android.widget.EditText;

import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 16-23: the zhiyuan module, each from its start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ZhiyuanJobsTest {

	@Test
	public void job16LoginChecksThenOpensPasswordChangeOrNotice() {
		ZhiyuanLoginActivity login = fillLogin(1, PASSWORD);
		type(login, R.id.tvZKH, "26010000");
		login.findViewById(R.id.btnDoQuery).performClick();
		assertEquals("请输入正确的准考证号!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.tvZKH, "260100001");
		type(login, R.id.tvPassword, "654321");
		login.findViewById(R.id.btnDoQuery).performClick();
		await(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) login.findViewById(R.id.tvYZCODE)).getText().toString());
		type(login, R.id.tvPassword, PASSWORD);
		type(login, R.id.tvYZCODE, captcha(login));
		login.findViewById(R.id.btnDoQuery).performClick();
		assertEquals(ZhiyuanUpdatePasswordActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(MainApp.getInstance().prefs.getString("zhiyuan_student", "").contains("李明"));
		assertEquals(ZhiyuanNoticeActivity.class.getName(), login(2).getComponent().getClassName());
	}
}
