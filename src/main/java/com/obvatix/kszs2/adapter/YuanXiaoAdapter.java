/*
 * Shows colleges as list rows, each with a name, a logo loaded through the app's shared image
 * loader, and a go button. The rows come from a list that callers can clear or extend in place.
 * Each bind stores a CollegeTag with the row's college name and MOE code on both the name and the
 * button, and the click handlers read that tag rather than the position. The mode string decides
 * what a tap does: in "n" it opens the college detail screen; in any other mode it hands the
 * chosen college back to the calling activity as its result and closes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.ptgk.YuanXiaoDaQuanDetailActivity;
import com.obvatix.kszs2.beans.YuanXiaoBean;

import java.util.List;

public class YuanXiaoAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<YuanXiaoBean> items = null;
	private LayoutInflater inflater = null;
	/**
	 * "n" is the browsing mode; any other value makes a tap return a selection instead.
	 */
	private String mode= "n";
	
	/**
	 * Carried as a view tag so a click knows which college its row currently shows.
	 */
	public class CollegeTag{
		public String collegeName;
		public String moeCode;
	}
	
	public class YuanXiaoViewHolder {
		public ImageButton goButton;
		public ImageView logo;
		public TextView name;
	}

	public YuanXiaoAdapter(Activity activity, List<YuanXiaoBean> items) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(this.activity);
	}

	public YuanXiaoBean getBean(int index) {
		return this.items.get(index);
	}
	
	/**
	 * Empties the same list object given to the constructor, so the caller's list is emptied too.
	 */
	public void clearItems(){
		
		if(this.items != null){
			this.items.clear();
		}
	}
	
	public void setMode(String mode){
		this.mode = mode;
	}
	
	/**
	 * Appends to the shared list in place, after any rows already loaded.
	 */
	public void appendItems(List<YuanXiaoBean> items){
		this.items.addAll(items);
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
		YuanXiaoViewHolder yuanxiaoViewHolder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_item_yuanxiao, null);
			
			yuanxiaoViewHolder = new YuanXiaoViewHolder();
			yuanxiaoViewHolder.goButton = convertView.findViewById(R.id.btnYuanXiaoGo);
			yuanxiaoViewHolder.name = convertView.findViewById(R.id.tvCollegeName);
			yuanxiaoViewHolder.logo = convertView.findViewById(R.id.ivLogo);
			convertView.setTag(yuanxiaoViewHolder);
		}else{
			yuanxiaoViewHolder = (YuanXiaoViewHolder) convertView.getTag();
		}
		
		YuanXiaoBean item = this.items.get(position);
		yuanxiaoViewHolder.name.setText(item.getCollegeName());
		// A new tag on each bind replaces the one left on a recycled row, so clicks act on this
		// position's college.
		CollegeTag collegeTag = new CollegeTag();
		collegeTag.collegeName = item.getCollegeName();
		collegeTag.moeCode = item.getMOECode();
		yuanxiaoViewHolder.goButton.setTag(collegeTag);
		yuanxiaoViewHolder.name.setTag(collegeTag);
		
        MainApp.getInstance().imageLoader.displayImage(item.getLogo(), yuanxiaoViewHolder.logo);
        
        //事件绑定
        yuanxiaoViewHolder.name.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Mode is read at click time, so a setMode call after binding still changes what
				// existing rows do. Request code 200 marks the detail screen's result.
				if(mode.equals("n")){
					Bundle bundle = new Bundle();
					Intent intent = new Intent(activity, YuanXiaoDaQuanDetailActivity.class);
					CollegeTag tag = (CollegeTag) view.getTag() ;
					bundle.putString("MOECode", tag.moeCode);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, 200);
				}else{
					Bundle bundle = new Bundle();
					CollegeTag tag = (CollegeTag) view.getTag() ;
					bundle.putString("MOECode", tag.moeCode);
					bundle.putString("CollegeName", tag.collegeName);
					Intent data = new Intent();
					data.putExtras(bundle);
					// Result code 200 with the MOECode and CollegeName extras, then finish,
					// returns the pick to the activity that started this one.
					activity.setResult(200, data);
					activity.finish();
				}
			}
        	
        });
        
        //事件绑定
        yuanxiaoViewHolder.goButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mode.equals("n")){
					Intent intent = new Intent(activity, YuanXiaoDaQuanDetailActivity.class);
					Bundle bundle = new Bundle();
					CollegeTag tag = (CollegeTag) view.getTag() ;
					bundle.putString("MOECode", tag.moeCode);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, 200);
				}else{
					Bundle bundle = new Bundle();
					CollegeTag tag = (CollegeTag) view.getTag() ;
					bundle.putString("MOECode", tag.moeCode);
					bundle.putString("CollegeName", tag.collegeName);
					Intent data = new Intent();
					data.putExtras(bundle);
					activity.setResult(200, data);
					activity.finish();
				}
			}
        	
        });
        
		return convertView;
	}

}
