/*
 * Feeds the side menu list. Each row comes from the string array actions_links, parsed as a Uri
 * whose scheme picks the row type: "category" rows use the account layout, and every other row
 * uses the info layout. A parallel drawable array gives each row's icon by position. Row 1 shows
 * the course count held in num, which setNum replaces. Tapping a row's image sends the handler a
 * ManagerActivity message chosen by position, and position 0 also opens EditInfoActivity. The
 * category row shows the stored avatar and nick name, falling back to "account_name".
 */
package com.android.norletra.phone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.EditInfoActivity;
import com.android.norletra.phone.ManagerActivity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;

import norletra.core.json.refer.AQuery;
import norletra.core.log.Trace;

/**
 * 左侧滑bar中的adapter
 */
public class ActionsAdapter extends BaseAdapter {
	/**
	 * Values returned by getItemViewType; VIEW_TYPES_COUNT tells the list how many kinds of row to
	 * recycle separately.
	 */
	private static final int VIEW_TYPE_CATEGORY = 0;
	private static final int VIEW_TYPE_SETTINGS = 1;
	private static final int VIEW_TYPE_SITES = 2;
	private static final int VIEW_TYPES_COUNT = 3;

	private LayoutInflater mInflater;

	private String[] mUrls;
	/**
	 * Indexed by the same position as mUrls, so any non-category row needs an icon entry at its
	 * position.
	 */
	private int[] mIcons;
	private Context context;
	private Handler handler;
	private int num;// 课程表中的课程数目

	public ActionsAdapter(Context context, Handler handler, int num) {// 构造方法
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		this.num = num;
		Resources res = context.getResources();
		mUrls = res.getStringArray(R.array.actions_links);// 获取资源中的字符串数组

		TypedArray iconsArray = res.obtainTypedArray(R.array.actions_icons);// 获取资源中的drawable数组
		int count = iconsArray.length();
		mIcons = new int[count];
		for (int i = 0; i < count; i++) {
			// Entries that are not resources give 0.
			mIcons[i] = iconsArray.getResourceId(i, 0);
		}
		// Releases the TypedArray, which is why the ids are copied into mIcons first.
		iconsArray.recycle();

	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public int getCount() {
		return mUrls.length;
	}

	@Override
	public Uri getItem(int position) {
		return Uri.parse(mUrls[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Since getViewTypeCount declares the types, a recycled convertView always has the same
		// layout as this type.
		final int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == VIEW_TYPE_CATEGORY) {
				convertView = mInflater.inflate(R.layout.slide_menu_account_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.slide_menu_info_item, parent, false);
			}
			holder.courseNum = (TextView) convertView.findViewById(R.id.course_num);
			holder.text = (TextView) convertView.findViewById(android.R.id.text1);
			holder.imgInfo = (ImageView) convertView.findViewById(R.id.image_info);
			holder.courseNumBg = convertView.findViewById(R.id.course_num_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type != VIEW_TYPE_CATEGORY) {
			// 在左侧滑动栏中显示课程表的数目
			if (position == 1) {
				holder.courseNumBg.setVisibility(View.VISIBLE);
				holder.courseNum.setVisibility(View.VISIBLE);
				Trace.e("num 课程数目：" + num);
				// Concatenation turns the count into text, e.g. 3 becomes "3".
				holder.courseNum.setText(num + "");
			} else {
				holder.courseNumBg.setVisibility(View.GONE);
				holder.courseNum.setVisibility(View.GONE);
			}
		}
		// A fresh listener is set on each bind so it captures this row's position rather than the
		// position of the row the view was recycled from.
		holder.imgInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					// The handler is notified before EditInfoActivity is started.
					handler.sendEmptyMessage(ManagerActivity.TO_SETTING);
					Intent intent = new Intent();
					intent.setClass(context, EditInfoActivity.class);
					context.startActivity(intent);
				} else if (position == 1) {
					handler.sendEmptyMessage(ManagerActivity.TO_TASK);
				} else if (position == 2) {
					handler.sendEmptyMessage(ManagerActivity.TO_COURSE_LIB);
				} else if (position == 3) {
					handler.sendEmptyMessage(ManagerActivity.TO_RECORD);
				} else if (position == 4) {
					handler.sendEmptyMessage(ManagerActivity.TO_OFFLINE);
				} else if (position == 5) {
					handler.sendEmptyMessage(ManagerActivity.TO_NEWS);
				}
			}
		});

		if (type != VIEW_TYPE_CATEGORY) {
			holder.imgInfo.setImageResource(mIcons[position]);
		} else {
			AQuery aQuery = new AQuery(holder.imgInfo);
			// Reloads the stored avatar URL on each bind of the category row.
			aQuery.image(Preference.getUserInfo(context, "icon"), false, false);
			String nickName = Preference.getUserInfo(context, "nick_name");
			if (!"".equals(nickName) && !"null".equals(nickName)) {
				holder.text.setText(nickName);
			} else {
				holder.text.setText(Preference.getUserInfo(context, "account_name"));
			}
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		Uri uri = Uri.parse(mUrls[position]);
		String scheme = uri.getScheme();
		return "category".equals(scheme) ? VIEW_TYPE_CATEGORY : "settings".equals(scheme) ? VIEW_TYPE_SETTINGS : VIEW_TYPE_SITES;
	}

	@Override
	public boolean isEnabled(int position) {
		// Category rows report as disabled, so the list does not treat them as selectable items.
		return getItemViewType(position) != VIEW_TYPE_CATEGORY;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES_COUNT;
	}

	private class ViewHolder {
		ImageView imgInfo;
		TextView text;
		TextView courseNum;
		View courseNumBg;
	}
}
