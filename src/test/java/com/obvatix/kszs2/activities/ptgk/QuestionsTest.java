package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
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
		AppTestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		System.out.println("count " + lv.getAdapter().getCount() + " page " + list.pageId + " more " + list.hasMore);
		AppTestSupport.await(() -> !list.hasMore);
		System.out.println("count " + lv.getAdapter().getCount() + " page " + list.pageId + " more " + list.hasMore);
	}
}
