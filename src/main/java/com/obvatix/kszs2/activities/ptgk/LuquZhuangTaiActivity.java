/*
 * Shows the admission-status result that the query screen passes in its intent extras. onCreate
 * reads "status" and takes the "data" extra when status is "y", otherwise the "message" extra.
 * showResult then either builds an HTML table from the data's JSON fields and loads it into the
 * WebView with the success layout shown, or shows the message in red with the error layout shown.
 * The back button returns to the query screen.
 */
package com.obvatix.kszs2.activities.ptgk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.R;

import org.json.JSONObject;

public class LuquZhuangTaiActivity extends BaseActivity {

	@ViewInject(R.id.tvLqResultError)
	private TextView errorText;

	@ViewInject(R.id.lVLuqu)
	protected WebView webView;

	@ViewInject(R.id.llSuccess)
	private LinearLayout successLayout;

	@ViewInject(R.id.llError)
	private RelativeLayout errorLayout;

	private String status;
	private String resultData;

	/**
	 * HTML-escapes the value so characters such as < and & display as text inside the table. A
	 * missing key throws, and that aborts the whole render through the catch in showResult.
	 */
	private static String field(JSONObject obj, String name) throws Exception {
		return TextUtils.htmlEncode(obj.getString(name));
	}

	private void showResult() {
		try {

			// If reading the extras failed in onCreate, status is null and this line throws. The
			// exception is only logged, so neither layout becomes visible.
			if (status.equals("y")) {

				logDebug(resultData);
				// The data extra is itself JSON text, so it is parsed here.
				JSONObject luquzhuangtai = new JSONObject(resultData);

				StringBuilder html = new StringBuilder();

				html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
				html.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\">");
				html.append("<title></title>");
				html.append("<style type=\"text/css\">");
				html.append("html{font-family:sans-serif;-webkit-text-size-adjust:100%;color:#686463}body{margin:0;padding:0;color:#686463;}");
				html.append("td{padding-top:5px; padding-bottom:5px;} .lable{width:90px}.value{font-weight:700;text-align:right}table{border-collapse:collapse;border:none}tr{border-bottom:1px solid #D9D9D9}");
				html.append("</style></head><body>");
				html.append("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"100%\"><tbody>");

				// The first row is a header. Each later row pairs a label with one escaped field.
				// The school and major rows put the code in brackets before the name, giving the
				// form [code]name.
				html.append("<tr><td class=\"lable\">信息项</td><td class=\"value\">结果</td></tr>");
				html.append("<tr><td class=\"lable\">姓名</td><td class=\"value\">"
						+ field(luquzhuangtai, "XM") + "</td></tr>");
				html.append("<tr><td class=\"lable\">考生号</td><td class=\"value\">"
						+ field(luquzhuangtai, "KSH") + "</td></tr>");
				html.append("<tr><td class=\"lable\">批次名称</td><td class=\"value\">"
						+ field(luquzhuangtai, "PCMC") + "</td></tr>");
				html.append("<tr><td class=\"lable\">科类名称</td><td class=\"value\">"
						+ field(luquzhuangtai, "KLMC") + "</td></tr>");
				html.append("<tr><td class=\"lable\">层次名称</td><td class=\"value\">"
						+ field(luquzhuangtai, "CCMC") + "</td></tr>");
				html.append("<tr><td class=\"lable\">院校名称</td><td class=\"value\">["
						+ field(luquzhuangtai, "YXDH") + "]"
						+ field(luquzhuangtai, "YXMC") + "</td></tr>");
				html.append("<tr><td class=\"lable\">专业名称</td><td class=\"value\">["
						+ field(luquzhuangtai, "ZYDH") + "]"
						+ field(luquzhuangtai, "ZYMC") + "</td></tr>");
				html.append("<tr><td class=\"lable\">录取时间</td><td class=\"value\">"
						+ field(luquzhuangtai, "LQSJ") + "</td></tr>");

				html.append("</tbody></table></body></html>");

				// With null base and history URLs the string is loaded directly. The charset in
				// the MIME type keeps the Chinese labels from being mis-decoded.
				webView.loadDataWithBaseURL(null, html.toString(), "text/html; charset=UTF-8",
						null, null);

				// Only the branch that runs makes its own layout visible.
				successLayout.setVisibility(View.VISIBLE);

			} else {
				// The message is wrapped in a red font tag and turned into a Spanned so the
				// TextView shows it in color.
				Spanned text = Html.fromHtml("<font color='#ee5740'>"
						+ resultData + "</font>");
				errorText.setText(text);

				errorLayout.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.btn_back })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivityWithTransition(LuquZhuangTaiLoginActivity.class);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luquzhuangtai);

		ViewUtils.inject(this);

		// 获得逻辑数据
		try {
			// If the extras are missing, this call throws. The catch opens the query screen and
			// finishes this one.
			status = getIntent().getExtras().getString("status");

			if (status.equals("y")) {
				resultData = getIntent().getExtras().getString("data");
			} else {
				resultData = getIntent().getExtras().getString("message");
			}

		} catch (Exception ignored) {
			startActivity(new Intent(this, LuquZhuangTaiLoginActivity.class));
			finish();
		}

		// This still runs after the redirect in the catch above; with status still null, it fails
		// inside showResult and the failure is only logged.
		showResult();

		loadAd(4);

	}
}
