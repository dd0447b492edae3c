/*
 * Shows the content of each plane result as one line of tip text. Row views are reused through a
 * holder kept in the tag. getCount, getItem and getView all treat a null list as empty: getCount
 * gives 0, getItem gives null, and getView binds nothing.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.hk.R;

import norletra.core.log.Trace;

import java.util.List;

public class QuestionTipAdapter extends BaseAdapter {

	private Context context;
	private List<AirPlaneGetEntity.AirPlaneResults> listData;
	private LayoutInflater inflater;

	public QuestionTipAdapter(Context context,
			List<AirPlaneGetEntity.AirPlaneResults> listData) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listData = listData;
		// Logs the list once, at construction, including when it is null.
		Trace.e("listdata" + listData);

	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData == null ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AirPlaneGetEntity.AirPlaneResults planeInfos = null;
		if (listData != null) {
			planeInfos = listData.get(position);
		}
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.question_tip_item, null);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.tip_question);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// With no list there is no item, so the row is returned as inflated or recycled, with its
		// text unchanged.
		if (planeInfos != null) {
			String description = planeInfos.getContent();
			// An empty content value empties the row, which may have shown an earlier tip.
			if (!TextUtils.isEmpty(description)) {
				viewHolder.description.setText(description);
			} else {
				viewHolder.description.setText("");
			}
		}
		return convertView;
	}

	class MyViewHolder {
		TextView description;
	}

}
