/*
 * Binds a JSON array of news items to rows showing a cover, a title, an abstract and a category
 * button, and opens a detail screen when a row is tapped. On every bind the row gets a new click
 * listener that captures that position's object. Because of this, a recycled row opens the item it
 * currently shows. Only the first row also shows a date header, taken from its create_time.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.NewsDetailActivity;
import com.android.norletra.phone.hk.R;

import norletra.core.json.refer.AQuery;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewListAdapter extends BaseAdapter {

	private JSONArray array;
	private LayoutInflater inflater;
	private Context context;

	public NewListAdapter(Context context,JSONArray array) {
		this.context=context;
		this.array=array;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder = null;
		// Declared final so that the click listener below can read it after getView returns.
		final JSONObject object=array.optJSONObject(position);
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.new_list_item, null);
			viewHolder.rl = convertView.findViewById(R.id.rl);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.tilte = (TextView) convertView.findViewById(R.id.title);
			viewHolder.description = (TextView) convertView.findViewById(R.id.decraption);
			viewHolder.type = (Button) convertView.findViewById(R.id.type);
			viewHolder.dateFl = convertView.findViewById(R.id.date_fl);
			viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.date_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// Only the first item shows the date header
		if(position==0){
			viewHolder.dateFl.setVisibility(View.VISIBLE);
			// The header shows the first ten characters of the first item's create_time. Every
			// other position hides the header, so a recycled first row does not carry it down the
			// list.
			viewHolder.dateTxt.setText(object.optString("create_time").substring(0, 10));
		}else{
			viewHolder.dateFl.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind. Keeping the old one would open the news item that
		// the recycled row showed before.
		viewHolder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is read as text at tap time. It is passed in a bundle under the key
				// news_id, and the context starts NewsDetailActivity with it.
				String id=object.optString("id");
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("news_id", id);
				intent.putExtras(bundle);
				intent.setClass(context, NewsDetailActivity.class);
				context.startActivity(intent);
			}
		});
		
		String cover=object.optString("big_cover");
		// For a JSON null, optString returns the text "null". A blank or null cover starts no
		// load, and the recycled image is cleared.
		if(!"".equals(cover)&&!"null".equals(cover)){
			AQuery aq=new AQuery(viewHolder.image);
			aq.image(cover, false, false);
		}else{
			viewHolder.image.setImageDrawable(null);
		}
		
		viewHolder.tilte.setText(object.optString("name"));
		viewHolder.description.setText(object.optString("abstract"));
		// The category name is the label of a Button, not of a plain TextView.
		viewHolder.type.setText(object.optString("category_name"));
		return convertView;
	}

	class MyViewHolder {
		TextView tilte;
		TextView description;
		ImageView image;
		Button type;
		View rl;
		View dateFl;
		TextView dateTxt;
	}

}
