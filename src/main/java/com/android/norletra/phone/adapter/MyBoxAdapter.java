/*
 * Lists box entries from a list of MyBoxEntity.Results. Each row shows its plane info's content
 * and creation date, and the count of new messages.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.norletra.phone.entity.MyBoxEntity;
import com.android.norletra.phone.hk.R;

import java.util.List;

public class MyBoxAdapter extends BaseAdapter{

	private List<MyBoxEntity.Results> listData;
	private Context context;
	private LayoutInflater inflater;


	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public MyBoxAdapter(Context c,List<MyBoxEntity.Results> listData) {
		this.context = c;
		inflater = LayoutInflater.from(this.context);
		this.listData = listData;
	}




	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder = null;
		// Each row reads its plane info, so getPlane_info must not return null for any listed
		// item.
		final MyBoxEntity.PlaneInfos planeInfos = listData.get(position).getPlane_info();
		final MyBoxEntity.Results results = listData.get(position);
		if (convertView == null) {
			myViewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.my_box_item, null);
			myViewHolder.description = (TextView) convertView.findViewById(R.id.box_description);
			myViewHolder.time = (TextView) convertView.findViewById(R.id.box_time);
			myViewHolder.new_reply = (TextView) convertView.findViewById(R.id.new_reply);
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}

		final String description = planeInfos.getContent();
		final String time = planeInfos.getCreate_time();
		final int new_reply = results.getNew_message_num();
		// An empty description empties the row's; an empty time skips setText.
		if (!TextUtils.isEmpty(description))
			myViewHolder.description.setText(description);
		else
			myViewHolder.description.setText("");
		if (!TextUtils.isEmpty(time))
			myViewHolder.time.setText(time.substring(0,10));

			// Despite its indentation, this runs for every row whatever the time check gives. It
			// appends "个新回复" to the number, so 3 gives "3个新回复".
			myViewHolder.new_reply.setText(new_reply+"个新回复");

		return convertView;
	}

	/**
	 * Holds the row's text views, stored in the view tag when the row is first inflated.
	 */
	class MyViewHolder {
		TextView description;
		TextView time;
		TextView new_reply;
	}

}
