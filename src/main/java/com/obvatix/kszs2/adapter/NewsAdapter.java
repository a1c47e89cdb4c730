/*
 * Binds a list of NewsBean to rows from list_item_news, each showing a creation time and a short
 * title. Clicking the title or the arrow button opens NewsShowActivity for a result with request
 * code 200, passing the news id as "NewsID". The time view gets no tag and no listener. Rows reuse
 * their ViewHolder through the view tag. clearItems and addItems change the held list in place, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.obvatix.kszs2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.NewsShowActivity;
import com.obvatix.kszs2.beans.NewsBean;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<NewsBean> items = null;
	private LayoutInflater inflater = null;

	public NewsAdapter(Activity context, List<NewsBean> data) {
		this.activity = context;
		this.items = data;
		this.inflater = LayoutInflater.from(this.activity);
	}

	public NewsBean getBean(int id) {
		return this.items.get(id);
	}

	public class ViewHolder {
		public ImageButton button;
		public TextView titleView;
		public TextView timeView;
	}
	
	/**
	 * Does nothing when the list is null; the list must be mutable for clear() to work.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	/**
	 * Appends to the held list, so that list must be non-null and mutable.
	 */
	public void addItems(List<NewsBean> data) {
		this.items.addAll(data);
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int index) {
		return this.getBean(index);
	}

	@Override
	public long getItemId(int id) {
		// The position is used as the row id.
		return id;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			view = this.inflater.inflate(R.layout.list_item_news, null);
			holder = new ViewHolder();
			holder.button = view.findViewById(R.id.btnNewsGo);
			holder.timeView = view.findViewById(R.id.tvNewsTime);
			holder.titleView = view.findViewById(R.id.tvNewsTitle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 获取数据
		NewsBean bean = this.items.get(index);

		holder.timeView.setText(bean.getCreateTime());
		holder.titleView.setText(bean.getNewsShortTitle());
		// The news id is stored on the title and the button on every bind, so a recycled row opens
		// the news it shows now.
		holder.titleView.setTag(bean.getNewsID());
		holder.button.setTag(bean.getNewsID());
		// 给textview增加click事件
		holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
            	// 转向详细页面.
            	Intent it = new Intent(NewsAdapter.this.activity,
    					NewsShowActivity.class);
    			Bundle extras = new Bundle();
    			// The tag must be non-null, because toString() is called on it.
    			extras.putString("NewsID", v.getTag().toString());
    			it.putExtras(extras);
    			NewsAdapter.this.activity.startActivityForResult(it,
    						200);
            }
        });
		
		// 给ImageButton增加click事件
		holder.button.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
            	// 转向详细页面.
            	Intent it = new Intent(NewsAdapter.this.activity,
    					NewsShowActivity.class);
    			Bundle extras = new Bundle();
    			extras.putString("NewsID", v.getTag().toString());
    			it.putExtras(extras);
    			NewsAdapter.this.activity.startActivityForResult(it,
    						200);
            }
        });
		
		return view;
	}

}
