/*
 * Tests the college directory. It covers the paged list with logos, keyword search, the detail
 * screen whose three tabs load different HTML into one WebView, and the toast for a search with no
 * match. NATIVE graphics mode makes bitmaps hold real pixels, which lets logoIs sample a logo's
 * colour.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.YuanXiaoBean;
import com.obvatix.kszs2.views.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollegeDirectoryTest {

	@Before
	public void startServer() {
		AppTestSupport.server();
	}

	/** Whether the row's logo shows a picture of about the given colour (the app decodes logos as RGB 565). */
	private static boolean logoIs(View row, int rgb) {
		Drawable logo = ((ImageView) row.findViewById(R.id.ivLogo)).getDrawable();
		// Any drawable other than a bitmap counts as no logo shown yet, so the check returns false
		// until the image arrives.
		if (!(logo instanceof BitmapDrawable)) {
			return false;
		}
		// Samples pixel (1, 1). RGB 565 keeps 5 bits of red and blue and 6 of green, so a channel
		// can come back up to 7 off, which the tolerance below 8 allows.
		int c = ((BitmapDrawable) logo).getBitmap().getPixel(1, 1);
		return Math.abs(Color.red(c) - Color.red(rgb)) < 8 && Math.abs(Color.green(c) - Color.green(rgb)) < 8
				&& Math.abs(Color.blue(c) - Color.blue(rgb)) < 8;
	}

	private static String name(LoadMoreListView list, int row) {
		return ((YuanXiaoBean) list.getAdapter().getItem(row)).getCollegeName();
	}

	@Test
	public void searchPagesShowsLogosAndTheDetailTabs() {
		YuanXiaoDaQuanActivity directory = Robolectric.buildActivity(YuanXiaoDaQuanActivity.class).setup().get();
		LoadMoreListView list = directory.findViewById(R.id.lvYuanXiaoList);
		// six colleges on pages of four: page 2 is asked for as the end of page 1 shows
		AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("北方理工大学", name(list, 0));
		assertEquals("滨江职业技术学院", name(list, 5));
		// The first two rows must show logos of these two colours, which tells them apart from
		// each other and from a missing logo.
		AppTestSupport.await(() -> logoIs(list.getChildAt(0), 0x2E5C8A) && logoIs(list.getChildAt(1), 0x3A7D44));

		((EditText) directory.findViewById(R.id.tvKeywords)).setText("师范");
		directory.findViewById(R.id.bntSearch).performClick();
		// After the search there must be a single row and hasMore cleared, so no further page is
		// asked for.
		AppTestSupport.await(() -> !directory.hasMore && list.getChildCount() == 1);
		assertEquals("南方师范大学", name(list, 0));
		list.getChildAt(0).findViewById(R.id.tvCollegeName).performClick();
		Intent it = shadowOf(directory).getNextStartedActivity();
		assertEquals(YuanXiaoDaQuanDetailActivity.class.getName(), it.getComponent().getClassName());
		// The detail screen receives the college as its MOECode extra, here 10002.
		assertEquals("10002", it.getStringExtra("MOECode"));

		YuanXiaoDaQuanDetailActivity detail = Robolectric.buildActivity(YuanXiaoDaQuanDetailActivity.class, it).setup().get();
		ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webView));
		AppTestSupport.await(() -> web.getLastLoadDataWithBaseURL() != null);
		// Every tab replaces the WebView's data. Returning to nav1 at the end shows that the first
		// tab is loaded again rather than kept.
		assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("<p>南方师范大学简介</p>"));
		detail.findViewById(R.id.nav2).performClick();
		assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("<p>南方师范大学招生章程</p>"));
		detail.findViewById(R.id.nav3).performClick();
		assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("<td>文史</td><td>588</td></tr></table>"));
		detail.findViewById(R.id.nav1).performClick();
		assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("<p>南方师范大学简介</p>"));
	}

	@Test
	public void anEmptyFirstPageToastsThatNoSchoolWasFound() {
		YuanXiaoDaQuanActivity directory = Robolectric.buildActivity(YuanXiaoDaQuanActivity.class).setup().get();
		LoadMoreListView list = directory.findViewById(R.id.lvYuanXiaoList);
		AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		((EditText) directory.findViewById(R.id.tvKeywords)).setText("不存在");
		directory.findViewById(R.id.bntSearch).performClick();
		AppTestSupport.await(() -> "未搜索到符合条件的学校!".equals(ShadowToast.getTextOfLatestToast()));
		// After an empty first page, pageId is still 1 and the old six rows are cleared.
		assertEquals(1, directory.pageId);
		assertEquals(0, list.getAdapter().getCount());
	}
}
