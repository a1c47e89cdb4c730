/*
 * Tests posting a question with YuanXiaoDaYiNewActivity. A signed-in user picks a school from the
 * college directory opened for a result, picks a category from a dialog, fills in the title and
 * content, and then finds the question under the list's mine tab. signIn writes UserID and
 * UserEmail straight into prefs, which skips the login screens. The second test covers the
 * redirect to login when no user is stored, the form's checks in order, and a refusal from the
 * server.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.DaYiBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

	@Before
	public void startServer() {
		AppTestSupport.server();
	}

	@Test
	public void askedQuestionListsUnderMine() {
		// User 3 is one the server accepts, so the question posted here later shows under this
		// user's mine tab.
		signIn("3", "wangwu@example.com");
		YuanXiaoDaYiNewActivity ask = Robolectric.buildActivity(YuanXiaoDaYiNewActivity.class).setup().get();

		// the school, picked from the college directory in pick mode
		ask.findViewById(R.id.btnSelectSchool).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
		assertEquals(YuanXiaoDaQuanActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The directory is opened for a result with type y. A tap on a row then finishes it with
		// the chosen college as its result instead of opening the detail screen.
		assertEquals("y", pick.intent.getStringExtra("type"));
		YuanXiaoDaQuanActivity picker = Robolectric.buildActivity(YuanXiaoDaQuanActivity.class, pick.intent).setup().get();
		ListView colleges = picker.findViewById(R.id.lvYuanXiaoList);
		AppTestSupport.await(() -> colleges.getAdapter() != null);
		// getView builds row 1 outside the list, and a click on its name runs the listener that
		// the adapter set.
		colleges.getAdapter().getView(1, null, colleges).findViewById(R.id.tvCollegeName).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are passed back to the form by hand through
		// receiveResult.
		shadowOf(ask).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("南方师范大学", text(ask, R.id.tvMOECode));

		// Item 1 in the category dialog is the one shown as 志愿填报.
		chooseCategory(ask, 1);
		assertEquals("志愿填报", text(ask, R.id.tvConsultType));
		type(ask, R.id.etConsultTitle, "艺术类专业怎么录取");
		type(ask, R.id.etConsultContent, "艺术类专业是看文化分还是专业分?");
		ask.findViewById(R.id.btnAddQuestion).performClick();
		AppTestSupport.await(ask::isFinishing);
		assertEquals("提问成功,请等待回复!", ShadowToast.getTextOfLatestToast());

		// After posting, the form starts the questions list, which is built from that same intent.
		Intent next = shadowOf(ask).getNextStartedActivity();
		YuanXiaoDaYiActivity list = Robolectric.buildActivity(YuanXiaoDaYiActivity.class, next).setup().get();
		ListView rows = list.findViewById(R.id.lvYuanxiaoDaYi);
		AppTestSupport.await(() -> rows.getAdapter() != null);
		list.findViewById(R.id.nav2).performClick();
		// A count of exactly 1 after switching to mine shows that only this user's question is
		// listed.
		AppTestSupport.await(() -> rows.getAdapter().getCount() == 1);
		assertEquals("艺术类专业怎么录取", ((DaYiBean) rows.getAdapter().getItem(0)).getConsultTitle());
	}

	@Test
	public void askFormNeedsAUserThenChecksInOrder() {
		YuanXiaoDaYiNewActivity ask = Robolectric.buildActivity(YuanXiaoDaYiNewActivity.class).setup().get();
		// With no UserID stored, the form finishes as soon as it is created and sends the user to
		// login.
		assertTrue(ask.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

		// a user the server does not know gets past the form and is refused there
		signIn("99", "ghost@example.com");
		ask = Robolectric.buildActivity(YuanXiaoDaYiNewActivity.class).setup().get();
		submitAndExpect(ask, "请选择咨询院校");
		ask.findViewById(R.id.btnSelectSchool).performClick();
		Intent school = new Intent().putExtra("MOECode", "10001").putExtra("CollegeName", "北方理工大学");
		// The directory's answer is imitated with result code 200 and an intent that carries
		// MOECode and CollegeName.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, 200, school);
		submitAndExpect(ask, "选择问题分类!");
		chooseCategory(ask, 3);
		submitAndExpect(ask, "请填写问题标题!");
		// A title of spaces only counts as empty.
		type(ask, R.id.etConsultTitle, "  ");
		submitAndExpect(ask, "请填写问题标题!");
		type(ask, R.id.etConsultTitle, "校园有多大");
		submitAndExpect(ask, "请填写问题内容!");
		type(ask, R.id.etConsultContent, "占地多少亩?");
		ask.findViewById(R.id.btnAddQuestion).performClick();
		// User 99 passes every local check, so the refusal comes from the server, and the form
		// stays open.
		AppTestSupport.await(() -> "请先登录!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());
	}

	private static void signIn(String userId, String email) {
		MainApp.getInstance().prefs.putString("UserID", userId);
		MainApp.getInstance().prefs.putString("UserEmail", email);
	}

	private static void chooseCategory(Activity ask, int item) {
		ask.findViewById(R.id.btnSelectCategory).performClick();
		// Picks an item in the newest dialog and confirms it, then idles the main looper so
		// anything the dialog queued runs before the caller reads the form.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the toast with no await, so it only suits checks that the form runs on the click
	 * itself.
	 */
	private static void submitAndExpect(Activity ask, String toast) {
		ask.findViewById(R.id.btnAddQuestion).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
