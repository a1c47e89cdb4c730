/*
 * Tests the questions list YuanXiaoDaYiActivity. It covers paging when a page request fails on the
 * network, the detail screen for answered and unanswered questions, and the mine tab, which
 * filters on the stored UserEmail. scrollToEnd moves the selection to the last loaded row with
 * main-looper idles around it, and openDetail finds a row by question ID and opens its detail
 * screen.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.DaYiBean;
import com.obvatix.kszs2.views.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	@Before
	public void startServer() {
		AppTestSupport.server();
	}

	@Test
	public void allQuestionsPageAndOpenTheirDetail() {
		YuanXiaoDaYiActivity list = Robolectric.buildActivity(YuanXiaoDaYiActivity.class).setup().get();
		LoadMoreListView lv = list.findViewById(R.id.lvYuanxiaoDaYi);
		AppTestSupport.await(() -> lv.getAdapter() != null);
		// The first page holds 5 questions.
		assertEquals(5, lv.getAdapter().getCount());
		// page 2 fails on the network, then is asked for again at the next scroll
		AppTestSupport.serverGone();
		scrollToEnd(lv);
		AppTestSupport.await(() -> "网络请求错误!".equals(ShadowToast.getTextOfLatestToast()));
		AppTestSupport.server();
		lv.setSelection(0);
		scrollToEnd(lv);
		AppTestSupport.await(() -> lv.getAdapter().getCount() > 5);
		// pageId is 2 only after page 2 has arrived, which shows that the failed request did not
		// move the page on.
		assertEquals(2, list.pageId);

		Activity answered = openDetail(list, lv, "1");
		assertTrue(text(answered, R.id.tvConsultTitle).contains("去年理科录取线是多少"));
		assertTrue(text(answered, R.id.tvConsultTitle).contains("咨询院校:北方理工大学"));
		assertTrue(text(answered, R.id.tvAnswerContent).contains("最低录取分为628分"));
		assertTrue(text(answered, R.id.tvAnswerContent).contains("回复时间:2026-06-02 09:00:00"));
		// Question 3 has no answer, so its detail shows the waiting text.
		assertEquals("暂未解答,请等待!", text(openDetail(list, lv, "3"), R.id.tvAnswerContent).trim());
	}

	@Test
	public void mineTabNeedsAUserAndListsOnlyTheirs() {
		YuanXiaoDaYiActivity list = Robolectric.buildActivity(YuanXiaoDaYiActivity.class).setup().get();
		list.findViewById(R.id.nav2).performClick();
		// With no UserEmail stored, the mine tab finishes the list and starts login.
		assertTrue(list.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		MainApp.getInstance().prefs.putString("UserEmail", "zhangsan@example.com");
		// list is reassigned, so lambdas cannot capture it; mine holds the same activity for the
		// await below.
		YuanXiaoDaYiActivity mine = list = Robolectric.buildActivity(YuanXiaoDaYiActivity.class).setup().get();
		LoadMoreListView lv = list.findViewById(R.id.lvYuanxiaoDaYi);
		AppTestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		list.findViewById(R.id.nav2).performClick();
		AppTestSupport.await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("1", ((DaYiBean) lv.getAdapter().getItem(0)).getQuestionID());
		AppTestSupport.await(() -> !mine.hasMore); // the one row fits, so page 2 is asked for and is empty

		// back to all, then a user without questions: the rows go and a toast says so
		list.findViewById(R.id.nav1).performClick();
		AppTestSupport.await(() -> lv.getAdapter().getCount() == 5);
		// Switching the stored email before tapping mine again makes the list ask again for the
		// new user.
		MainApp.getInstance().prefs.putString("UserEmail", "nobody@example.com");
		list.findViewById(R.id.nav2).performClick();
		AppTestSupport.await(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getAdapter().getCount());
	}

	static void scrollToEnd(LoadMoreListView lv) {
		// The idle before moving the selection lets the list settle first. The idle after lets
		// whatever the move queues, such as a request for the next page, run before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the row of the question and shows the detail screen it starts, once its answer has arrived. */
	private static Activity openDetail(Activity list, LoadMoreListView lv, String questionId) {
		ListAdapter adapter = lv.getAdapter();
		int row = 0;
		// The question ID must be among the rows already loaded, since the loop stops only on a
		// match.
		while (!((DaYiBean) adapter.getItem(row)).getQuestionID().equals(questionId)) {
			row++;
		}
		// A row built outside the list still carries the adapter's listener, so clicking its title
		// starts the detail screen.
		adapter.getView(row, null, lv).findViewById(R.id.tvConsultTitle).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(YuanXiaoDaYiDeatilActivity.class, next).setup().get();
		// The detail screen is returned only once it shows answer text, which for question 3 is
		// the waiting text.
		AppTestSupport.await(() -> text(detail, R.id.tvAnswerContent).length() > 0);
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
