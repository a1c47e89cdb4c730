/*
 * Drives the account screens under Robolectric against the server returned by
 * AppTestSupport.server(). One test goes from the questions list's mine tab to login and then to
 * register. It registers a user, taking the captcha code from the server, and then logs back in
 * with the phone number. The other two tests step through each form's local checks in order and
 * then the refusals that come back from the server. The helpers open, type and text follow the
 * next started intent, set an EditText's content and read it back.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvatix.examserver.ExamServer;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.util.HttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Kept in a field because shownCaptcha asks this server for the code it issued to the current
	 * session.
	 */
	private ExamServer server;

	@Before
	public void startServer() {
		// Runs before every test, so the field holds the server that the running test talks to.
		server = AppTestSupport.server();
	}

	@Test
	public void registerThenLoginWithThePrefilledUser() {
		// the way in: the questions list's "mine" tab without a user opens the login, which opens the register form
		YuanXiaoDaYiActivity list = Robolectric.buildActivity(YuanXiaoDaYiActivity.class).setup().get();
		// The mine tab is tapped only after the list adapter is set, which means the first load
		// has come back.
		AppTestSupport.await(() -> ((ListView) list.findViewById(R.id.lvYuanxiaoDaYi)).getAdapter() != null);
		list.findViewById(R.id.nav2).performClick();
		// open fails here unless the tap started UserLoginActivity, so a missing redirect to login
		// is caught at this step.
		UserLoginActivity login = open(list, UserLoginActivity.class);
		login.findViewById(R.id.btnRegister).performClick();
		UserRegisterActivity register = open(login, UserRegisterActivity.class);

		type(register, R.id.tvUserEmail, "newstudent@example.com");
		type(register, R.id.tvUserNick, "newstudent");
		type(register, R.id.tvContactPhone, "13900000009");
		type(register, R.id.tvUserPwd1, "pass1234");
		type(register, R.id.tvUserPwd2, "pass1234");
		// The captcha is typed as the code the server holds for this session's PHPSESSID cookie,
		// so the server accepts it as correct.
		type(register, R.id.tvYZCODE, shownCaptcha(register));
		register.findViewById(R.id.btnDoRegister).performClick();
		// The register screen finishing is the sign that the server accepted the form; the toast
		// and the stored prefs are checked only after that.
		AppTestSupport.await(register::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("newstudent@example.com", MainApp.getInstance().prefs.getString("UserEmail", ""));
		assertEquals("newstudent", MainApp.getInstance().prefs.getString("UserNick", ""));
		// The server assigns the UserID, so the test only requires that one was stored.
		assertFalse(MainApp.getInstance().prefs.getString("UserID", "").isEmpty());
		// A successful registration must go on to the questions list.
		open(register, YuanXiaoDaYiActivity.class);

		// the next login form shows the last user; the phone number logs in as well
		login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("newstudent@example.com", text(login, R.id.tvUserName));
		// The prefilled email is replaced with the phone number given at registration; that number
		// must log in and be stored as HistoryContactPhone.
		type(login, R.id.tvUserName, "13900000009");
		type(login, R.id.tvPassword, "pass1234");
		login.findViewById(R.id.btnDoLogin).performClick();
		AppTestSupport.await(login::isFinishing);
		assertEquals("登陆成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", MainApp.getInstance().prefs.getString("HistoryContactPhone", ""));
		open(login, YuanXiaoDaYiActivity.class);
	}

	@Test
	public void registerFormChecksInOrderAndAfterTheServer() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Each step gives a value and the toast expected after it, and fields[i] says which field
		// takes the value. Earlier values stay in place, so each click gets past all the checks
		// before it and stops at the next one. For example, step 7 puts secret2 into the first
		// password while the second is still empty, giving the mismatch toast. Step 8 makes them
		// match, so the check stops at the empty captcha. No await is used because these toasts
		// come out on the click itself.
		String[][] steps = { { "", "请输入您的常用邮箱作为用户名!" }, { "a@b", "请输入正取的邮箱!" }, { "lisi@example.com", "请输入用户昵称!" },
				{ "abc", "用户昵称长度为4-26位字符!" }, { "lisi2026", "请输入输入密码" }, { "12345", "密码长度为6-16位字符!" },
				{ "secret2", "两次密码不一致!" }, { "secret2", "验证码不能为空!" }, { "123", "验证码不正确!" } };
		int[] fields = { R.id.tvUserEmail, R.id.tvUserEmail, R.id.tvUserEmail, R.id.tvUserNick, R.id.tvUserNick, R.id.tvUserPwd1,
				R.id.tvUserPwd1, R.id.tvUserPwd2, R.id.tvYZCODE };
		for (int i = 0; i < steps.length; i++) {
			type(register, fields[i], steps[i][0]);
			register.findViewById(R.id.btnDoRegister).performClick();
			assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
		}
		// a wrong code: the server's message, the field emptied and a new picture
		shownCaptcha(register);
		type(register, R.id.tvYZCODE, "0000");
		register.findViewById(R.id.btnDoRegister).performClick();
		// This toast comes from the server's answer, so it is awaited rather than read straight
		// after the click.
		AppTestSupport.await(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(register, R.id.tvYZCODE));
		// the right code for an email already taken
		type(register, R.id.tvYZCODE, shownCaptcha(register));
		register.findViewById(R.id.btnDoRegister).performClick();
		AppTestSupport.await(() -> "该邮箱已被注册!".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal from the server must leave the form open and store no UserID.
		assertFalse(register.isFinishing());
		assertEquals("", MainApp.getInstance().prefs.getString("UserID", ""));
	}

	@Test
	public void loginFormChecksInOrderThenAWrongPassword() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Each row gives a user name, a password and the expected toast. Both fields are retyped
		// every time, so each row's own values decide which check fails.
		String[][] steps = { { "", "", "请输入手机号码/Email" }, { "a", "", "手机号码/Email长度太短!" },
				{ "lisi@example.com", "", "请输入输入密码" }, { "lisi@example.com", "se", "密码长度太短!" } };
		for (String[] step : steps) {
			type(login, R.id.tvUserName, step[0]);
			type(login, R.id.tvPassword, step[1]);
			login.findViewById(R.id.btnDoLogin).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		type(login, R.id.tvPassword, "secret9");
		login.findViewById(R.id.btnDoLogin).performClick();
		AppTestSupport.await(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", MainApp.getInstance().prefs.getString("UserID", ""));
	}

	/** Waits for the captcha picture the form shows and reads its code off the server, as a person reads it. */
	private String shownCaptcha(UserRegisterActivity register) {
		ImageView image = register.findViewById(R.id.imgYzcode);
		AppTestSupport.await(() -> MainApp.getInstance().imageLoader.getLoadingUriForView(image) == null);
		return server.captchaCode(HttpHelper.getCookieValue("PHPSESSID"), "register");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the intent the activity started, checks its target class and builds that activity
		// from the same intent, so any extras reach it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
