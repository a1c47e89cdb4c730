/*
 * Drives the score lookup screens against the test server: the form with its captcha picture, its
 * field checks, the result list, and the numbers the form keeps for next time. Before each test
 * the server is started and the image loader paused, so a captcha picture is only fetched when
 * readCaptcha opens its address itself. The server then gives the code for that session and code
 * key. awaitStarted polls for the next screen because query replies arrive asynchronously.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.ItemBean;
import com.obvatix.kszs2.util.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreLookupTest {

	@Before
	public void startServer() {
		AppTestSupport.server();
		// the captcha pictures wait, so that only the test's own look at a picture draws its code
		ImageLoader.getInstance().pause();
	}

	@After
	public void resumeImages() {
		ImageLoader.getInstance().stop(); // drops the pictures still waiting
		ImageLoader.getInstance().resume();
	}

	/** The address of the captcha picture the form now shows. */
	static String captchaUrl(Activity form) {
		// The paused loader keeps the form's request pending, so its key for the view can still be
		// read, and after a tap it names the new picture.
		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) form.findViewById(R.id.imgYzcode));
		// For a key "A_120x40", lastIndexOf finds the last '_' and the result is "A", so
		// underscores inside the address survive; a key with no '_' makes substring throw.
		return key.substring(0, key.lastIndexOf('_')); // the loader's key is the address + "_WxH"
	}

	/** Once the session exists, a tap on the picture gives a fresh one; the code is what a person reads off it. */
	static String readCaptcha(Activity form, String codekey) throws Exception {
		// The code is looked up by the PHPSESSID value below, so the new picture is only asked for
		// once that cookie is set.
		AppTestSupport.await(() -> !HttpHelper.getCookieValue("PHPSESSID").isEmpty());
		form.findViewById(R.id.imgYzcode).performClick();
		try (InputStream picture = new URL(captchaUrl(form)).openStream()) {
			// Reading the whole body makes sure the picture has been served before its code is
			// asked for.
			picture.readAllBytes();
		}
		return AppTestSupport.server().captchaCode(HttpHelper.getCookieValue("PHPSESSID"), codekey);
	}

	static void fill(Activity form, String ksh, String zkzh, String sfzh, String yzm) {
		((EditText) form.findViewById(R.id.tvBmh)).setText(ksh);
		((EditText) form.findViewById(R.id.tvZKH)).setText(zkzh);
		((EditText) form.findViewById(R.id.tvSFZ)).setText(sfzh);
		((EditText) form.findViewById(R.id.tvYZCODE)).setText(yzm);
	}

	static String text(Activity form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	static Intent awaitStarted(Activity from) {
		// A one-element array lets the polling lambda keep the intent it took, because
		// getNextStartedActivity removes each intent it returns and a second call would not give
		// it back.
		Intent[] next = new Intent[1];
		AppTestSupport.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void rightQueryShowsTheScoresAndTheNumbersAreRemembered() throws Exception {
		ChengJiChaXunLoginActivity form = Robolectric.buildActivity(ChengJiChaXunLoginActivity.class).setup().get();
		fill(form, "26110101000001", "110100001", "110101200801010011", readCaptcha(form, "spcjk"));
		form.findViewById(R.id.btnDoQuery).performClick();
		Intent result = awaitStarted(form);
		assertEquals(ChengJiChaXunActivity.class.getName(), result.getComponent().getClassName());

		ChengJiChaXunActivity scores = Robolectric.buildActivity(ChengJiChaXunActivity.class, result).setup().get();
		ListAdapter rows = ((ListView) scores.findViewById(R.id.lvChengJi)).getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			ItemBean row = (ItemBean) rows.getItem(i);
			shown.add(row.getKey() + "=" + row.getValue());
		}
		// The first row is a header pair, and the subject scores add up to the total: 118 + 132 +
		// 125 + 241 = 616.
		assertEquals(List.of("信息项=结果", "姓名=张明", "考生号=26110101000001", "语文=118", "数学=132", "外语=125",
				"综合=241", "总分=616"), shown);

		ChengJiChaXunLoginActivity again = Robolectric.buildActivity(ChengJiChaXunLoginActivity.class).setup().get();
		assertEquals("26110101000001", text(again, R.id.tvBmh));
		assertEquals("110100001", text(again, R.id.tvZKH));
		assertEquals("110101200801010011", text(again, R.id.tvSFZ));
		assertEquals("", text(again, R.id.tvYZCODE));
	}

	@Test
	public void fieldChecksToastInOrderAndARefusedQueryReloadsThePicture() throws Exception {
		ChengJiChaXunLoginActivity form = Robolectric.buildActivity(ChengJiChaXunLoginActivity.class).setup().get();
		// Each case holds the four inputs in fill's order and the expected toast; only the first
		// failing field, in form order, is reported.
		String[][] cases = {
				{ "", "", "", "", "请输入正确的考生号!" },
				{ "2611010100000", "110100001", "110101200801010011", "1234", "请输入正确的考生号!" },
				{ " 26110101000001 ", "11010000", "", "", "请输入正确的准考证号!" },
				{ "26110101000001", "110100001", "1101012008010100111", "", "请输入正确的身份证号!" },
				{ "26110101000001", "110100001", "110101200801010011", "  ", "请输入验证码!" } };
		// The second case is one digit short of 14. The third passes the first check despite its
		// spaces and fails on its 8-digit second number. The fourth has 19 characters. The fifth's
		// spaces count as no captcha.
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3]);
			form.findViewById(R.id.btnDoQuery).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(form).getNextStartedActivity());
		}

		String code = readCaptcha(form, "spcjk");
		String picture = captchaUrl(form);
		// Appending a digit spoils the code while every field passes the local checks, so the
		// refusal comes from the server.
		fill(form, "26110101000001", "110100001", "110101200801010011", code + "0");
		form.findViewById(R.id.btnDoQuery).performClick();
		AppTestSupport.await(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code empties the captcha field and loads a picture with a new address.
		assertEquals("", text(form, R.id.tvYZCODE));
		assertNotEquals(picture, captchaUrl(form));

		// the right code for numbers the centre doesn't hold: the server's message
		fill(form, "26110101000009", "110100001", "110101200801010011", readCaptcha(form, "spcjk"));
		form.findViewById(R.id.btnDoQuery).performClick();
		AppTestSupport.await(() -> "未查询到相关信息，请核对输入的信息!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}
}
