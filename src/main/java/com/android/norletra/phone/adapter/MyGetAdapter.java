/*
 * Lists box results. Each row shows its result's plane-info content and creation time, plus the
 * result's count of new messages. Rows are recycled through a holder kept in the view tag.
 * getCount treats a null list as zero rows, while getItem and getView read the list at the
 * position directly.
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

import norletra.core.log.Trace;

import java.util.List;

public class MyGetAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MyBoxEntity.Results> listData;

	public MyGetAdapter(Context context, List<MyBoxEntity.Results> listData) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listData = listData;

	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyBoxEntity.PlaneInfos planeInfos = listData.get(position)
				.getPlane_info();
		MyBoxEntity.Results results = listData.get(position);
		// Logs the plane info through Trace.e every time any row is bound, not only when it is
		// first inflated.
		Trace.e(planeInfos.toString());
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.my_box_item, null);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.box_description);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.box_time);
			viewHolder.new_reply = (TextView) convertView
					.findViewById(R.id.new_reply);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		String description = planeInfos.getContent();
		String time = planeInfos.getCreate_time();
		int new_reply = results.getNew_message_num();

		// An empty description empties the row's; an empty time leaves the text as it was.
		if (!TextUtils.isEmpty(description)) {
			viewHolder.description.setText(description);
		} else {
			// Clearing the text matters because the recycled view may still show another result's
			// description.
			viewHolder.description.setText("");
		}
		if (!TextUtils.isEmpty(time)) {
			// Only the first ten characters of the creation time are shown.
			viewHolder.time.setText(time.substring(0, 10));
		}
		// The count is joined with a fixed suffix, so a result with no new messages still shows 0
		// followed by that suffix.
		viewHolder.new_reply.setText(new_reply + "个新回复");
		return convertView;
	}

	class MyViewHolder {
		TextView description;
		TextView time;
		TextView new_reply;
	}
}
