/*
 * Adapts a JSON array of timeline records into rows for a sticky-header list with fast-scroll
 * sections. The constructor scans every record once to build the ordered list of distinct month
 * keys. getSectionForPosition, getPositionForSection and getHeaderId each recompute a record's key
 * from its "time" the same way, then either look it up in that list or hash it. getView binds the
 * icon, title and credit line by record type, and attaches a click handler that, for some types,
 * opens a detail activity with values copied from the record.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.norletra.phone.CourseDetailActivity;
import com.android.norletra.phone.TestResultActivity;
import com.android.norletra.phone.headerlist.StickyListHeadersAdapter;
import com.android.norletra.phone.hk.R;

import norletra.core.json.refer.AQuery;
import norletra.core.log.Trace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for a timeline of JSON records. Each row also belongs to a sticky header and a
 * fast-scroll section, both keyed on the two-character month in the record's "time".
 * Every record must be a JSON object whose "time" has at least ten characters, or the substring
 * calls throw.
 */
public class TimeLineAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    /**
     * Backing data, read by position; list positions, section lookups and header ids all index
     * directly into this one array.
     */
    private JSONArray records;
    private LayoutInflater inflater;
    private Context context;
    private Handler handler;
    /**
     * Distinct month keys in order of first appearance; a key's index in this list is its section
     * number.
     */
    private ArrayList<String> sections;

    public TimeLineAdapter(Context context, JSONArray records, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.records = records;
        this.handler = handler;
        this.context = context;
        sections = new ArrayList<String>();

        // Example: records whose keys are "03", "03", "02", "03" give sections ["03", "02"]; a key
        // seen again later is not added, so a month split across the list still maps to one
        // section.
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            // Characters at indices 5 to 9 of "time" are kept, and the first two of those (indices
            // 5 and 6) form the key.
            String date = record.optString("time").substring(5, 10);
            String tempDate = date.substring(0, 2);
            if (!sections.contains(tempDate)) {
                sections.add(tempDate);
            }
        }

    }

    @Override
    public int getCount() {
        return records.length();
    }

    @Override
    public Object getItem(int position) {
        return records.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The record is fetched for this position on every bind, since a recycled row may have
        // shown another record before.
        final JSONObject object = records.optJSONObject(position);
        MyViewHolder viewHolder;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.time_line_adapter, null);
            viewHolder.timeLineDate = (TextView) convertView
                    .findViewById(R.id.time_line_date);

            viewHolder.date = (TextView) convertView
                    .findViewById(R.id.date);

            viewHolder.timeLineIcon = (ImageView) convertView
                    .findViewById(R.id.time_line_icon);

            viewHolder.coursePic = (ImageView) convertView
                    .findViewById(R.id.course_pics);

            viewHolder.itemTitle = (TextView) convertView
                    .findViewById(R.id.item_title);

            viewHolder.credit = (TextView) convertView
                    .findViewById(R.id.credit);

            viewHolder.rl1 = convertView.findViewById(R.id.rl1);
            viewHolder.right_rl = convertView.findViewById(R.id.right_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        // Each known type sets the visibility of the credit line and picture area itself, because
        // a reused row may carry another type's settings; a type outside these four changes none
        // of these views.
        final String type = object.optString("type");
        if ("course".equals(type)) {
            viewHolder.credit.setVisibility(View.VISIBLE);
            viewHolder.rl1.setVisibility(View.VISIBLE);
            String coursePic = object.optString("big_cover");
            AQuery aquery = new AQuery(viewHolder.coursePic);
            aquery.image(coursePic, true, true);
            // Status 4 picks one title prefix and every other status picks the other; the same
            // status test decides below whether a click opens anything.
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText("过期" + "课程：" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText("完成" + "课程：" + object.optString("name"));
            }
            viewHolder.credit.setText("学分：" + object.optInt("credit"));
            viewHolder.timeLineIcon.setBackgroundResource(R.drawable.time_line_course);
        } else if ("exam".equals(type)) {
            viewHolder.credit.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText("过期" + "考试：" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText("完成" + "考试：" + object.optString("name"));
            }
            viewHolder.timeLineIcon.setBackgroundResource(R.drawable.time_line_test);
        } else if ("plan".equals(type)) {
            viewHolder.credit.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText("过期" + "任务：" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText("完成" + "任务：" + object.optString("name"));
            }
            viewHolder.timeLineIcon.setBackgroundResource(R.drawable.time_line_research);
        } else if ("quiz".equals(type)) {
            viewHolder.credit.setVisibility(View.VISIBLE);
            viewHolder.rl1.setVisibility(View.GONE);
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText("过期" + "作业：" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText("完成" + "作业：" + object.optString("name"));
            }
            viewHolder.timeLineIcon.setBackgroundResource(R.drawable.time_line_test);
            // For quizzes the credit line shows the record's "score" rather than its "credit".
            viewHolder.credit.setText("成绩" + object.optInt("score"));
        }
        // The listener is replaced on every bind and closes over this position's record, so a tap
        // on a recycled row acts on the record it currently shows.
        viewHolder.right_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String type = object.optString("type");
                Trace.i("点击item的信息："+object);
                if ("course".equals(type)) {
                    int status = object.optInt("status");
                    if (4 != status) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, CourseDetailActivity.class);
                        String big_cover = object.optString("big_cover");
                        String description = object.optString("description");
                        String courseName = object.optString("name");
                        // The course id passed on is the record's "user_task" value, not its "id";
                        // "from_record" marks the launch as coming from this list.
                        bundle.putString("course_id", object.optString("user_task"));
                        bundle.putString("from_record", "true");
                        bundle.putString("big_cover", big_cover);
                        bundle.putString("description", description);
                        bundle.putString("course_name", courseName);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
                if ("exam".equals(type)) {
                    int status = object.optInt("status");
                    if (4 != status) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, TestResultActivity.class);
                        bundle.putString("exam_time", object.optString("time"));
                        bundle.putString("exam_score", "" + object.optString("score"));
                        bundle.putString("exam_id", "" + object.optString("id"));
                        bundle.putString("exam_result", "" + object.optString("exam_result"));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }

                if ("plan".equals(type)) {

                }
            }
        });

        // The row date shows the same five-character slice of "time" that the month key is cut
        // from.
        viewHolder.timeLineDate.setVisibility(View.VISIBLE);
        String daString = object.optString("time").substring(5, 10);
        viewHolder.timeLineDate.setText(daString);
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // An out-of-range section number is clamped to the first or last section before lookup.
        if (section >= sections.size()) {
            section = sections.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        String key = sections.get(section);
        int positionForSection = 0;
        // Linear scan that returns the first record whose month key matches; with records keyed
        // 03, 03, 02, 03, section 1 ("02") returns position 2. If no record matches, 0 is
        // returned.
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            String date = record.optString("time").substring(5, 10);
            String tempDate = date.substring(0, 2);
            if (key.equals(tempDate)) {
                positionForSection = i;
                break;
            }
        }
        return positionForSection;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The position is clamped into the record range, and the index of its month key in
        // sections is the section; in the example above, position 3 gives section 0.
        if (position >= records.length()) {
            position = records.length() - 1;
        } else if (position < 0) {
            position = 0;
        }

        JSONObject record = records.optJSONObject(position);
        String date = record.optString("time").substring(5, 10);
        String tempDate = date.substring(0, 2);
        return sections.indexOf(tempDate);
    }

    @Override
    public Object[] getSections() {
        // Copies the keys into a new String array in section order for the fast-scroll indexer.
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled like rows; only the button text changes, set to the record's
        // month key followed by the month suffix.
        final JSONObject object = records.optJSONObject(position);
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.learn_record_headview, parent, false);
            holder.head_img = (Button) convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String date = object.optString("time").substring(5, 10);
        String tempDate = date.substring(0, 2);

        holder.head_img.setText("" + tempDate + "月");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        JSONObject record = records.optJSONObject(position);
        String date = record.optString("time").substring(5, 10);
        String tempDate = date.substring(0, 2);
        // The month's hash serves as the id, one for each two-character month, so rows of a month
        // share one header.
        return tempDate.hashCode();
    }

    class HeaderViewHolder {
        Button head_img;
    }

    static class MyViewHolder {
        TextView timeLineDate;
        ImageView timeLineIcon;
        TextView date;
        ImageView coursePic;
        TextView itemTitle;
        TextView credit;
        View rl1;
        View right_rl;
    }

}
