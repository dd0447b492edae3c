/*
 * Supplies a banner with one image per FocusModule, each sized to the screen width. It repeats the
 * list endlessly by reporting a huge count and wrapping each position back into the list.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.norletra.phone.entity.FocusModule;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.net.ImageLoader;
import com.android.norletra.phone.util.Tools;

import norletra.core.json.refer.AQuery;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements View.OnTouchListener {
	/**
	 * Last list size seen by getCount; getView divides by it, so getCount must have run before any
	 * getView call.
	 */
	private int count;
	private Context _mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater _inflater;
	private ArrayList<FocusModule> _mImageIds;
	private int _width;
	public ImageAdapter(Context c, ArrayList<FocusModule> imageid) {
		_mContext = c;
		_mImageIds = imageid;
		_inflater = LayoutInflater.from(_mContext);
		mImageLoader = new ImageLoader(_mContext,R.drawable.course_detail_defaut);
	}

	/**
	 * Refreshes count as a side effect. getView reduces positions modulo count, so an empty list
	 * has no positions at all.
	 */
	public int getCount() {
		count = _mImageIds.size();
		return count == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return _mImageIds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.header_layout, null);
			holder.imag = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The width is re-read on every bind, and the height is kept at 0.618 of it; for example,
		// 1080 wide gives 1080*618/1000 = 667 after integer division.
		_width = Tools.getWidth(_mContext);
		android.widget.LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.imag.getLayoutParams();
		para.width = _width;
		para.height = _width*618/1000;
		holder.imag.setLayoutParams(para);
		// An empty or "null" picture string clears the image, so a recycled view does not keep the
		// previous banner. Any other value is loaded through AQuery.
		if( !"".equals(_mImageIds.get(position % count).android_pic)&&!"null".equals(_mImageIds.get(position % count).android_pic)){
			AQuery aQuery = new AQuery(holder.imag);
			aQuery.image(_mImageIds.get(position % count).android_pic, true,true);
		} else {
			holder.imag.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView imag;

	}

	/**
	 * Returns false, so the touch is not consumed and passes on to the view's normal handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}


}
