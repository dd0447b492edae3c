/*
 * Shows a fixed four-row profile list: account name at position 0, location at 1, a password row
 * at 2 and phone at 3. Row values are read from Preference.getUserInfo by key each time a row is
 * bound, except that a location passed to setLocation takes over row 1. Rows 2 and 3 show a right
 * arrow, while rows 0 and 1 hide it but keep its space. getItem returns null for every row, so
 * callers work from the position alone.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;

public class UserInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Empty means no location has been set; row 1 then falls back to the stored province and city.
     */
    private String location = "";

    public UserInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Joined as province, then city; even two empty strings give a non-empty separator string,
     * which row 1 then shows instead of the stored values.
     */
    public void setLocation(String city, String province) {
        location = province + "，" + city;
    }

    @Override
    public int getCount() {
        // Fixed row count; getView binds only positions 0 to 3.
        return 4;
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
        MyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.user_info_item, null);

            viewHolder.textHead = (TextView) convertView
                    .findViewById(R.id.text_head);
            viewHolder.textContent = (TextView) convertView
                    .findViewById(R.id.text_content);
            viewHolder.arrow_right = (ImageView) convertView
                    .findViewById(R.id.arrow_right);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // Branches are keyed by position rather than order; position 3 is tested before 1 and 2,
        // which changes nothing because each position matches only one branch.
        if (position == 0) {
            viewHolder.textHead.setText(R.string.edit_user_info_name);
            viewHolder.arrow_right.setVisibility(View.INVISIBLE);
            // A stored value equal to the literal text "null" is treated as no name and shown as
            // empty.
            if (!("null").equals(Preference.getUserInfo(context, "account_name"))) {
                viewHolder.textContent.setText(Preference.getUserInfo(context, "account_name"));
            } else {
                viewHolder.textContent.setText("");
            }

        } else if (position == 3) {
            viewHolder.arrow_right.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(R.string.edit_user_info_phone);
            String phone = Preference.getUserInfo(context, "phone");
            viewHolder.textContent.setText(phone);
        } else if (position == 1) {
            viewHolder.arrow_right.setVisibility(View.INVISIBLE);
            if (!("").equals(location)) {
                viewHolder.textHead.setText(R.string.edit_user_info_location);
                viewHolder.textContent.setText(location);
            } else {
                viewHolder.textHead.setText(R.string.edit_user_info_location);
                // The fallback starts from a fixed prefix, then adds the province, then the city;
                // the city is added only when a province exists, and a "null" or empty value
                // counts as missing at each step.
                if (("null").equals(Preference.getUserInfo(context, "province"))
                        || TextUtils.isEmpty(Preference.getUserInfo(context, "province"))) {

                    viewHolder.textContent.setText("中国");
                } else {
                    viewHolder.textContent.setText("中国" + "，"
                            + Preference.getUserInfo(context, "province"));
                    if (("null").equals(Preference.getUserInfo(context, "city"))
                            || TextUtils.isEmpty(Preference.getUserInfo(context, "city"))) {

                    } else {
                        viewHolder.textContent.setText("中国" + "，"
                                + Preference.getUserInfo(context, "province") + "，"
                                + Preference.getUserInfo(context, "city"));
                    }
                }
            }

        } else if (position == 2) {
            viewHolder.arrow_right.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(R.string.edit_user_info_change_pwd);

            // Row 2 never shows a stored value; its content text is cleared and its input type set
            // to a password variation.
            viewHolder.textContent.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            viewHolder.textContent.setText("");
        }

        return convertView;
    }

    class MyViewHolder {
        TextView textHead;
        TextView textContent;
        ImageView arrow_right;
    }

}
