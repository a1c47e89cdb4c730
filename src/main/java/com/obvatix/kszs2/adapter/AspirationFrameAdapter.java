/*
 * Binds a list of AspirationFrameBean to rows inflated from list_item_aspirationframe, reusing
 * each row's ViewHolder through the view tag. Each row shows getZyh() and getZhiymc() as its
 * title. The isLook flag sets both text colours, and getHaswrited adds a check mark and a blue
 * title. The list is kept by reference; setItems replaces it, and callers must call
 * notifyDataSetChanged afterwards.
 */
package com.obvatix.kszs2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.AspirationFrameBean;

import java.util.List;

public class AspirationFrameAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<AspirationFrameBean> items = null;
	private LayoutInflater inflater = null;

	public AspirationFrameAdapter(Activity context, List<AspirationFrameBean> data) {
		this.activity = context;
		this.items = data;
		this.inflater = LayoutInflater.from(this.activity);
	}

	/**
	 * id is a list position; a position out of range throws IndexOutOfBoundsException from
	 * List.get.
	 */
	public AspirationFrameBean getBean(int id) {
		return this.items.get(id);
	}

	public class ViewHolder {
		public TextView titleView;
		public TextView statusView;
	}
	
	public List<AspirationFrameBean> getItems() {
		return items;
	}

	public void setItems(List<AspirationFrameBean> items) {
		this.items = items;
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
		// The position itself is the row id, so ids do not stay with an item when the list
		// changes.
		return id;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A recycled view must come from this adapter, because its tag is cast back to ViewHolder.
		if (view == null) {
			view = this.inflater.inflate(R.layout.list_item_aspirationframe, null);
			holder = new ViewHolder();
			
			holder.titleView = view.findViewById(R.id.tvZhiymc);
			holder.statusView = view.findViewById(R.id.tvZhiyGo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 获取数据
		AspirationFrameBean bean = this.items.get(index);

		// Both colours are set on every bind, so a recycled row never keeps the colours of the
		// item it showed before.
		if (bean.isLook()) {
			holder.titleView.setTextColor(this.activity.getResources().getColor(R.color.aspiration_disabled));
			holder.statusView.setTextColor(this.activity.getResources().getColor(R.color.aspiration_disabled));
		} else {
			holder.titleView.setTextColor(this.activity.getResources().getColor(R.color.aspiration_enabled));
			holder.statusView.setTextColor(this.activity.getResources().getColor(R.color.aspiration_enabled));
		}
		
		// This runs after the isLook colouring, so a written item's title turns blue while its
		// status view keeps the isLook colour. For getZyh() 3 and getZhiymc() "A" the title is "✔
		// 3. A" when written and "3. A" otherwise.
		if (bean.getHaswrited()) {
			holder.titleView.setText("✔ "+bean.getZyh()+". " + bean.getZhiymc());
			holder.titleView.setTextColor(this.activity.getResources().getColor(R.color.blue_color));
		} else {
			holder.titleView.setText(bean.getZyh()+". " + bean.getZhiymc());
		}
		
		return view;
	}

}
