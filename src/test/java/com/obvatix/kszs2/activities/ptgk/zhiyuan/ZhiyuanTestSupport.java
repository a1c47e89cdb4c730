package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.ZhiyuanItemBean;
import com.obvatix.kszs2.util.HttpHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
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
		((TextView) a.findViewById(id)).setText(text);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The category rows the main screen draws for aspiration type i. */
	static LinearLayout categories(ZhiyuanMainActivity main, int i) {
		ListView types = main.findViewById(R.id.lvZhiyuanType);
		await(() -> types.getAdapter() != null);
		return types.getAdapter().getView(i, null, types).findViewById(R.id.llAspirationCategories);
	}

	/** Opens the category of the main screen's first type at index i with the link id (write, view or plans). */
	static Intent openCategory(int student, int i, int link) {
		login(student);
		ZhiyuanMainActivity main = start(ZhiyuanMainActivity.class, null);
		categories(main, 0).getChildAt(i).findViewById(link).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static ZhiyuanFrameActivity frames(int student, int category) {
		ZhiyuanFrameActivity frame = start(ZhiyuanFrameActivity.class, openCategory(student, category, R.id.tvWriteValue));
		await(() -> frame.aspirationAdapter != null);
		return frame;
	}

	static void tap(Activity a, int listId, int position) {
		((ListView) a.findViewById(listId)).performItemClick(null, position, position);
	}

	static ZhiyuanListActivity openTable(ZhiyuanFrameActivity frame, int position) {
		tap(frame, R.id.lvMyAspiration, position);
		return start(ZhiyuanListActivity.class, shadowOf(frame).getNextStartedActivity());
	}

	/** Taps the table's row and types the code into the college or major picker it opens; returns the picker. */
	static BaseActivity pick(ZhiyuanListActivity list, int row, String code) {
		tap(list, R.id.llZhiyuanItems, row);
		Intent request = shadowOf(list).getNextStartedActivity();
		boolean college = request.getComponent().getClassName().equals(ZhiyuanSelectYuanXiaoActivity.class.getName());
		BaseActivity picker = college ? start(ZhiyuanSelectYuanXiaoActivity.class, request) : start(ZhiyuanSelectZhuanYeActivity.class, request);
		type(picker, college ? R.id.tvYxdh : R.id.tvZydh, code);
		picker.findViewById(R.id.btnSubmit).performClick();
		return picker;
	}

	/** pick, then the picker's result handed back to the table. */
	static void picked(ZhiyuanListActivity list, int row, String code) {
		returnTo(list, pick(list, row, code));
	}

	/** Waits for a screen to finish and hands its result to the screen that started it. */
	static void returnTo(Activity caller, Activity done) {
		await(done::isFinishing);
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Fills a table with a college and its first major and saves it. */
	static void fill(ZhiyuanFrameActivity frame, int position, String yxdh, String zydh) {
		ZhiyuanListActivity list = openTable(frame, position);
		picked(list, 0, yxdh);
		picked(list, 2, zydh);
		list.findViewById(R.id.btnDoSave).performClick();
		returnTo(frame, list);
	}

	static ZhiyuanItemBean row(ZhiyuanListActivity list, int i) {
		return list.itemAdapter.getBean(i);
	}

	/** The picker's message dialog, once the reply has replaced the loading dialog. */
	static AlertDialog dialog(String title) {
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		return d;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next activity the screen starts. */
	static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		AppTestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
