/*
 * Lists reply results with ArrayAdapter, which holds the list and supplies the count and items.
 * Only getView is overridden. It shows each reply's account name, creation time and content in a
 * row recycled through a holder in the view tag.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.norletra.phone.entity.AirPlaneGetReplyEntity;
import com.android.norletra.phone.hk.R;

import java.util.List;

public class ObtainPlaneAdapter extends
		ArrayAdapter<AirPlaneGetReplyEntity.ReplyResults> {

	private Context context;

	public ObtainPlaneAdapter(Context context,
			List<AirPlaneGetReplyEntity.ReplyResults> list) {
		// The resource id is 0 because the overridden getView inflates its own layout, so the
		// ArrayAdapter default row is never used.
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AirPlaneGetReplyEntity.ReplyResults rslt = getItem(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.airplane_obtain_item,
					null);
			holder = new ViewHolder();
			holder.replyAccountName = (TextView) convertView
					.findViewById(R.id.airplane_reply_accountname);
			holder.replyCreateTime = (TextView) convertView
					.findViewById(R.id.airplane_reply_createtime);
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.airplane_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.replyAccountName.setText(rslt.getUser_info().getAccount_name());
		// Keeps the first eleven characters of the creation time, one more than the ten that the
		// other adapters here keep.
		holder.replyCreateTime.setText(rslt.getCreate_time().substring(0, 11));
		holder.replyContent.setText(rslt.getContent());
		return convertView;
	}

	/**
	 * Its fields are private, but getView can still reach them because ViewHolder is nested inside
	 * the adapter.
	 */
	public class ViewHolder {
		private TextView replyAccountName;
		private TextView replyCreateTime;
		private TextView replyContent;
	}
}
