/*
 * Shows search results grouped by day. A row whose first 11 characters of create_time differ from
 * the previous row's opens a group, with a header showing that day and its count from the map.
 * Rows within a group are numbered from 1. Each number comes from a shared counter the first time
 * its position is bound and is then cached per position.
 */
package com.android.norletra.phone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.hk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能 :我的囧言(我最亲的人，我的话)搜索
 */
@SuppressLint("UseSparseArrays")
public class MineSaySearchAdapter extends ArrayAdapter<MineSayEntity.MineSayResults> {
	private Context context;
	/**
	 * Keyed by the same 11-character day prefix. It must be set before rows are bound, since every
	 * header row reads from it.
	 */
	private Map<String, String> map = null;// 时间和条目数
	private Map<Integer, String> executeFlag = new HashMap<Integer, String>();
	/**
	 * Static, so every instance shares one counter. It counts correctly only when positions are
	 * first bound in ascending order; for example, days A, A, B at positions 0, 1, 2 get 1, 2, 1.
	 */
	private static int order = 1;// 条目号

	public MineSaySearchAdapter(Context context, List<MineSayEntity.MineSayResults> list) {
		super(context, 0, list);
		this.context = context;
	}

	/**
	 * 设置时间和条目数
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	/**
	 * Call this when the results change, so cached numbers from the old list are dropped and the
	 * counter restarts.
	 */
	public void clearFlagMap() {
		executeFlag.clear();
		order = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineSayEntity.MineSayResults entity = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mine_say_search_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.itemHeaderLayout = (LinearLayout) convertView.findViewById(R.id.search_item_header_layout);
			viewHolder.itemTime = (TextView) convertView.findViewById(R.id.search_item_time);
			viewHolder.itemCount = (TextView) convertView.findViewById(R.id.search_item_count);
			viewHolder.itemBodyIcon = (TextView) convertView.findViewById(R.id.search_item_body_icon);
			viewHolder.itemBodyContent = (TextView) convertView.findViewById(R.id.search_item_body_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			viewHolder.itemHeaderLayout.setVisibility(View.VISIBLE);
			viewHolder.itemTime.setText(entity.getCreate_time().substring(0, 11));
			viewHolder.itemCount.setText(map.get(entity.getCreate_time().substring(0, 11)) + "条");
			if (!executeFlag.containsKey(position)) {
				// the first row starts the count, as a new group does below
				order = 1;
				viewHolder.itemBodyIcon.setText("1");
				executeFlag.put(position, "1");
			} else {
				viewHolder.itemBodyIcon.setText(executeFlag.get(position));
			}
			viewHolder.itemBodyContent.setText(entity.getContent());

		} else {
			// Grouping compares only with the row directly above, so entries of the same day must
			// be adjacent in the list.
			String preTime = (getItem(position - 1)).getCreate_time().substring(0, 11);
			String curTime = entity.getCreate_time().substring(0, 11);

			if (curTime.equals(preTime)) {
				viewHolder.itemHeaderLayout.setVisibility(View.GONE);
				// A cached number is reused on rebind, so scrolling back does not bump the counter
				// again.
				if (!executeFlag.containsKey(position)) {
					order++;
					viewHolder.itemBodyIcon.setText(order + "");
					executeFlag.put(position, order + "");
				} else {
					viewHolder.itemBodyIcon.setText(executeFlag.get(position));
				}
				viewHolder.itemBodyContent.setText(entity.getContent());
			} else {
				viewHolder.itemHeaderLayout.setVisibility(View.VISIBLE);
				viewHolder.itemTime.setText(entity.getCreate_time().substring(0, 11));
				viewHolder.itemCount.setText(map.get(entity.getCreate_time().substring(0, 11)) + "条");

				if (!executeFlag.containsKey(position)) {
					order = 1;
					viewHolder.itemBodyIcon.setText(order + "");
					executeFlag.put(position, order + "");
				} else {
					viewHolder.itemBodyIcon.setText(executeFlag.get(position));
				}

				viewHolder.itemBodyContent.setText(entity.getContent());

			}

		}
		return convertView;
	}

	public class ViewHolder {
		private LinearLayout itemHeaderLayout;// 条目标题布局
		private TextView itemTime;// 标题时间
		private TextView itemCount;// 标题条数
		private TextView itemBodyIcon;// 条目模糊查询数字顺序
		private TextView itemBodyContent;// 条目模糊查询内容
	}

}
