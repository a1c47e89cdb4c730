/*
 * Runs each zhiyuan screen against the test server: login with its field check, server refusal and
 * first-login password change; the password screen reached both ways; notices and contacts; the
 * main screen's categories; paged plans; filling and submitting a table; viewing a submission; and
 * an expired session. Each screen is built from the intent the previous one started, taken by
 * next, which waits because replies come back asynchronously. Screens started with no intent rely
 * on the session left by the last login. Tests that change server state set it back.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zhiyuan module, each screen from its start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ZhiyuanModuleTest {

	private static void assertOpens(Class<?> expected, Intent started) {
		assertEquals(expected.getName(), started.getComponent().getClassName());
	}

	@Test
	public void loginChecksThenOpensPasswordChangeOrNotice() {
		// Student 1 is filled in correctly, and the second number is then overwritten with eight
		// digits to trip the local check.
		ZhiyuanLoginActivity login = fillLogin(1, PASSWORD);
		type(login, R.id.tvZKH, "26010000");
		login.findViewById(R.id.btnDoQuery).performClick();
		assertEquals("请输入正确的准考证号!", toast());
		type(login, R.id.tvZKH, "260100001");
		// A wrong password is refused by the server, asynchronously, and the captcha field is
		// emptied.
		type(login, R.id.tvPassword, "654321");
		login.findViewById(R.id.btnDoQuery).performClick();
		await(() -> "密码错误!".equals(toast()));
		assertEquals("", text(login, R.id.tvYZCODE));
		type(login, R.id.tvPassword, PASSWORD);
		// A fresh code is needed: captcha waits for the reloaded picture and asks the server for
		// its code.
		type(login, R.id.tvYZCODE, captcha(login));
		login.findViewById(R.id.btnDoQuery).performClick();
		// Student 1's first login leads to the password change, and the student record is kept in
		// the app preferences.
		assertOpens(ZhiyuanUpdatePasswordActivity.class, next(login));
		assertTrue(MainApp.getInstance().prefs.getString("zhiyuan_student", "").contains("李明"));
		assertOpens(ZhiyuanNoticeActivity.class, login(2));
	}

	private static void changePassword(ZhiyuanUpdatePasswordActivity screen, String old, String pw, String again) {
		type(screen, R.id.etOldPassword, old);
		type(screen, R.id.etNewPassword, pw);
		type(screen, R.id.etRePassword, again);
		screen.findViewById(R.id.btnDoUpdate).performClick();
	}

	@Test
	public void passwordChangeFromFirstLoginAndFromMain() {
		ZhiyuanUpdatePasswordActivity screen = start(ZhiyuanUpdatePasswordActivity.class, login(3));
		changePassword(screen, PASSWORD, "abc789", "abc780");
		assertEquals("两次输入的新密码不一致!", toast());
		changePassword(screen, PASSWORD, "abc789", "abc789");
		assertOpens(ZhiyuanNoticeActivity.class, next(screen));
		// The new password now logs student 3 in, and this time to the notice rather than the
		// change screen.
		ZhiyuanLoginActivity login = fillLogin(3, "abc789");
		login.findViewById(R.id.btnDoQuery).performClick();
		assertOpens(ZhiyuanNoticeActivity.class, next(login));

		// Started with no intent, the main screen uses the session of the last login; a change
		// started from it returns to it.
		ZhiyuanMainActivity main = start(ZhiyuanMainActivity.class, null);
		main.findViewById(R.id.btnUpdatePwd).performClick();
		screen = start(ZhiyuanUpdatePasswordActivity.class, shadowOf(main).getNextStartedActivity());
		// Setting the seed password back is what lets the final login(3) with PASSWORD succeed.
		changePassword(screen, "abc789", PASSWORD, PASSWORD);
		assertOpens(ZhiyuanMainActivity.class, next(screen));
		assertOpens(ZhiyuanNoticeActivity.class, login(3));

		screen = start(ZhiyuanUpdatePasswordActivity.class, null);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void noticesAndContacts() {
		ZhiyuanNoticeActivity notice = start(ZhiyuanNoticeActivity.class, login(2));
		await(() -> text(notice, R.id.tvZhiyuanNoticeTitle).equals("征集志愿填报须知"));
		assertTrue(text(notice, R.id.tvZhiyuanNoticeContent).contains("志愿以最后一次提交为准"));
		// Next step is refused until cbAgree is checked, which the following click does.
		notice.findViewById(R.id.btnNextStep).performClick();
		assertEquals("请先阅读填报须知！", toast());
		assertNull(shadowOf(notice).getNextStartedActivity());
		notice.findViewById(R.id.cbAgree).performClick();
		notice.findViewById(R.id.btnNextStep).performClick();
		assertOpens(ZhiyuanMainActivity.class, shadowOf(notice).getNextStartedActivity());

		ZhiyuanEndNoticeActivity end = start(ZhiyuanEndNoticeActivity.class, null);
		await(() -> text(end, R.id.tvZhiyuanNoticeTitle).equals("志愿提交成功"));
		end.onBackPressed();
		assertOpens(ZhiyuanMainActivity.class, shadowOf(end).getNextStartedActivity());

		ZhiyuanEnquiriesActivity contacts = start(ZhiyuanEnquiriesActivity.class, new Intent().putExtra("type", 1));
		await(() -> text(contacts, R.id.tvEnquiries).contains("省教育招生考试院"));
		String shown = text(contacts, R.id.tvEnquiries);
		assertTrue(shown, shown.contains("咨询电话：0531-86162600\n办公地址：暂未公布"));
		assertTrue(shown, shown.contains("咨询电话：暂未公布\n办公地址：历下区文化东路1号"));
		contacts.onBackPressed();
		assertOpens(ZhiyuanMainActivity.class, shadowOf(contacts).getNextStartedActivity());
	}

	@Test
	public void mainShowsStudentAndCategoriesByStatusAndWrittenState() {
		login(5);
		ZhiyuanMainActivity main = start(ZhiyuanMainActivity.class, null);
		assertEquals("姓名：陈静", text(main, R.id.tvStudentName));
		assertEquals("性别：女", text(main, R.id.tvStudentSex));
		LinearLayout rows = categories(main, 0);
		assertEquals(4, rows.getChildCount());
		// One pair per category row: the state text and the link text, null where the link is
		// hidden. Only the written category shows the edit link and the view link. The open,
		// unwritten one shows the write link. The not-started and ended ones show neither.
		String[][] drawn = { { "已填", "修改" }, { "未填", "填写志愿表" }, { "本批次征集志愿还未开始", null }, { "本批次征集志愿已结束", null } };
		for (int i = 0; i < drawn.length; i++) {
			View row = rows.getChildAt(i);
			assertEquals(drawn[i][0], text(row, R.id.tvIsWritedValue));
			assertEquals(drawn[i][1] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.tvWriteValue).getVisibility());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tvQueryDataValue).getVisibility());
			if (drawn[i][1] != null) {
				assertEquals(drawn[i][1], text(row, R.id.tvWriteValue));
			}
		}
		assertEquals("本类别暂无任何征集", ((TextView) categories(main, 1).getChildAt(0)).getText().toString());

		main.onBackPressed();
		// Back asks first: nothing opens until the positive button leads to login.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(main).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOpens(ZhiyuanLoginActivity.class, next(main));
	}

	@Test
	public void plansPageUpToTotalPage() {
		ZhiyuanPlansActivity plans = start(ZhiyuanPlansActivity.class, openCategory(2, 0, R.id.tvQuery));
		await(() -> plans.plansAdapter != null);
		assertEquals(20, plans.plansAdapter.getCount());
		assertEquals(2, plans.totalPages);
		AppTestSupport.serverGone(); // page 2 fails on the network and is asked for again
		// Arguments are first visible row 0, 20 visible rows and 20 rows in all, which puts the
		// list's end on screen and asks for the next page.
		plans.plansListView.onScroll(plans.plansListView, 0, 20, 20);
		await(() -> "网络请求错误!".equals(toast()));
		AppTestSupport.server();
		plans.plansListView.onScroll(plans.plansListView, 0, 20, 20);
		// With the server back, the same scroll loads page 2 and its two rows: 20 + 2 = 22.
		await(() -> plans.plansAdapter.getCount() == 22);
		View last = plans.plansAdapter.getView(21, null, plans.plansListView);
		assertEquals("[1003]青岛大学", text(last, R.id.tvLabel));
		assertEquals("[06]护理学", text(last, R.id.tvValue));
		// The end is on screen again, but currentPage equals totalPages, so no further page is
		// asked for.
		plans.plansListView.onScroll(plans.plansListView, 0, 22, 22);
		assertEquals(2, plans.currentPage);
	}

	private static String shownPage(ZhiyuanShowActivity show) {
		WebView web = show.findViewById(R.id.webViewZhiyuan);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void fillAndSubmit() {
		ZhiyuanFrameActivity frame = frames(4, 0);
		assertEquals(3, frame.aspirationAdapter.getCount());
		tap(frame, R.id.lvMyAspiration, 1);
		assertEquals("请先填写第一个志愿!", toast());
		ZhiyuanListActivity list = openTable(frame, 0);
		BaseActivity college = pick(list, 0, "1002");
		// This college raises a notice dialog, and the picker keeps its result until the dialog is
		// confirmed.
		AlertDialog caution = dialog("系统提示");
		assertFalse(college.isFinishing()); // the college comes back once the message is read
		caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Majors go in rows 2 and 3. Saving hands the table back to the frame, which marks the
		// first table written.
		returnTo(list, college);
		picked(list, 2, "05");
		picked(list, 3, "06");
		list.findViewById(R.id.btnDoSave).performClick();
		returnTo(frame, list);
		assertTrue(frame.aspirationAdapter.getBean(0).getHaswrited());
		frame.findViewById(R.id.btnSubmit).performClick();
		assertOpens(ZhiyuanEndNoticeActivity.class, next(frame));

		// The same category's view link then shows the saved college and both majors, joined by a
		// line break.
		String page = shownPage(start(ZhiyuanShowActivity.class, openCategory(4, 0, R.id.tvQueryDataValue)));
		assertTrue(page, page.contains("[1002]中国海洋大学") && page.contains("[05]英语<br/>[06]日语"));
	}

	@Test
	public void viewSubmitted() {
		ZhiyuanShowActivity show = start(ZhiyuanShowActivity.class, openCategory(5, 0, R.id.tvQueryDataValue));
		String page = shownPage(show);
		assertTrue(page, page.contains("[1001]山东大学") && page.contains("[01]计算机科学与技术<br/>[02]软件工程"));
		assertTrue(page, page.contains("<table border='1' width='100%'>"));
		show.findViewById(R.id.btn_back).performClick();
		assertOpens(ZhiyuanMainActivity.class, shadowOf(show).getNextStartedActivity());
	}

	@Test
	public void expiredSessionGoesToLogin() {
		// The seed's expire value is 0 for this one login only; finally puts it back even if the
		// login fails.
		JsonObject seed = AppTestSupport.server().seed.getAsJsonObject("zhiyuan");
		int expire = seed.get("expire").getAsInt();
		seed.addProperty("expire", 0);
		Intent notice;
		try {
			notice = login(2);
		} finally {
			seed.addProperty("expire", expire);
		}
		// The notice screen's request finds the session over, so it sends the user to login with a
		// toast and never shows the notice.
		ZhiyuanNoticeActivity screen = start(ZhiyuanNoticeActivity.class, notice);
		assertOpens(ZhiyuanLoginActivity.class, next(screen));
		assertEquals("登录已过期，请重新登录!", toast());
		assertFalse(text(screen, R.id.tvZhiyuanNoticeTitle).equals("征集志愿填报须知"));
	}
}
