/*
 * Checks the table rules of the aspiration frame and its row list. Tables open in order and lock
 * the later ones. A college unlocks the adjustment or group row and then the majors one after
 * another. Pickers reject codes outside the plan, saving refuses gaps, and a recycled adjustment
 * box leaves other rows alone. A table's rows are: 0 college, 1 adjustment or group, 2 to 5 majors
 * one to four.
 */
package com.obvatix.kszs2.activities.ptgk.zhiyuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.ZhiyuanAdapter;
import com.obvatix.kszs2.beans.ZhiyuanItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules ZhiyuanFrameActivity and ZhiyuanListActivity apply to the tables, their rows and the pickers' results. */
@RunWith(RobolectricTestRunner.class)
public class ZhiyuanRulesTest {

	@Test
	public void tablesGoInOrderAndAClearedTableBlocksTheLaterOnes() {
		ZhiyuanFrameActivity frame = frames(2, 0);
		// isLook true marks a locked table; only the first is open until it is filled.
		assertFalse(frame.aspirationAdapter.getBean(0).isLook());
		assertTrue(frame.aspirationAdapter.getBean(1).isLook() && frame.aspirationAdapter.getBean(2).isLook());
		fill(frame, 0, "1001", "01");
		assertFalse(frame.aspirationAdapter.getBean(1).isLook());
		fill(frame, 1, "1003", "01");
		fill(frame, 2, "1003", "01");

		ZhiyuanListActivity second = openTable(frame, 1);
		// An empty college code sets the college to null and disables the major rows, so the save
		// leaves the second table unwritten.
		picked(second, 0, "");
		assertNull(row(second, 0).getRealvalue());
		assertFalse(row(second, 1).getStatus() || row(second, 2).getStatus());
		second.findViewById(R.id.btnDoSave).performClick();
		returnTo(frame, second);
		assertFalse(frame.aspirationAdapter.getBean(1).getHaswrited());
		// With table two empty, table three is refused on tap, and submit is refused as out of
		// order without opening anything.
		tap(frame, R.id.lvMyAspiration, 2);
		assertEquals("请先填写第二个志愿!", toast());
		frame.findViewById(R.id.btnSubmit).performClick();
		assertEquals("你填写了第三个志愿，但未填写第二个志愿，请按顺序填写志愿", toast());
		assertNull(shadowOf(frame).getNextStartedActivity());
	}

	@Test
	public void collegeAndMajorPickersAndTheOrderOfMajors() {
		ZhiyuanListActivity list = openTable(frames(2, 0), 0);
		assertEquals(6, list.itemAdapter.getCount());
		assertEquals("专业调配", row(list, 1).getLabel());
		// Major rows stay closed until a college is chosen, so this tap opens no picker.
		tap(list, R.id.llZhiyuanItems, 2);
		assertNull(shadowOf(list).getNextStartedActivity());

		// A code outside the batch's plan gets an error dialog; the picker stays open with its
		// field emptied.
		BaseActivity picker = pick(list, 0, "9999");
		assertEquals("院校代号9999不在本批次计划中!", shadowOf(dialog("系统错误")).getMessage());
		assertFalse(picker.isFinishing());
		assertEquals("", text(picker, R.id.tvYxdh));
		picked(list, 0, "1001");
		assertEquals("[1001]山东大学", row(list, 0).getValue());
		// A college enables the adjustment row and major one only; major two waits for major one.
		assertTrue(row(list, 1).getStatus() && row(list, 2).getStatus());
		assertFalse(row(list, 3).getStatus());

		picker = pick(list, 2, "99");
		dialog("系统错误");
		assertFalse(picker.isFinishing());
		// A major in the plan may still raise a warning, and the picker finishes only once the
		// warning is confirmed.
		picker = pick(list, 2, "07");
		AlertDialog warn = dialog("系统警告");
		assertFalse(picker.isFinishing());
		warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(list, picker);
		assertEquals("[07]临床医学", row(list, 2).getValue());
		assertTrue(row(list, 3).getStatus());
		picked(list, 3, "02");
		assertEquals("02", row(list, 3).getRealvalue());

		// A cleared major becomes "" where a cleared college becomes null. The major after it is
		// disabled but keeps its value, so the save finds major two without major one.
		picked(list, 2, "");
		assertEquals("", row(list, 2).getRealvalue());
		assertFalse(row(list, 3).getStatus());
		list.findViewById(R.id.btnDoSave).performClick();
		assertEquals("你填写了专业二，但未填写专业一，请按顺序填写专业", toast());
		assertFalse(list.isFinishing());
		assertEquals(6, list.itemAdapter.getCount()); // the hidden group row is not put back on screen

		// A new college empties and disables the majors, so a college saved with no major is
		// refused.
		picked(list, 0, "1003");
		assertNull(row(list, 3).getRealvalue());
		assertFalse(row(list, 3).getStatus());
		list.findViewById(R.id.btnDoSave).performClick();
		assertEquals("你填写了学校代码，但未填写专业代码，请至少填写一个专业!", toast());
	}

	@Test
	public void aGapBeforeTheLastMajorIsRefused() {
		ZhiyuanListActivity list = openTable(frames(2, 0), 0);
		picked(list, 0, "1001");
		picked(list, 2, "01");
		picked(list, 3, "02");
		picked(list, 4, "03");
		picked(list, 5, "04");
		// With rows 2 to 5 as majors one to four, clearing row 4 leaves major three empty before
		// major four in row 5.
		picked(list, 4, "");
		list.findViewById(R.id.btnDoSave).performClick();
		assertEquals("你填写了专业四，但未填写专业三，请按顺序填写专业", toast());
		assertFalse(list.isFinishing());
	}

	@Test
	public void groupedMajorsFollowTheChosenGroup() {
		ZhiyuanFrameActivity frame = frames(2, 1);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.llNoticeBox).getVisibility());
		assertTrue(text(frame, R.id.tvNoticeInfo).contains("王芳同学您好：你不在本科二批征集志愿考生名单中"));
		ZhiyuanListActivity list = openTable(frame, 0);
		assertEquals(6, list.itemAdapter.getCount());
		// In this category row 1 is the group row, and the college enables it.
		picked(list, 0, "2001");
		assertTrue(row(list, 1).getStatus());

		tap(list, R.id.llZhiyuanItems, 1);
		ZhiyuanSelectYtlbActivity groups = start(ZhiyuanSelectYtlbActivity.class, shadowOf(list).getNextStartedActivity());
		ListView choices = groups.findViewById(R.id.lvYtlb);
		assertEquals(2, choices.getAdapter().getCount());
		// The first group enables majors one and two and shows major rows only up to row 4.
		choices.performItemClick(null, 0, 0);
		returnTo(list, groups);
		assertEquals("第01专业组(工科)", row(list, 1).getValue());
		assertTrue(row(list, 2).getStatus() && row(list, 3).getStatus());
		assertTrue(row(list, 4).getVisible());
		assertFalse(row(list, 5).getVisible());

		// A major code not in the chosen group is refused, and the picker stays open.
		BaseActivity picker = pick(list, 3, "03");
		dialog("系统错误");
		assertFalse(picker.isFinishing());
		picked(list, 3, "01");
		assertEquals("[01]机械工程", row(list, 3).getValue());

		// another group clears the majors and shows as many rows as it has majors
		tap(list, R.id.llZhiyuanItems, 1);
		groups = start(ZhiyuanSelectYtlbActivity.class, shadowOf(list).getNextStartedActivity());
		((ListView) groups.findViewById(R.id.lvYtlb)).performItemClick(null, 1, 1);
		returnTo(list, groups);
		assertEquals("第02专业组(外语)", row(list, 1).getValue());
		assertNull(row(list, 3).getRealvalue());
		assertTrue(row(list, 5).getVisible());
	}

	@Test
	public void aRecycledAdjustmentBoxWritesOnlyItsOwnRow() {
		List<ZhiyuanItemBean> rows = new ArrayList<>();
		for (String value : new String[] { "1", "0" }) {
			ZhiyuanItemBean box = new ZhiyuanItemBean();
			box.setCheckBox(true);
			box.setRealvalue(value);
			rows.add(box);
		}
		ZhiyuanAdapter adapter = new ZhiyuanAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows);
		// The first view is reused to draw row 1, whose box holds "0". Row 0 must keep its "1":
		// binding a new row into a reused box must not change the row it showed before.
		View recycled = adapter.getView(0, null, null);
		adapter.getView(1, recycled, null);
		assertEquals("1", rows.get(0).getRealvalue());
	}

	@Test
	public void aWrittenCategoryComesBackIntoItsTables() {
		ZhiyuanFrameActivity frame = frames(5, 0);
		// A saved category reloads: table one is written, table two open and table three still
		// locked. Its rows show the saved college, adjustment flag and two majors, with major
		// three open next.
		assertTrue(frame.aspirationAdapter.getBean(0).getHaswrited());
		assertFalse(frame.aspirationAdapter.getBean(1).isLook());
		assertTrue(frame.aspirationAdapter.getBean(2).isLook());
		ZhiyuanListActivity list = openTable(frame, 0);
		assertEquals("[1001]山东大学", row(list, 0).getValue());
		assertEquals("1", row(list, 1).getRealvalue());
		assertEquals("[01]计算机科学与技术", row(list, 2).getValue());
		assertEquals("[02]软件工程", row(list, 3).getValue());
		assertTrue(row(list, 4).getStatus());
		assertFalse(row(list, 5).getStatus());
	}
}
