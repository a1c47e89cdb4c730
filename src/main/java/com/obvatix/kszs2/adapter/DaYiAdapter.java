/*
 * Binds a list of DaYiBean to rows from list_item_dayi. Each row shows the consult title with the
 * question time in brackets, and the consult content below it. Clicking the title, the content or
 * the arrow button opens YuanXiaoDaYiDeatilActivity for a result with request code 200, passing
 * the question id as "QuestionID". The id is stored as a tag on each clickable view, and the
 * listener reads it from the view that was clicked. clearItems and addItems change the held list
 * in place, so callers must call notifyDataSetChanged afterwards.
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
import com.obvatix.kszs2.activities.ptgk.YuanXiaoDaYiDeatilActivity;
import com.obvatix.kszs2.beans.DaYiBean;

import java.util.List;

public class DaYiAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<DaYiBean> items = null;
	private LayoutInflater inflater = null;

	public DaYiAdapter(Activity context, List<DaYiBean> data) {
		this.activity = context;
		this.items = data;
		this.inflater = LayoutInflater.from(this.activity);
	}

	public DaYiBean getBean(int id) {
		return this.items.get(id);
	}

	public class ViewHolder {
		public ImageButton button;
		public TextView titleView;
		public TextView timeView;
	}
	
	/**
	 * Does nothing when the list is null. The list must be mutable, because clear() on an
	 * unmodifiable list throws UnsupportedOperationException.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	/**
	 * Appends in place, so the list passed to the constructor must be non-null and mutable.
	 */
	public void addItems(List<DaYiBean> data) {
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
			view = this.inflater.inflate(R.layout.list_item_dayi, null);
			holder = new ViewHolder();
			holder.button = view.findViewById(R.id.btnGo);
			holder.titleView = view.findViewById(R.id.tvConsultTitle);
			holder.timeView = view.findViewById(R.id.tvQuestionTime);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 获取数据
		DaYiBean bean = this.items.get(index);

		// For title "T" and time "10:00" this shows "T[10:00]". The view held as timeView shows
		// the consult content, not the time.
		holder.titleView.setText(bean.getConsultTitle()+"["+bean.getQuestionTime()+"]");
		holder.timeView.setText(bean.getConsultContent());
		// The tags are refreshed on every bind, so a recycled row opens the question it shows now,
		// not the one it showed before.
		holder.titleView.setTag(bean.getQuestionID());
		holder.timeView.setTag(bean.getQuestionID());
		holder.button.setTag(bean.getQuestionID());
		// 给textview增加click事件
		holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
            	// 转向详细页面.
            	Intent it = new Intent(activity,
            			YuanXiaoDaYiDeatilActivity.class);
    			Bundle extras = new Bundle();
    			// The tag must be non-null, because toString() is called on it to build the extra.
    			extras.putString("QuestionID", v.getTag().toString());
    			it.putExtras(extras);
    			// The result comes back to the host activity's onActivityResult under request code
    			// 200.
    			DaYiAdapter.this.activity.startActivityForResult(it,
    						200);
            }
        });
		
		// 给timeView增加click事件
		holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
            	// 转向详细页面.
            	Intent it = new Intent(activity,
    					YuanXiaoDaYiDeatilActivity.class);
    			Bundle extras = new Bundle();
    			extras.putString("QuestionID", v.getTag().toString());
    			it.putExtras(extras);
    			DaYiAdapter.this.activity.startActivityForResult(it,
    						200);
            }
        });
		
		// 给ImageButton增加click事件
		holder.button.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
            	// 转向详细页面.
            	Intent it = new Intent(activity,
    					YuanXiaoDaYiDeatilActivity.class);
    			Bundle extras = new Bundle();
    			extras.putString("QuestionID", v.getTag().toString());
    			it.putExtras(extras);
    			DaYiAdapter.this.activity.startActivityForResult(it,
    						200);
            }
        });
		
		return view;
	}

}
