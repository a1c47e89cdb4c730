/*
 * Renders form fields as list rows. A row is either a label with a value text and a go arrow, or a
 * label with a checkbox. Tapping a checkbox writes "1" or "0" straight back into the bean at that
 * position, so the items list that getItems returns holds the form state itself.
 * moveSelectedToRemoved moves rows out of items into removedItems. A bean whose visible flag is
 * off still gets a row, but that row is collapsed to a one-pixel hidden view.
 */
package com.obvatix.kszs2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.ZhiyuanItemBean;
import com.obvatix.kszs2.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ZhiyuanAdapter extends BaseAdapter {
	
	private Activity activity = null;
	private List<ZhiyuanItemBean> items = null;
	private LayoutInflater inflater = null;
	/**
	 * Replaced wholesale by moveSelectedToRemoved; otherwise starts empty.
	 */
	List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Collects the beans taken out of items, in removal order.
	 */
	private List<ZhiyuanItemBean> removedItems = null;
	
	public class ZhiyuanViewHolder {
		public TextView label;
		public TextView value;
		public ImageView icon;
		public ImageView goIcon;
		public CheckBox checkBox;
	}

	public ZhiyuanAdapter(Activity activity, List<ZhiyuanItemBean> items) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(this.activity);
		removedItems = new ArrayList<ZhiyuanItemBean>();
	}
	
	public ZhiyuanItemBean getBean(int index) {
		return this.items.get(index);
	}
	
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	/**
	 * Each index is removed from items in the order given, applied to the list as it stands after
	 * the earlier removals, and the removed bean goes onto removedItems. For example, positions
	 * [1, 3] on five items take out the second item, then the fourth of the remaining four.
	 */
	public void moveSelectedToRemoved(List<Integer> positions){
		this.selectedPositions = positions;
		for (int selectedPosition : selectedPositions) {
			removedItems.add(items.remove(selectedPosition));
		}
	}
	
	public List<ZhiyuanItemBean> getRemovedItems() {
		return removedItems;
	}
	
	public List<ZhiyuanItemBean> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ZhiyuanViewHolder viewHolder = null;
		
		try {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.list_item_zhiyuan_item, null);
				viewHolder = new ZhiyuanViewHolder();
				viewHolder.label = convertView.findViewById(R.id.tvItemLabel);
				viewHolder.value = convertView.findViewById(R.id.tvItemValue);
				viewHolder.icon = convertView.findViewById(R.id.ivItemIco);
				viewHolder.goIcon = convertView.findViewById(R.id.ivItemGo);
				viewHolder.checkBox = convertView.findViewById(R.id.cbItem);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ZhiyuanViewHolder) convertView.getTag();
			}
			
			//设置和绑定项内容
			ZhiyuanItemBean item = this.items.get(position);
			
			viewHolder.label.setText(item.getLabel());
			// A null or empty value falls back to the notice text as a placeholder; only a shown
			// value puts its realvalue into the tag.
			if(item.getValue()!=null && !item.getValue().isEmpty()){
				viewHolder.value.setText(item.getValue());
				viewHolder.value.setTag(item.getRealvalue());
			}else{
				viewHolder.value.setText(item.getNotice());
			}
			
			//设置是否启用图标
			if(item.getStatus()){
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.checkBox.setEnabled(true);
			}else{
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setEnabled(false);
			}
			
			//设置check控制和事件绑定
			if(item.getIsCheckBox()){
				viewHolder.value.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.goIcon.setVisibility(View.GONE);
				
				// Only the exact string "1" counts as checked. A null value or anything else
				// leaves the box unchecked. A recycled row's old listener is dropped first, so
				// setChecked writes to no other item.
				viewHolder.checkBox.setOnCheckedChangeListener(null);
				if(item.getRealvalue()!=null && item.getRealvalue().equals("1")){
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setChecked(false);
				}
				
				// The listener reads the position back from this tag, so a recycled box updates
				// the bean it now shows.
				viewHolder.checkBox.setTag(position);
				//事件绑定
				viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int position = Integer.valueOf(buttonView.getTag().toString());
						if(isChecked){
							// Value and realvalue are both written, so a later bind sees the same
							// state through the "1" check above.
							items.get(position).setRealvalue("1");
							items.get(position).setValue("1");
						}else{
							items.get(position).setValue("0");
							items.get(position).setRealvalue("0");
						}
					}
				});
				
			}else{
				viewHolder.value.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.goIcon.setVisibility(View.VISIBLE);
			}
			
			//设置行是否可见
			if(item.getVisible()){
				// Layout params are restored only when the row had been hidden, so a recycled
				// hidden row gets its full height back.
				if(convertView.getVisibility()==View.GONE){
					convertView.setVisibility(View.VISIBLE);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}else{
				// A one-pixel height plus GONE hides the row while the adapter still counts its
				// position.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				convertView.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			// Any failure while binding is logged and shown as a toast, and the row is returned as
			// far as it got.
			e.printStackTrace();
			ToastUtil.showToast("系统异常,请稍后再试!");
		}
		
		return convertView;
	}
	
	
	
	

}
