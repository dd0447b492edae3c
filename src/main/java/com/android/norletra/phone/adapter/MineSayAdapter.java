/*
 * Lists the user's saved entries as a timeline, with a connecting line under every row but the
 * last. Each row shows a PDF icon or a video screenshot depending on the entry type, plus the
 * content and the creation date. The share and write icons each open a CommonAlert choice list.
 * The picked index is then forwarded, with the row's entity, to the callback set through
 * setShareOperate or setEditOperate.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.hk.R;

import norletra.core.json.refer.AQuery;
import norletra.core.utils.CommonAlert;

import java.util.List;

/**
 * 
 * 功能 :我的囧言(我最亲的人，我的话)
 */
public class MineSayAdapter extends ArrayAdapter<MineSayEntity.MineSayResults> {
	private Context context;
	/**
	 * Row count used to find the last row. It is taken from the list at construction, so setCount
	 * must follow any change in list size, or the wrong row loses its line.
	 */
	private int count;
	private IMineSayShare iShare;
	private IMineSayEdit iEdit;

	public MineSayAdapter(Context context, List<MineSayEntity.MineSayResults> list) {
		super(context, 0, list);
		this.context = context;
		this.count = list.size();
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEditOperate(IMineSayEdit iEdit) {
		this.iEdit = iEdit;
	}

	public void setShareOperate(IMineSayShare iShare) {
		this.iShare = iShare;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MineSayEntity.MineSayResults entity = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mine_say_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.mine_say_video_layout);
			viewHolder.videoImg = (ImageView) convertView.findViewById(R.id.mine_say_video_img);
			viewHolder.shareImg = (ImageView) convertView.findViewById(R.id.mine_say_share_img);
			viewHolder.writeImg = (ImageView) convertView.findViewById(R.id.mine_say_write_img);
			viewHolder.pdfImg = (ImageView) convertView.findViewById(R.id.mine_say_pdf_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.mine_say_title_tv);
			viewHolder.time = (TextView) convertView.findViewById(R.id.mine_say_time_tv);
			viewHolder.connectLine = convertView.findViewById(R.id.mine_say_connect_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// New listeners are created on every bind, so a recycled row's icons act on its current
		// entity.
		viewHolder.shareImg.setOnClickListener(new IconClickListener(entity));
		viewHolder.writeImg.setOnClickListener(new IconClickListener(entity));
		// Type 1 shows only the PDF icon. Every other type shows the video layout and loads the
		// screenshot URL with both AQuery flags false, unlike the other adapters here.
		if (entity.getType() == 1) {
			viewHolder.videoLayout.setVisibility(View.GONE);
			viewHolder.pdfImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoLayout.setVisibility(View.VISIBLE);
			viewHolder.pdfImg.setVisibility(View.GONE);
			String screenShotURL = entity.getScreenshot();
			AQuery aQuery = new AQuery(viewHolder.videoImg);
			aQuery.image(screenShotURL,false, false);
		}
		viewHolder.title.setText(entity.getContent());
		// Shows the first 11 characters of create_time, so that string needs at least 11
		// characters or substring throws.
		viewHolder.time.setText(entity.getCreate_time().substring(0, 11));
		if (position == count - 1) {// 连接线是否显示
			viewHolder.connectLine.setVisibility(View.GONE);
		} else {
			viewHolder.connectLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * One listener class serves both icons and branches on the clicked view's id. A null callback
	 * still shows the alert but drops the choice.
	 */
	class IconClickListener implements View.OnClickListener {
		private MineSayEntity.MineSayResults result = null;

		public IconClickListener(MineSayEntity.MineSayResults result) {
			this.result = result;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.mine_say_share_img:
				CommonAlert.showAlert(context, null, null, context.getResources()
						.getStringArray(R.array.mine_say_send_share_item), null, false,
						new CommonAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (iShare != null) {
									iShare.doShare(whichButton, result);
								}
							}
						});
				break;
			case R.id.mine_say_write_img:
				CommonAlert.showAlert(context, null, null, context.getResources()
						.getStringArray(R.array.mine_say_send_write_item), null, false,
						new CommonAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (iEdit != null) {
									iEdit.doEdit(whichButton, result);
								}
							}
						});
				break;
			default:
				break;
			}
		}
	}

	public class ViewHolder {
		private RelativeLayout videoLayout;
		private ImageView videoImg;
		private ImageView shareImg;
		private ImageView writeImg;
		private ImageView pdfImg;
		private TextView title;
		private TextView time;
		private View connectLine;
	}

	/**
	 * The int passed is the index picked in the alert's list, not the row position.
	 */
	public interface IMineSayShare {
		public void doShare(int position, MineSayEntity.MineSayResults result);
	}

	public interface IMineSayEdit {
		public void doEdit(int position, MineSayEntity.MineSayResults result);
	}

}
