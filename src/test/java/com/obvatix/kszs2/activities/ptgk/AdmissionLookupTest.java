/*
 * Tests the admission-status lookup. LuquZhuangTaiLoginActivity checks the student number, exam
 * ticket number, ID number and captcha, then hands the result to LuquZhuangTaiActivity, which
 * renders it as an HTML table in a WebView. The form helpers fill, readCaptcha, captchaUrl,
 * awaitStarted and text are shared with ScoreLookupTest. The shared ImageLoader singleton is
 * paused before each test and stopped and resumed after it, so the pause does not carry over to
 * later tests.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obvatix.kszs2.activities.ptgk.ScoreLookupTest.awaitStarted;
import static com.obvatix.kszs2.activities.ptgk.ScoreLookupTest.captchaUrl;
import static com.obvatix.kszs2.activities.ptgk.ScoreLookupTest.fill;
import static com.obvatix.kszs2.activities.ptgk.ScoreLookupTest.readCaptcha;
import static com.obvatix.kszs2.activities.ptgk.ScoreLookupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdmissionLookupTest {

	@Before
	public void startServer() {
		AppTestSupport.server();
		ImageLoader.getInstance().pause(); // as in ScoreLookupTest
	}

	@After
	public void resumeImages() {
		// Stopping before resuming means no load queued while paused carries on into the next
		// test.
		ImageLoader.getInstance().stop();
		ImageLoader.getInstance().resume();
	}

	@Test
	public void rightQueryShowsTheAdmissionTable() throws Exception {
		LuquZhuangTaiLoginActivity form = Robolectric.buildActivity(LuquZhuangTaiLoginActivity.class).setup().get();
		// splqk is the captcha kind passed to readCaptcha, used as it stands.
		fill(form, "26110101000002", "110100002", "110101200802020022", readCaptcha(form, "splqk"));
		form.findViewById(R.id.btnDoQuery).performClick();
		// awaitStarted returns the intent that the form started once the query has succeeded.
		Intent result = awaitStarted(form);
		assertEquals(LuquZhuangTaiActivity.class.getName(), result.getComponent().getClassName());

		LuquZhuangTaiActivity status = Robolectric.buildActivity(LuquZhuangTaiActivity.class, result).setup().get();
		assertEquals(View.VISIBLE, status.findViewById(R.id.llSuccess).getVisibility());
		String page = shadowOf((WebView) status.findViewById(R.id.lVLuqu)).getLastLoadDataWithBaseURL().data;
		String[][] rows = { { "姓名", "李华" }, { "考生号", "26110101000002" }, { "批次名称", "本科一批" }, { "科类名称", "理工" },
				{ "层次名称", "本科" }, { "院校名称", "[1001]北方理工大学" }, { "专业名称", "[03]计算机科学与技术" },
				{ "录取时间", "2026-07-20" } };
		for (String[] row : rows) {
			// Each label and its value must sit in adjacent cells of one row. The whole page is
			// passed as the failure message so a mismatch shows what was rendered.
			assertTrue(page, page.contains("<td class=\"lable\">" + row[0] + "</td><td class=\"value\">" + row[1] + "</td>"));
		}

		// A fresh form built without an intent must come back filled with the three identity
		// fields of the last query.
		LuquZhuangTaiLoginActivity again = Robolectric.buildActivity(LuquZhuangTaiLoginActivity.class).setup().get();
		assertEquals("26110101000002", text(again, R.id.tvBmh));
		assertEquals("110100002", text(again, R.id.tvZKH));
		assertEquals("110101200802020022", text(again, R.id.tvSFZ));
	}

	@Test
	public void fieldChecksToastInOrderAndARefusedQueryReloadsThePicture() throws Exception {
		LuquZhuangTaiLoginActivity form = Robolectric.buildActivity(LuquZhuangTaiLoginActivity.class).setup().get();
		// The checks run in the order student number, ticket number, ID number, captcha. In the
		// second case the student number has 15 characters instead of 14, and it fails even though
		// every other field is valid. In the fourth case the ticket number padded with spaces gets
		// past its check, and the 17-character ID number is the first to fail. A single space
		// counts as no captcha.
		String[][] cases = {
				{ "", "", "", "", "请输入正确的考生号!" },
				{ "261101010000022", "110100002", "110101200802020022", "1234", "请输入正确的考生号!" },
				{ "26110101000002", "1101000021", "", "", "请输入正确的准考证号!" },
				{ "26110101000002", " 110100002 ", "11010120080202002", "", "请输入正确的身份证号!" },
				{ "26110101000002", "110100002", "110101200802020022", " ", "请输入验证码!" } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3]);
			form.findViewById(R.id.btnDoQuery).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// None of the local failures may start the result screen.
			assertEquals(null, shadowOf(form).getNextStartedActivity());
		}

		String code = readCaptcha(form, "splqk");
		String picture = captchaUrl(form);
		// Appending a character makes the captcha wrong while every other field stays right.
		fill(form, "26110101000002", "110100002", "110101200802020022", code + "0");
		form.findViewById(R.id.btnDoQuery).performClick();
		AppTestSupport.await(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(form, R.id.tvYZCODE));
		// A refused captcha must load a new picture under a different URL.
		assertNotEquals(picture, captchaUrl(form));

		// With a fresh correct captcha but ticket number 110100009, the server accepts the query
		// and finds no record, so no activity is started.
		fill(form, "26110101000002", "110100009", "110101200802020022", readCaptcha(form, "splqk"));
		form.findViewById(R.id.btnDoQuery).performClick();
		AppTestSupport.await(() -> "未查询到相关信息，请核对输入的信息!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}
}
