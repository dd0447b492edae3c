/*
 * Shows the details of one activity as a fixed number of rows, all read from a single JSON object
 * given at construction. The position alone decides a row's icon, label, label color and which
 * child views show. Each branch sets the visibility of the start time, end time, lower text and
 * web view, because a recycled view may come from any other position. getItem gives null for every
 * position, so the rows have no item objects behind them.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;

import org.json.JSONObject;

public class OfflineDetailAdaper extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private JSONObject mObject;

	public OfflineDetailAdaper(Context context, JSONObject object) {
		mContext = context;
		mObject = object;
		mInflater = LayoutInflater.from(context);
	}

	// Fixed rows: time, deadline, address, contact, phone, description
	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Any position past those handled in getView returns the view without setting anything.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = mInflater.inflate(R.layout.offline_detail_adapter_item, null);
			// The icon id comes from the core library's R class, while every other id comes from
			// the app's R class.
			holder.icon = (ImageView) convertView.findViewById(norletra.core.R.id.icon);
			holder.topText = (TextView) convertView.findViewById(R.id.top_txt);
			holder.belowText = (TextView) convertView.findViewById(R.id.below_txt);
			holder.web_content=(WebView)convertView.findViewById(R.id.web_content);
			holder.startTime=(TextView)convertView.findViewById(R.id.start_time);
			holder.endTime=(TextView)convertView.findViewById(R.id.end_time);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}

		// Row 0 is the only row that shows both time views. Here belowText holds a fixed label
		// instead of a value, and it has its own color.
		if (position == 0) {
			holder.icon.setImageResource(R.drawable.time);
			holder.startTime.setVisibility(View.VISIBLE);
			holder.web_content.setVisibility(View.GONE);
			holder.belowText.setVisibility(View.VISIBLE);
			holder.endTime.setVisibility(View.VISIBLE);
			holder.startTime.setText(mObject.optString("begin"));
			holder.endTime.setText(mObject.optString("end"));
			holder.topText.setText("开始时间");
			holder.topText.setTextColor(Color.rgb(0xf3, 0x97, 0x00));
			holder.belowText.setText("结束时间");
			holder.belowText.setTextColor(Color.rgb(0xf2, 0x3c, 0x3c));
		} else if (position == 1) {
			holder.startTime.setVisibility(View.GONE);
			holder.web_content.setVisibility(View.GONE);
			holder.belowText.setVisibility(View.VISIBLE);
			holder.endTime.setVisibility(View.GONE);
			holder.topText.setText("截止日期");
			holder.topText.setTextColor(Color.rgb(0xf3, 0x97, 0x00));
			holder.belowText.setText(mObject.optString("register_end_time"));
			// Dark gray is set again because row 0 recolors belowText, and a recycled view may
			// come from row 0.
			holder.belowText.setTextColor(Color.DKGRAY);
			holder.icon.setImageResource(R.drawable.offline_time);
		} else if (position == 2) {
			holder.startTime.setVisibility(View.GONE);
			holder.web_content.setVisibility(View.GONE);
			holder.belowText.setVisibility(View.VISIBLE);
			holder.endTime.setVisibility(View.GONE);
			holder.topText.setText("活动地点");
			holder.topText.setTextColor(Color.rgb(0x40, 0x8e, 0xd6));
			holder.belowText.setText(mObject.optString("address"));
			holder.belowText.setTextColor(Color.DKGRAY);
			holder.icon.setImageResource(R.drawable.location);
		} else if (position == 3) {
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.GONE);
			holder.belowText.setVisibility(View.VISIBLE);
			holder.web_content.setVisibility(View.GONE);
			holder.topText.setText("联系人");
			holder.topText.setTextColor(Color.rgb(0x8d, 0x6c, 0xd1));
			String conteacter = mObject.optString("contacter");
			holder.belowText.setTextColor(Color.DKGRAY);
			// An empty contacter shows a fixed placeholder instead of a blank line. A JSON null
			// comes back as the text "null", which is not empty, so it is shown as it is.
			if (TextUtils.isEmpty(conteacter)) {
				holder.belowText.setText("无");
			} else {
				holder.belowText.setText(mObject.optString("contacter"));
			}
			holder.icon.setImageResource(R.drawable.user);
		} else if (position == 4) {
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.GONE);
			holder.belowText.setVisibility(View.VISIBLE);
			holder.web_content.setVisibility(View.GONE);
			holder.topText.setText("联系电话");
			holder.topText.setTextColor(Color.rgb(0x00, 0xbe, 0xcc));
			holder.belowText.setTextColor(Color.DKGRAY);
			String phone = mObject.optString("phone");
			// Uses the same placeholder rule as the contact row: only an empty phone value is
			// replaced.
			if (TextUtils.isEmpty(phone)) {
				holder.belowText.setText("无");
			} else {
				holder.belowText.setText(phone);
			}
			holder.icon.setImageResource(R.drawable.phone);
		} else if (position == 5) {
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.GONE);
			// The last row hides the lower text and shows the web view instead, so the description
			// can render as HTML.
			holder.belowText.setVisibility(View.GONE);
			holder.web_content.setVisibility(View.VISIBLE);
			holder.topText.setText("活动介绍");
			String contextTxt = mObject.optString("description");
			// Loads the description with no base URL and no history URL, as UTF-8 HTML, each time
			// this row is bound.
			holder.web_content.loadDataWithBaseURL(null, contextTxt, "text/html", "utf-8",null);
			holder.icon.setImageResource(R.drawable.tick);
		}
		return convertView;
	}

	private class MyViewHolder {
		ImageView icon;
		TextView topText;
		TextView belowText;
		WebView web_content;
		TextView startTime,endTime;
	}
}
