/*
 * Backs a list-style alert menu. The constructor merges an optional title, the menu items, and
 * optional exit and cancel entries into one list, and records a parallel row type for each.
 * getView then picks a layout per row type, reuses views through ViewHolder tags, and styles each
 * label from markup inside the string. It recognizes a leading "[r,g,b]" text colour and a
 * trailing "/white/" or "/orange/" background. The title row is shown but reports itself as
 * disabled.
 */
package norletra.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norletra.core.R;

import java.util.ArrayList;
import java.util.List;

class AlertAdapter extends BaseAdapter {
    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_CANCEL = 3;

    private List<String> items;
    private String detail;
    private Context context;
    /**
     * Parallel to items: types[i] is the row type of items.get(i); unset slots stay 0, which is
     * TYPE_BUTTON.
     */
    private int[] types;

    private boolean isTitle = false;

    public AlertAdapter(Context context, String title, String detail, String[] items, String exitText,
                        String cancelText) {

        this.detail = detail;
        if (items == null || items.length == 0) {
            this.items = new ArrayList<>();
        }
        else {
            this.items = stringsToList(items);
        }

        // Three spare slots cover title, exit and cancel. Example: title "T", items {"A","B"},
        // exit "E", cancel "C" gives items [T,A,B,E,C] and types [1,0,0,2,3].
        types = new int[this.items.size() + 3];
        this.context = context;

        if (title != null && !title.equals("")) {
            types[0] = TYPE_TITLE;
            isTitle = true;
            // Inserting at 0 shifts the plain items down one; their type slots stay at the 0
            // default, so they remain buttons.
            this.items.add(0, title);
        }

        if (exitText != null && !exitText.equals("")) {
            types[this.items.size()] = TYPE_EXIT;
            this.items.add(exitText);
        }

        if (cancelText != null && !cancelText.equals("")) {
            types[this.items.size()] = TYPE_CANCEL;
            this.items.add(cancelText);
        }


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps a title row from being clicked; every other row defers to the base adapter.
        return !(position == 0 && isTitle) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String textString = (String) getItem(position);
        ViewHolder holder;
        int type = types[position];

        // A recycled view is reused only when its cached type matches, since the title row uses a
        // different layout from the others.
        if (convertView == null || ((ViewHolder) convertView.getTag()).type != type) {

            holder = new ViewHolder();

            if (type == TYPE_CANCEL) {
                convertView = View.inflate(context, R.layout.common_alert_dialog_menu_list_layout, null);
            } else if (type == TYPE_BUTTON) {
                convertView = View.inflate(context, R.layout.common_alert_dialog_menu_list_layout, null);
            } else if (type == TYPE_TITLE)
                convertView = View.inflate(context, R.layout.common_alert_dialog_menu_list_layout_title, null);
            else if (type == TYPE_EXIT)
                convertView = View.inflate(context, R.layout.common_alert_dialog_menu_list_layout, null);

            // Only the title layout is looked up for detail_text, so titleDetail stays null for
            // every other row type.
            if (type == TYPE_TITLE) {
                holder.titleDetail = (TextView) convertView.findViewById(R.id.detail_text);
            }

            holder.text = (TextView) convertView.findViewById(R.id.popup_text);
            holder.type = type;
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        String text;
        if (holder.type == TYPE_TITLE) {
            holder.text.setText(textString);
            if (TextUtils.isEmpty(detail)) {
                holder.titleDetail.setVisibility(View.GONE);
            } else {
                holder.titleDetail.setVisibility(View.VISIBLE);
                holder.titleDetail.setText(detail);
            }
        } else if (textString.startsWith("[")) {
            // Item format "[r,g,b]text" sets a custom text color
            text = textString.substring(textString.indexOf("]") + 1);
            // Example "[255,0,0]Delete/orange/": red comes from "255", green from "0" and blue
            // from "0". The label becomes "Delete" with an orange background.
            int red = Integer.parseInt(textString.substring(textString.indexOf("[") + 1, textString.indexOf(",")));
            // The last comma inside the brackets ends the green part; the label may hold commas too.
            int green = Integer.parseInt(textString.substring(textString.indexOf(",") + 1, textString.lastIndexOf(",", textString.indexOf("]"))));
            int blue = Integer.parseInt(textString.substring(textString.lastIndexOf(",", textString.indexOf("]")) + 1, textString.indexOf("]")));

            // The suffix picks the background. The replace call strips every occurrence of the
            // marker from the label, not just the trailing one.
            if (textString.endsWith("/white/")) {
                text = text.replace("/white/", "");
                holder.text.setBackgroundResource(R.drawable.common_alert_button_white);
            } else if (textString.endsWith("/orange/")) {
                text = text.replace("/orange/", "");
                holder.text.setBackgroundResource(R.drawable.common_alert_button_orange);
            } else {
                holder.text.setBackgroundResource(R.drawable.common_alert_button_white);
            }

            holder.text.setText(text);
            holder.text.setTextColor(Color.rgb(red, green, blue));
        } else {
            text = textString;
            if (textString.endsWith("/white/")) {
                text = text.replace("/white/", "");
                holder.text.setBackgroundResource(R.drawable.common_alert_button_white);
            } else if (textString.endsWith("/orange/")) {
                text = text.replace("/orange/", "");
                holder.text.setBackgroundResource(R.drawable.common_alert_button_orange);
            } else {
                holder.text.setBackgroundResource(R.drawable.common_alert_button_white);
            }

            holder.text.setText(text);
            // Unstyled rows always use gray text.
            holder.text.setTextColor(Color.GRAY);
        }
        return convertView;
    }

    /**
     * Builds a growable list, because the constructor later adds the title, exit and cancel
     * entries to it.
     */
    List<String> stringsToList(String[] array) {
        List<String> list = new ArrayList<>();
        for (String str : array)
            list.add(str);
        return list;
    }

    /**
     * Cached on each row view via setTag. The type field lets getView decide whether the view can
     * be reused.
     */
    static class ViewHolder {
        TextView text;
        int type;
        TextView titleDetail;

    }
}
