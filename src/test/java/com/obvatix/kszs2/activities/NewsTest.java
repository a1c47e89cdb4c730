/*
 * Exercises the news list and article screens against the test server. It pages one tab until no
 * pages remain, switches tabs and taps a row to open the article. It also appends later article
 * pages into the web view as the reader scrolls, including one page request that fails while the
 * server is unreachable.
 */
package com.obvatix.kszs2.activities;

import android.content.Intent;
import android.widget.ListAdapter;

import com.obvatix.kszs2.AppTestSupport;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.NewsBean;
import com.obvatix.kszs2.views.LoadMoreListView;
import com.obvatix.kszs2.views.TestWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void startServer() {
		// Also resets apiUrl, which the article test points at a dead port for a while.
		AppTestSupport.server();
	}

	private static String title(ListAdapter adapter, int row) {
		// The adapter's items are NewsBean rows, so the cast gives access to the list title.
		return ((NewsBean) adapter.getItem(row)).getNewsShortTitle();
	}

	@Test
	public void newsListPagesEachTabAndATapOpensTheArticle() {
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		LoadMoreListView list = news.findViewById(R.id.lvNewsList);
		// type 4: four articles on pages of three; the end of the list asks for page 2, then page 3 is empty
		AppTestSupport.await(() -> !news.hasMore);
		// Pages of three give 3 rows, then 1; the empty third page clears hasMore and leaves
		// pageId at 3.
		assertEquals(3, news.pageId);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("2026年普通高考报名工作启动", title(list.getAdapter(), 0));
		assertEquals("成人高考成绩可查询", title(list.getAdapter(), 3));

		news.findViewById(R.id.newsNav2).performClick();
		AppTestSupport.await(() -> !news.hasMore);
		// The second tab switches to type 21 and replaces the rows rather than appending, leaving
		// one article.
		assertEquals(21, news.newsTypeId);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("普通高校招生工作规定", title(list.getAdapter(), 0));

		news.findViewById(R.id.newsNav3).performClick();
		// Waiting for one child view as well makes sure the row is laid out before its title is
		// clicked.
		AppTestSupport.await(() -> !news.hasMore && list.getChildCount() == 1);
		assertEquals("考生须知", title(list.getAdapter(), 0));
		list.getChildAt(0).findViewById(R.id.tvNewsTitle).performClick();
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsShowActivity.class.getName(), article.getComponent().getClassName());
		// The article is chosen by the NewsID extra, passed as a string.
		assertEquals("1801", article.getStringExtra("NewsID"));
	}

	@Test
	public void articleShowsPageOneAndAppendsTheNextPagesAtTheEnd() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NewsShowActivity.class).putExtra("NewsID", "401");
		NewsShowActivity show = Robolectric.buildActivity(NewsShowActivity.class, it).setup().get();
		TestWebView web = show.findViewById(R.id.webViewNews);
		ShadowWebView shadow = shadowOf(web);
		// Page one arrives asynchronously through loadDataWithBaseURL. The checks cover its
		// heading, the source and time line, and the content wrapped in the article div.
		AppTestSupport.await(() -> shadow.getLastLoadDataWithBaseURL() != null);
		String page = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>关于做好2026年普通高考报名工作的通知</h3>"));
		assertTrue(page, page.contains("来源：省教育考试院　发布时间：2026-10-28"));
		assertTrue(page, page.contains("<div id=\"article\"><p>第一页：报名对象与条件。</p><p>境外考生报名费为US$50，可网上支付。</p></div>"));

		// The page script reads each new page through the Java object registered under the name
		// tools.
		NewsShowActivity.ToolsBridge tools = (NewsShowActivity.ToolsBridge) shadow.getJavascriptInterface("tools");
		AppTestSupport.serverGone(); // page 2 fails on the network and is asked for again at the next scroll
		web.scrollBy(0, 200);
		// A failed fetch shows the network error toast without moving to the next page, so once
		// the server is back, page 2 is asked for again.
		AppTestSupport.await(() -> "网络请求错误!".equals(ShadowToast.getTextOfLatestToast()));
		AppTestSupport.server();
		for (String next : new String[] { "第二页", "第三页" }) {
			web.scrollBy(0, 200); // the reader reaches the end of the page
			AppTestSupport.await(() -> show.content.contains(next));
			// Each new page is added to content, and then the page's append() is run through a
			// javascript: URL.
			assertEquals("javascript:append();", shadow.getLastLoadedUrl());
			// what the page's append() reads through the bridge
			assertTrue(tools.getContent().contains(next));
		}
		web.scrollBy(0, 200); // no fourth page is asked for
		// With the third page shown, a further scroll leaves the loading dialog hidden, so nothing
		// more is requested.
		assertFalse(show.loadingDialog.isShowing());
	}
}
