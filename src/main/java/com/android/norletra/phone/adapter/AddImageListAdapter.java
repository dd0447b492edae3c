/*
 * Backs a grid of picked bitmaps followed by one extra "add" cell, so the count is always one more
 * than the list size. Cells for bitmaps show the image and a delete button. The delete button
 * posts SendQuestionActivity.DELET_IMAGE to the handler with the cell's position under "position".
 * The trailing cell shows the pic_add drawable and hides the delete button.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.android.norletra.phone.SendQuestionActivity;
import com.android.norletra.phone.hk.R;

import java.util.ArrayList;

public class AddImageListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Bitmap> datas;
	private Handler handler;
	private Context context;

	public AddImageListAdapter(Context context, ArrayList<Bitmap> datas, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// For example, two bitmaps give three cells: positions 0 and 1 are images and position 2
		// is the add cell.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.add_image_list_item, null);
			viewHolder.hadAddImg = (ImageView) convertView.findViewById(R.id.add_img);
			viewHolder.deletBtn = (Button) convertView.findViewById(R.id.delet_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		// The position is tested against the live list size on each bind, so a recycled view can
		// turn from an image cell into the add cell and back.
		if (position < datas.size()) {
			viewHolder.deletBtn.setVisibility(View.VISIBLE);
			viewHolder.hadAddImg.setImageBitmap(datas.get(position));
			viewHolder.deletBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage(SendQuestionActivity.DELET_IMAGE);
					// The position is stored in the message's data bundle, not in arg1, so the
					// receiver must read it with the "position" key.
					msg.getData().putInt("position", position);
					msg.sendToTarget();
				}
			});
		} else if (position == datas.size()) {
			// INVISIBLE keeps the button's space, so the add cell lines up with the image cells.
			viewHolder.deletBtn.setVisibility(View.INVISIBLE);
			viewHolder.hadAddImg.setImageResource(R.drawable.pic_add);
		}

		return convertView;
	}

	private class MyViewHolder {
		ImageView hadAddImg;
		Button deletBtn;
	}
}
