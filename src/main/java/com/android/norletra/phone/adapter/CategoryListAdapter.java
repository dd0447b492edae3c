/*
 * Lists the entries of a JSONArray, showing each entry's "name" field in a reused row view. Both
 * getItem and getView read entries with optJSONObject.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray array;

	public CategoryListAdapter(JSONArray array, Context context) {
		inflater = LayoutInflater.from(context);
		this.array=array;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null when the entry at this index is not a JSON object.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject object = array.optJSONObject(position);
		MyViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.category_list_item, null);
			viewHolder.category = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		// A null entry leaves the row's text as it was.
		if (object != null) {
			// optString gives an empty string when "name" is missing.
			viewHolder.category.setText(object.optString("name"));
		}

		return convertView;
	}

	class MyViewHolder {
		TextView category;
	}
}
