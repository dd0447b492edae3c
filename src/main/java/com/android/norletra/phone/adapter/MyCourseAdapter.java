/*
 * Turns a JSON array of learning entries into list rows. Each row reuses a recycled layout whose
 * child views are cached in a holder stored as the view's tag. getView reads each entry's type to
 * pick one of two layouts: a course layout with a cover, view count, credit and arrow, or a plan
 * layout that hides the cover and shows the task block. Both layouts then fill the same progress
 * ring, percentage text and expiry line from the entry's ratio. The array is kept by reference, so
 * its length at each getCount call sets the row count.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Tools;
import com.android.norletra.phone.view.RoundProgressBar;

import norletra.core.json.refer.AQuery;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseAdapter extends BaseAdapter {

	private JSONArray array;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Screen width, fetched again on every getView call and used only to size the cover height.
	 */
	private int _width;

	public MyCourseAdapter(JSONArray array, Context context) {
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
		// A new row is inflated only when no recycled view is offered. A reused view already
		// carries its holder as its tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.my_course_adapter_item,
					null);
			viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progress);
			viewHolder.watchNum = (TextView) convertView
					.findViewById(R.id.wathc_num);
			viewHolder.ratio = (TextView) convertView
					.findViewById(R.id.ratio_txt);
			viewHolder.evaluate = (TextView) convertView
					.findViewById(R.id.evaluate);
			viewHolder.courseImg = (ImageView) convertView
					.findViewById(R.id.course_img);
			viewHolder.arrow =  convertView.findViewById(R.id.arrow_ll);
			viewHolder.taskRl =  convertView.findViewById(R.id.task_rl);
			viewHolder.title = (TextView) convertView.findViewById(R.id.course_title);
			viewHolder.expiredDays = (TextView) convertView.findViewById(R.id.expired_days);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// Cover height follows the golden ratio of half the screen width
		_width=Tools.getWidth(context);
		RelativeLayout.LayoutParams ll=(RelativeLayout.LayoutParams) viewHolder.courseImg.getLayoutParams();
		// The integer division happens before the scale. For a 1080-pixel screen, (1080-40)/2 =
		// 520, and 520 * 0.618 = 321.36, which is cast down to 321. A 1081-pixel screen also gives
		// 520.
		ll.height=(int) (((_width-40)/2)*(0.618));
		viewHolder.courseImg.setLayoutParams(ll);
		String type = object.optString("type");
		// optInt yields 0 when ratio is missing or not numeric, and that sends the row to the
		// not-studied label below.
		int ratioNum = object.optInt("ratio");

		// Both branches set the visibility of the arrow, the task block and the cover, because a
		// recycled row may last have been laid out for the other type. An entry of any other type
		// leaves those views as the recycled row had them.
		if ("course".equals(type)) {
			viewHolder.arrow.setVisibility(View.VISIBLE);
			viewHolder.taskRl.setVisibility(View.GONE);
			viewHolder.courseImg.setVisibility(View.VISIBLE);
			JSONObject course = object.optJSONObject("course");
			final String url=course.optString("big_cover");
			// For a JSON null, optString returns the text "null". A blank or null cover starts no
			// load, and the image view shows none.
			if(!"".equals(url)&&!"null".equals(url)){
				AQuery aq=new AQuery(viewHolder.courseImg);
				aq.image(url, false, false);
			}else{
				viewHolder.courseImg.setImageDrawable(null);
			}
			// Each count is joined with an empty string so that setText receives text. A bare int
			// would be read as a string resource id.
			viewHolder.watchNum.setText(course.optInt("click_num") + "");
			viewHolder.evaluate.setText(course.optInt("credit") + "");
			viewHolder.title.setText(course.optString("name"));
		} else if ("plan".equals(type)) {
			viewHolder.taskRl.setVisibility(View.VISIBLE);
			AQuery aq=new AQuery(viewHolder.courseImg);
			aq.image("", true, false);
			viewHolder.courseImg.setVisibility(View.GONE);
			viewHolder.arrow.setVisibility(View.INVISIBLE);
			JSONObject plan = object.optJSONObject("plan");
			viewHolder.title.setText(plan.optString("title"));
		}

		// The text and the ring get the same raw ratio, so a value of 45 shows "45%" and sets
		// progress to 45.
		viewHolder.ratio.setText(ratioNum + "%");
		viewHolder.progressBar.setProgress(ratioNum);
		if(ratioNum==0){
			viewHolder.expiredDays.setText("未学习课程");
		}else{
			String time=object.optString("expired_time");
			// An empty value, or the text "null", clears the line so that a recycled row keeps no
			// old date. Otherwise the first ten characters of expired_time follow a fixed prefix.
			if(TextUtils.isEmpty(time)||"null".equals(time)){
				viewHolder.expiredDays.setText("");
			}else{
				viewHolder.expiredDays.setText("过期日期："+object.optString("expired_time").substring(0,10));
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so that rebinding a recycled row skips the view lookups.
	 */
	class MyViewHolder {
		RoundProgressBar progressBar;
		TextView ratio;
		TextView watchNum;
		TextView evaluate;
		ImageView courseImg;
		View arrow;
		View taskRl;
		TextView title;
		TextView expiredDays;
	}

}
