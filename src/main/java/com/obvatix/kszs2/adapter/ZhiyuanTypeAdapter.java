/*
 * Lists application types. Each row shows a type name and, below it, one sub-row per category
 * parsed from a JSON string kept in the bean. getView clears and rebuilds the category container
 * on every bind, building each sub-row from a ZhiyuanCategoryBean. The sub-row's labels, icons and
 * visible actions follow the bean's written flag and its status. Its three actions open the form
 * editor, the submitted data and the plans screen, each started for result with request code 100.
 * When no category is shown, a single notice text takes their place.
 */
package com.obvatix.kszs2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanFrameActivity;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanPlansActivity;
import com.obvatix.kszs2.activities.ptgk.zhiyuan.ZhiyuanShowActivity;
import com.obvatix.kszs2.beans.ZhiyuanCategoryBean;
import com.obvatix.kszs2.beans.ZhiyuanTypeBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填报类别的
 */
public class ZhiyuanTypeAdapter extends BaseAdapter {
	
	private Activity activity = null;
	private List<ZhiyuanTypeBean> items = null;
	private LayoutInflater inflater = null;
	
	public class ZhiyuanTypeViewHolder {
		public TextView nameText;
		public LinearLayout categoriesLayout;
	}

	public ZhiyuanTypeAdapter(Activity activity,List<ZhiyuanTypeBean> items){
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(this.activity);
	}
	
	public ZhiyuanTypeBean getBean(int index){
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
		
		ZhiyuanTypeViewHolder viewHolder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_item_zhiyuan_type, null);
			viewHolder = new ZhiyuanTypeViewHolder();
			viewHolder.nameText = convertView.findViewById(R.id.tvZhiyuanTypeName);
			viewHolder.categoriesLayout = convertView.findViewById(R.id.llAspirationCategories);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ZhiyuanTypeViewHolder) convertView.getTag();
		}
		
		//setcontent
		ZhiyuanTypeBean item = this.items.get(position);
		viewHolder.nameText.setText(item.getAspirationTypeName());
		viewHolder.nameText.setTag(item.getAspirationType());
		// The raw categories JSON is kept as the container's tag; the sub-rows below are built
		// from the same string.
		viewHolder.categoriesLayout.setTag(item.getAspirationCategories());
		// A recycled row still holds the previous type's sub-rows, so they are cleared before
		// rebuilding.
		viewHolder.categoriesLayout.removeAllViews();
		
		// Stays false if the JSON fails to parse, if its status is not "y", or if every category
		// is skipped; each of these brings on the empty notice.
		boolean haveCategory = false;
		
		try {
			// Expected shape: an object with status "y" and a data.aspirationCategories array,
			// each element read as a string and parsed by ZhiyuanCategoryBean.fromJson.
			JSONObject categorysJsonOjb = new JSONObject(item.getAspirationCategories());
			if(categorysJsonOjb.getString("status").equals("y")){
				
				JSONArray categoryJsonArray = categorysJsonOjb.getJSONObject("data").getJSONArray("aspirationCategories");
				
				for(int i=0;i<categoryJsonArray.length(); i++){
					ZhiyuanCategoryBean categoryBean = ZhiyuanCategoryBean.fromJson(categoryJsonArray.getString(i));
					
					// Categories with status "3" get no sub-row at all and do not count toward
					// haveCategory.
					if(categoryBean.getStatus().equals("3")){
						continue;
					}
					haveCategory = true;
					
					View categoryItemView = inflater.inflate(R.layout.list_item_zhiyuan_type_category, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					
					TextView jdpcmcText = categoryItemView.findViewById(R.id.tvZhiyuanJdpcmc);
					jdpcmcText.setText(categoryBean.getJdpcmc());
					ImageView isWritedImage = categoryItemView.findViewById(R.id.tvIsWritedImage);
					ImageView writeImage = categoryItemView.findViewById(R.id.tvWriteImage);
					ImageView queryDataImage = categoryItemView.findViewById(R.id.tvQueryDataImage);
					ImageView queryImage = categoryItemView.findViewById(R.id.tvQueryImage);
					
					TextView queryDataText = categoryItemView.findViewById(R.id.tvQueryDataValue);
					TextView isWritedTextValue = categoryItemView.findViewById(R.id.tvIsWritedValue);
					TextView queryText = categoryItemView.findViewById(R.id.tvQuery);
					TextView writeTextValue = categoryItemView.findViewById(R.id.tvWriteValue);
					
					// The tags carry the bean or its jddm, so each click handler reads the
					// category of its own sub-row.
					writeTextValue.setTag(categoryBean);
					queryDataText.setTag(categoryBean);
					queryText.setTag(categoryBean.getJddm());
					
					//绑定事件
					writeTextValue.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							ZhiyuanCategoryBean acBean = (ZhiyuanCategoryBean) view.getTag();
							Intent intent = new Intent(activity,ZhiyuanFrameActivity.class);
							
							Bundle bundle = new Bundle();
							// The editor receives the whole category as JSON under "data".
							bundle.putString("data",acBean.toJson());
							intent.putExtras(bundle);
							
							activity.startActivityForResult(intent, 100);
						}
					});
					queryDataText.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							ZhiyuanCategoryBean acBean = (ZhiyuanCategoryBean) view.getTag();
							Intent intent = new Intent(activity,ZhiyuanShowActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("jddm",acBean.getJddm());
							bundle.putString("pcdm",acBean.getPcdm());
							bundle.putString("jhxzdm", acBean.getJhxzdm());
							intent.putExtras(bundle);
							
							activity.startActivityForResult(intent, 100);
						}
					});
					queryText.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							// The jddm comes from the tag as text and is also logged under "KSZS"
							// before the plans screen opens.
							String jddm = view.getTag().toString();
							Intent intent = new Intent(activity,ZhiyuanPlansActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("jddm",jddm);
							intent.putExtras(bundle);
							
							Log.i("KSZS", jddm);
							
							activity.startActivityForResult(intent, 100);
						}
					});
					
					// The written flag sets the base state: written rows show the filled label, an
					// edit action and the data query, while unwritten rows show the fill-in action
					// and hide the data query. Statuses other than "0" and "2" keep this base
					// state unchanged.
					if(categoryBean.isWrited()){
						isWritedTextValue.setText("已填");
						isWritedTextValue.setTextColor(activity.getResources().getColor(R.color.iswrited));
						isWritedImage.setImageResource(R.drawable.ico_ok);
						writeTextValue.setText("修改");
						
						queryDataImage.setVisibility(View.VISIBLE);
						queryDataText.setVisibility(View.VISIBLE);
					}else{
						isWritedTextValue.setText("未填");
						isWritedTextValue.setTextColor(activity.getResources().getColor(R.color.nowrited));
						isWritedImage.setImageResource(R.drawable.ico_error);
						writeTextValue.setText("填写志愿表");
						
						queryDataImage.setVisibility(View.GONE);
						queryDataText.setVisibility(View.GONE);
					}
					
					//判断这个状态
					if(categoryBean.getStatus().equals("0")){
						// Status "0" overrides the base state: every action is hidden and the
						// round is marked as not yet started.
						queryDataImage.setVisibility(View.GONE);
						queryDataText.setVisibility(View.GONE);
						
						queryText.setVisibility(View.GONE);
						queryImage.setVisibility(View.GONE);
						
						writeTextValue.setVisibility(View.GONE);
						writeImage.setVisibility(View.GONE);
						
						isWritedTextValue.setText("本批次征集志愿还未开始");
						isWritedTextValue.setTextColor(activity.getResources().getColor(R.color.disable));
						isWritedImage.setImageResource(R.drawable.ico_notice);
					}else if(categoryBean.getStatus().equals("2")){
						
						// Status "2" hides writing and the plan query, keeps the data query only
						// when the category was written, and marks the round as ended.
						queryText.setVisibility(View.GONE);
						queryImage.setVisibility(View.GONE);
						
						writeTextValue.setVisibility(View.GONE);
						writeImage.setVisibility(View.GONE);
						
						if(categoryBean.isWrited()){
							queryDataImage.setVisibility(View.VISIBLE);
							queryDataText.setVisibility(View.VISIBLE);
						}
						
						isWritedTextValue.setText("本批次征集志愿已结束");
						isWritedTextValue.setTextColor(activity.getResources().getColor(R.color.disable));
						isWritedImage.setImageResource(R.drawable.ico_notice);
					}
					
					// Each sub-row is added at full width and wrapped height inside the type's
					// container.
					viewHolder.categoriesLayout.addView(categoryItemView, layoutParams);
				}
			}
		} catch (Exception e) {
		}
		
		// Also reached after a parse error if no sub-row had been added before it.
		if(!haveCategory){
			TextView emtyText = new TextView(activity);
			emtyText.setText("本类别暂无任何征集");
			emtyText.setTextColor(activity.getResources().getColor(R.color.zhiyuan_empty));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.categoriesLayout.addView(emtyText, layoutParams);
		}
		
		return convertView;
	}
	
	
	
	
	
	

}
