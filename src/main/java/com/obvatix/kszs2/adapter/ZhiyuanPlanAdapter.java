/*
 * Binds a list of ZhiyuanPlanBean to two-line rows from list_item_zhiyuan_plans. Each line shows a
 * code in brackets followed by a name. Rows reuse their ViewHolder through the view tag. addPlans
 * appends to the held list in place, so callers must call notifyDataSetChanged afterwards to show
 * the new rows.
 */
package com.obvatix.kszs2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.ZhiyuanPlanBean;

import java.util.List;

public class ZhiyuanPlanAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<ZhiyuanPlanBean> items = null;
	private LayoutInflater inflater = null;

	public ZhiyuanPlanAdapter(Activity context, List<ZhiyuanPlanBean> data) {
		this.activity = context;
		this.items = data;
		this.inflater = LayoutInflater.from(this.activity);
	}

	public ZhiyuanPlanBean getPlan(int id) {
		return this.items.get(id);
	}

	public class ViewHolder {
		public TextView labelView;
		public TextView valueView;
	}
	
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int index) {
		return this.getPlan(index);
	}

	@Override
	public long getItemId(int id) {
		// The position is used as the row id.
		return id;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		
		// A new row is inflated only when the ListView has no view to recycle.
		if (view == null) {
			view = this.inflater.inflate(R.layout.list_item_zhiyuan_plans, null);
			holder = new ViewHolder();
			holder.labelView = view.findViewById(R.id.tvLabel);
			holder.valueView = view.findViewById(R.id.tvValue);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 获取数据
		ZhiyuanPlanBean bean = this.items.get(index);
		// For getYxdh() "1001" and getYxmc() "A" the label reads "[1001]A". The value line uses
		// getZydh() and getZymc() in the same format.
		holder.labelView.setText("[" +bean.getYxdh() + "]" + bean.getYxmc());
		holder.valueView.setText("[" + bean.getZydh()+"]"+bean.getZymc());
		
		return view;
	}

	/**
	 * The list passed to the constructor must be non-null and mutable, because addAll changes it
	 * directly.
	 */
	public void addPlans(List<ZhiyuanPlanBean> data) {
		this.items.addAll(data);
	}
	
}
