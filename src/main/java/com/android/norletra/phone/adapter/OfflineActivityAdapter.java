/*
 * Binds a JSON array of offline activities to rows. Each row shows an image, the subject, an HTML
 * description, a registered/limit count and an attended mark. Rows are recycled through a holder
 * in the view tag, and the image height is worked out again from the screen width on each bind. A
 * slot that is not a JSON object returns the inflated or recycled row without any change.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.text.Html;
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

public class OfflineActivityAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private JSONArray mData;
	/**
	 * Screen width, fetched again on each bind and used only for the image height.
	 */
	private int _width;

	public OfflineActivityAdapter(Context context, JSONArray data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		JSONObject object = mData.optJSONObject(position);
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.offline_activity_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.activity_img);
			holder.title = (TextView) convertView.findViewById(R.id.activity_title);
			holder.info = (TextView) convertView.findViewById(R.id.activity_info);
			holder.joinedNum = (TextView) convertView.findViewById(R.id.joined_num);
			holder.time = (TextView) convertView.findViewById(R.id.activity_time);
			holder.checkRl=convertView.findViewById(R.id.check_rl);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}

		// optJSONObject returns null for a slot that is missing or is not an object. Such a row
		// keeps whatever the recycled view last showed.
		if (object != null) {
			// Image height follows the golden ratio of the screen width
			_width=Tools.getWidth(context);
			RelativeLayout.LayoutParams ll=(RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			// For a 1080-pixel screen, (1080-28) * 0.618 = 650.136, which is cast down to 650.
			ll.height=(int) ((_width-28)*(0.618));
			holder.image.setLayoutParams(ll);
			final String imageUrl=object.optString("image");
			// A blank value, or the text "null" that optString gives for a JSON null, starts no
			// load and leaves the image view as it is.
			if(!"".equals(imageUrl)&&!"null".equals(imageUrl)){
				AQuery aq=new AQuery(holder.image);
				aq.image(imageUrl, true, true);
			}
			// Both parts are read as text, so 12 registered of a limit of 30 shows "12/30", and a
			// missing field shows as an empty string beside the slash.
			holder.joinedNum.setText(object.optString("registered")+"/"+object.optString("limit"));
			// optBoolean is false when attend is missing. The mark is then made INVISIBLE, which
			// keeps its space in the layout, rather than GONE.
			if(object.optBoolean("attend")){
				holder.checkRl.setVisibility(View.VISIBLE);
			}else{
				holder.checkRl.setVisibility(View.INVISIBLE);
			}
			holder.title.setText(object.optString("subject"));
			// The description is parsed as HTML, so its tags style the text instead of appearing
			// in it.
			holder.info.setText(Html.fromHtml(object.optString("description")));
		}
		return convertView;
	}

	private class MyViewHolder {
		ImageView image;
		TextView title;
		TextView info;
		TextView joinedNum;
		TextView time;
		View checkRl;
	}
}
