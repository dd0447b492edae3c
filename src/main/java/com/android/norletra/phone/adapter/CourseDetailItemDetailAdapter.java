/*
 * Adapts a JSON array of section progress objects to list rows, reusing recycled row views.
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

/**
 * 课程详情: one row per section of the course, with its title and how far it was learned. A null
 * array shows no rows.
 */
public class CourseDetailItemDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final JSONArray array;

    public CourseDetailItemDetailAdapter(Context context, JSONArray array) {
        this.inflater = LayoutInflater.from(context);
        this.array = array;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so no row is built from it.
        return array == null ? 0 : array.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index out of range or an element that is not an object.
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.course_detail_item_, parent, false);
        }
        // Each element needs a nested section object for its title and an int ratio; an absent
        // section leaves the title empty, and an absent ratio shows 0%.
        JSONObject object = array.optJSONObject(position);
        // For example, position 0 with section title Intro and ratio 75 shows "1. Intro" and
        // "75%".
        JSONObject section = object.optJSONObject("section");
        ((TextView) convertView.findViewById(R.id.item_description))
                .setText((position + 1) + ". " + (section == null ? "" : section.optString("title")));
        ((TextView) convertView.findViewById(R.id.course_detail_time)).setText(object.optInt("ratio") + "%");
        return convertView;
    }
}
