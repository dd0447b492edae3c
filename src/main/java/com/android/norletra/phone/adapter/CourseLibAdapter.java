/*
 * Binds an array of course JSON objects to cells showing a cover, click count, credit, name,
 * viewing period and a purchased mark. Rows are recycled through convertView, with MyViewHolder
 * kept as the view tag so findViewById runs only when a cell is first inflated.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Tools;

import norletra.core.json.refer.AQuery;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseLibAdapter extends BaseAdapter {
	private JSONArray array;

	private LayoutInflater inflater;

	private Context context;
	/**
	 * Refreshed from Tools.getWidth on every bind and used only for the cover height.
	 */
	private int _width;

	public CourseLibAdapter(JSONArray array, Context context) {
		this.array = array;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject object = array.optJSONObject(position);

		MyViewHolder viewHolder = null;
		// Every field below is set again on each bind, because a recycled cell still shows the
		// previous course's values.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.course_lib_adapter, null);
			viewHolder.watchNum = (TextView) convertView
					.findViewById(R.id.wathc_num);
			viewHolder.evaluate = (TextView) convertView
					.findViewById(R.id.evaluate);
			viewHolder.courseImg = (ImageView) convertView
					.findViewById(R.id.course_img);
			viewHolder.arrow = convertView.findViewById(R.id.arrow_ll);
			viewHolder.checkRl = convertView.findViewById(R.id.check_rl);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.course_title);
			viewHolder.expiredDays = (TextView) convertView
					.findViewById(R.id.expired_days);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		_width = Tools.getWidth(context);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.courseImg.getLayoutParams();
		// Integer halving comes first, then the scale: a width of 1080 gives (1040 / 2) * 0.618 =
		// 321.36, cast to 321; a width of 1081 also gives 321.
		lp.height = (int) ((_width - 40) / 2 * 0.618);
		viewHolder.courseImg.setLayoutParams(lp);

		String url = object.optString("big_cover");
		// Skips a missing cover ("") and a JSON null, which optString returns as the text "null";
		// the cell then shows no picture of a course it showed before.
		if (!"".equals(url) && !"null".equals(url)) {
			AQuery aQuery = new AQuery(viewHolder.courseImg);

			aQuery.image(url, true, false);
		} else {
			viewHolder.courseImg.setImageDrawable(null);
		}
		// Set on each bind even though nothing here hides it.
		viewHolder.arrow.setVisibility(View.VISIBLE);

		// optInt turns a missing or non-numeric value into 0, so the cell then shows "0".
		viewHolder.watchNum.setText(object.optInt("click_num") + "");
		viewHolder.evaluate.setText(object.optInt("credit") + "");
		viewHolder.title.setText(object.optString("name"));
		// A missing or non-numeric value also reads as 0 and shows "无限制"; otherwise the raw text
		// is shown, e.g. 30 becomes "观看有效期：30天".
		if (object.optInt("purchase_expired_days") == 0) {
			viewHolder.expiredDays.setText("无限制");
		} else {
			viewHolder.expiredDays.setText("观看有效期："
					+ object.optString("purchase_expired_days") + "天");
		}

		// Only 1 shows the purchased mark; any other value, including a missing key, removes it
		// from the layout with GONE.
		int buyStatus = object.optInt("buy_status");
		if (1==buyStatus) {
			viewHolder.checkRl.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkRl.setVisibility(View.GONE);
		}
		return convertView;
	}

	class MyViewHolder {
		/**
		 * 观看次数
		 */
		TextView watchNum;
		/**
		 * 积分
		 */
		TextView evaluate;
		/**
		 * 课程封面
		 */
		ImageView courseImg;
		/**
		 * 指示箭头
		 */
		View arrow;
		/**
		 * 已购标志
		 */
		View checkRl;
		/**
		 * 课程标题
		 */
		TextView title;
		/**
		 * 观看有效期
		 */
		TextView expiredDays;
	}

}
