/*
 * Shows a score query result as a key/value list built from the JSON reply that
 * ChengJiChaXunLoginActivity passes in the "data" extra. The back button returns to that login
 * screen.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.adapter.ChengjiAdapter;
import com.obvatix.kszs2.util.ToastUtil;
import com.obvatix.kszs2.beans.ItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChengJiChaXunActivity extends BaseActivity {

	private String resultData;
	
	
	@ViewInject(R.id.lvChengJi)
	protected ListView resultList;

	private void showResults(){
		try {			
			// Rows follow this order: a header row, XM, KSH, one row per CJXX entry, and ZF last.
			JSONObject jo=new JSONObject(resultData).getJSONObject("data");			
			List<ItemBean> items=new ArrayList<ItemBean>();
			ItemBean bean=new ItemBean();
			bean.setKey("信息项");
			bean.setValue("结果");
			items.add(bean);
			bean=new ItemBean();
			bean.setKey("姓名");
			bean.setValue(jo.getString("XM"));
			items.add(bean);
			bean=new ItemBean();
			bean.setKey("考生号");
			bean.setValue(jo.getString("KSH"));
			items.add(bean);
			JSONArray ja=jo.getJSONArray("CJXX");		
			for (int i = 0; i < ja.length(); i++) {
					String s=ja.getString(i);
					// Each entry is parsed as plain text. Braces are stripped, the string is split
					// on ':' and quotes are removed, so {"A":"98"} becomes key A and value 98. An
					// entry without ':' throws, and the catch then shows the toast instead of a
					// list.
					String[] sa=s.replace("{", "").replace("}", "").split(":");
					bean=new ItemBean();
					bean.setKey(sa[0].replace("\"", ""));
					bean.setValue(sa[1].replace("\"", ""));
					items.add(bean);
			}
			
			bean= new ItemBean();
			bean.setKey("总分");
			bean.setValue(jo.getString("ZF"));	
			items.add(bean);
			ChengjiAdapter adapter=new ChengjiAdapter(this, items);
			resultList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("系统繁忙,请稍后再试!");
		}			
	}		


	@OnClick({R.id.btn_back})
	public void OnClick(View view){
		switch (view.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(ChengJiChaXunLoginActivity.class);
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chengjichaxun);
		try{
			// Without extras, the catch opens the login screen and calls finish(). finish() does
			// not return, so the lines below still run with resultData null, and showResults ends
			// in its toast.
			resultData=getIntent().getExtras().getString("data");
		}catch (Exception e) {				
			startActivity(new Intent(this,ChengJiChaXunLoginActivity.class));
			finish();
		}
		ViewUtils.inject(this);
		showResults();
		loadAd(2);
	}
	

	
}
