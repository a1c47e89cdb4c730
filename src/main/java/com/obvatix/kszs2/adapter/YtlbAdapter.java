/*
 * Feeds a list of YtlbBean entries to a ListView, one row per bean, reusing recycled rows through
 * a holder kept in the row's tag. The row text is the bean's name, with a check mark in front when
 * the bean is selected. The bean's code is stored as the text view's tag, so whoever handles the
 * row can read it from there.
 */
package com.obvatix.kszs2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.beans.YtlbBean;

import java.util.List;

public class YtlbAdapter extends BaseAdapter {
	private Activity activity = null;
	private List<YtlbBean> items = null;
	private LayoutInflater inflater = null;
	
	public class YtlbViewHolder {
		public TextView nameView;
		public ImageView goButton;
	}
	  
	public YtlbAdapter(Activity activity,List<YtlbBean> items){
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(this.activity);
	}
	
	/**
	 * Reads straight from the list passed to the constructor, so an index outside 0 to
	 * getCount()-1 throws.
	 */
	public YtlbBean getBean(int index){
		return this.items.get(index);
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
		YtlbViewHolder ytlbViewHolder = null;
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.list_item_ytlb, null);
	    	
			ytlbViewHolder = new YtlbViewHolder();
			ytlbViewHolder.nameView = convertView.findViewById(R.id.tvYxlbName);
			ytlbViewHolder.goButton = convertView.findViewById(R.id.btnSelectGo);
			convertView.setTag(ytlbViewHolder);
	    }else{
	    	ytlbViewHolder = (YtlbViewHolder) convertView.getTag();
	    }
	    
	    // Both branches set the text, so a recycled row never keeps the check mark of the bean it
	    // showed before.
	    if(this.items.get(position).isSelected()){
	    	ytlbViewHolder.nameView.setText("✔"+this.items.get(position).getYtlbmc());
	    }else{
	    	ytlbViewHolder.nameView.setText(this.items.get(position).getYtlbmc());
	    }
	    
	    ytlbViewHolder.nameView.setTag(this.items.get(position).getYtlbdm());
	    
	    
	    return convertView;
	}
	
    

}
