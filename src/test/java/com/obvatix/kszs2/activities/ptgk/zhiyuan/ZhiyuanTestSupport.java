package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.util.HttpHelper;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the zhiyuan login as a person does it (fields, the captcha read off the picture the
 * app's session asked for, the login button), and the activity a screen starts next.
 */
final class ZhiyuanTestSupport {

	static final String PASSWORD = "123456";

	private ZhiyuanTestSupport() {
	}

	static String bmh(int n) {
		return "2637010000000" + n;
	}

	/**
	 * Fills the login form of student n (seed "zhiyuan" students) with the given password; the
	 * captcha is read off a fresh picture (tapped once the session cookie exists).
	 */
	static ZhiyuanLoginActivity fillLogin(int n, String password) {
		AppTestSupport.server();
		ZhiyuanLoginActivity login = Robolectric.buildActivity(ZhiyuanLoginActivity.class).setup().get();
		await(() -> !HttpHelper.getCookieValue("PHPSESSID").isEmpty());
		captcha(login);
		login.findViewById(R.id.imgYzcode).performClick();
		type(login, R.id.tvBmh, bmh(n));
		type(login, R.id.tvZKH, "26010000" + n);
		type(login, R.id.tvSFZ, String.format("37010220080%d0%d00%d%d", n, n, n, n));
		type(login, R.id.tvPassword, password);
		type(login, R.id.tvYZCODE, captcha(login));
		return login;
	}

	/** The code on the login screen's captcha picture, once the picture has loaded. */
	static String captcha(ZhiyuanLoginActivity login) {
		ImageView img = login.findViewById(R.id.imgYzcode);
		await(() -> ImageLoader.getInstance().getLoadingUriForView(img) == null);
		return AppTestSupport.server().captchaCode(HttpHelper.getCookieValue("PHPSESSID"), "zyzj");
	}

	/** Logs student n in with the seed password and returns the activity the login opened. */
	static Intent login(int n) {
		ZhiyuanLoginActivity login = fillLogin(n, PASSWORD);
		login.findViewById(R.id.btnDoQuery).performClick();
		return next(login);
	}

	static void await(java.util.function.BooleanSupplier condition) {
		AppTestSupport.await(condition);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the next activity the screen starts. */
	static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		AppTestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
