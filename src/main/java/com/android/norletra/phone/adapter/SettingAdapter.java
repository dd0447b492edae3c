/*
 * Supplies a fixed six-row settings list, choosing each row's icon, title and right-hand widgets
 * by position alone. Rows 2, 3 and 4 draw an on/off image from stored user preferences read
 * through Preference.getUserInfo. Rows 0 and 5 show text in the storage view instead of an arrow
 * or switch. Views are recycled through a holder kept in the row's tag, so getView sets every
 * widget that differs between rows on each call.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;

public class SettingAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	public SettingAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The count is fixed at six, one for each branch in getView (positions 0 to 5), so adding
		// a row means changing both places.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// A null convertView means a new row: the layout is inflated once and its child views are
		// cached in a MyViewHolder set as the tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = inflater.inflate(
					R.layout.setting_fragment_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.setting_icon);
			holder.title = (TextView) convertView.findViewById(R.id.setting_title);
			holder.time = (TextView) convertView.findViewById(R.id.worn_time);
			holder.storage = (TextView) convertView.findViewById(R.id.storage);
			holder.button = (ImageView) convertView.findViewById(R.id.arrow_right);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		// A recycled row keeps whatever its last position set, so each branch sets the visibility
		// of button, time and storage explicitly; a branch that skipped one could show a stale
		// widget.
		if (position==0) {
			holder.icon.setBackgroundResource(R.drawable.setting_memory);
			holder.button.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.storage.setVisibility(View.VISIBLE);
			holder.title.setText("当前可用空间");
			// Joins the two Tools results as first + "G/" + second + "G"; for example, results 12
			// and 32 give "12G/32G".
			holder.storage.setText(Tools.readSDCard("GB")+"G/"+Tools.totalStorage()+"G");
		}else if (position==1) {
			holder.icon.setBackgroundResource(R.drawable.setting_delete);
			holder.button.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.storage.setVisibility(View.GONE);
			holder.button.setBackgroundResource(R.drawable.arrow_right);
			holder.title.setText("清空所有下载内容");
		}else if (position==2) {
			holder.icon.setBackgroundResource(R.drawable.setting_download);
			holder.title.setText("2G/3G是否下载");
			holder.button.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.storage.setVisibility(View.GONE);
			// A stored can_download of "0" or an empty string shows the off image. Any other
			// value, including null (the literal is the receiver of equals), shows on.
			if ("0".equals(Preference.getUserInfo(context, "can_download"))||"".equals(Preference.getUserInfo(context, "can_download"))) {
				holder.button.setBackgroundResource(R.drawable.off);
			}else {
				holder.button.setBackgroundResource(R.drawable.on);
			}
			
		}else if (position==3) {
			holder.button.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.storage.setVisibility(View.GONE);
			holder.icon.setBackgroundResource(R.drawable.setting_message);
			holder.title.setText("接收消息推送");
			// The mapping here is the reverse of row 2: a can_push of "0" or empty shows the on
			// image, and anything else shows off.
			if ("0".equals(Preference.getUserInfo(context, "can_push"))||"".equals(Preference.getUserInfo(context, "can_push"))) {
				holder.button.setBackgroundResource(R.drawable.on);
			}else {
				holder.button.setBackgroundResource(R.drawable.off);
			}
		}else if (position==4) {
			holder.button.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.storage.setVisibility(View.GONE);
			holder.button.setBackgroundResource(R.drawable.on);
			// Follows the same rule as row 2, for is_worn; this is also the only row that makes
			// the time view visible.
			if ("0".equals(Preference.getUserInfo(context, "is_worn"))||"".equals(Preference.getUserInfo(context, "is_worn"))) {
				holder.button.setBackgroundResource(R.drawable.off);
			}else {
				holder.button.setBackgroundResource(R.drawable.on);
			}
			holder.icon.setBackgroundResource(R.drawable.setting_clock);
			holder.title.setText("学习闹钟");
		}else if (position==5) {
			holder.icon.setBackgroundResource(R.drawable.release_icon);
			holder.button.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.storage.setVisibility(View.VISIBLE);
			holder.title.setText("当前版本");
			// Row 5 reuses the storage text view to show the version string from Tools.getVersion.
			holder.storage.setText(Tools.getVersion(context));
		}
		return convertView;
	}

	/**
	 * Holds the five child views found once per inflated row; the fields are package-private so
	 * getView reads them directly.
	 */
	class MyViewHolder {
		ImageView icon,button;
		TextView title,time,storage; 
	}
}
