/*
 * Feeds an ExpandableListView a single group built from one JSON object. The group row summarises
 * either the object's "plan" (title, exam and course counts) or its "survey", and shows an urgency
 * colour and a ratio progress. The children list the plan's courses first and then its exams.
 * getChildrenCount and getChildView both re-read the plan's "courses" and "exams" arrays on every
 * call, so the child count and the child-to-array mapping agree only while that object stays
 * unchanged.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.view.RoundProgressBar;

import norletra.core.json.refer.AQuery;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * The whole response object; every row re-reads its "plan" or "survey" from here instead of
	 * from cached arrays.
	 */
	private JSONObject result;
	private Context context;
	private JSONArray course;
	private JSONArray exam;

	/**
	 * Keeps a reference to the passed object and parses nothing up front, so changes made to it
	 * show on the next redraw.
	 */
	public ExpandableListAdapter(Context context, JSONObject array) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		result = array;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns no child item; the row data is read inside getChildView instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder_children holder;
		// optJSONArray gives null when a key is absent, and the branches below handle that case
		// for each array.
		JSONArray examArray = result.optJSONObject("plan").optJSONArray("exams");
		JSONArray courseArray = result.optJSONObject("plan").optJSONArray("courses");
		JSONObject object;
		

		// Children are numbered courses first, then exams. With 3 courses and 2 exams, position 4
		// finds no course at index 4 and reads exams[4 - 3] = exams[1]. With no course array,
		// positions index exams directly.
		if(courseArray ==null){
			object = examArray.optJSONObject(childPosition);
		}else{
			if(courseArray.optJSONObject(childPosition) == null){
				object = examArray.optJSONObject(childPosition-courseArray.length());
			}else{
				object = courseArray.optJSONObject(childPosition);
			}
		}

		if (convertView == null) {
			holder = new ViewHolder_children();
			convertView = mInflater.inflate(R.layout.task_list_chlid, null);
			holder.childIcon = (ImageView) convertView.findViewById(R.id.child_icon);
			holder.video_cut = (ImageView) convertView.findViewById(R.id.video_cut);
			holder.childTitle = (TextView) convertView.findViewById(R.id.task_course_title);
			holder.descraption = (TextView) convertView.findViewById(R.id.decraption);
			holder.descraptionView = convertView.findViewById(R.id.decraption_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_children) convertView.getTag();
		}

		// The same course/exam test as above picks this branch, so the icon always matches the
		// data. Exam rows get the test bubble and hide the description and cover.
		if(courseArray ==null){
			holder.childIcon.setBackgroundResource(R.drawable.task_test_buble);
			holder.descraptionView.setVisibility(View.GONE);
			holder.video_cut.setVisibility(View.GONE);
		}else{
			if(courseArray.optJSONObject(childPosition) == null){
				holder.childIcon.setBackgroundResource(R.drawable.task_test_buble);
				holder.descraptionView.setVisibility(View.GONE);
				holder.video_cut.setVisibility(View.GONE);
			}else{
				// Course rows load their "big_cover" image through AQuery and show their
				// description. Visibility is set again here because a recycled view may come from
				// an exam row.
				holder.childIcon.setBackgroundResource(R.drawable.task_course_buble);
				holder.video_cut.setVisibility(View.VISIBLE);
				AQuery aQuery = new AQuery(holder.video_cut);
				String urlImg = object.optString("big_cover");
				aQuery.image(urlImg, true,true);
				holder.descraption.setText(object.optString("description"));
				holder.descraptionView.setVisibility(View.VISIBLE);
			}
		}
		holder.childTitle.setText(object.optString("name"));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 计划返回的对象中 有课程 和 考试两个 objectarray
		int childrenCount = 0;
		// No plan means no children, even when a survey fills the group row. Otherwise the count
		// is the sum of whichever arrays exist; for example, 3 courses and 2 exams give 5,
		// matching the index mapping in getChildView.
		if (result.optJSONObject("plan") == null) {
			childrenCount = 0;
		} else {
			if (result.optJSONObject("plan").optJSONArray("exams") == null) {
				if (result.optJSONObject("plan").optJSONArray("courses") == null) {
					childrenCount = 0;
				} else {
					childrenCount = result.optJSONObject("plan").optJSONArray(
							"courses").length();
				}
			} else {
				if (result.optJSONObject("plan").optJSONArray("courses") == null) {
					childrenCount = result.optJSONObject("plan").optJSONArray(
							"exams").length();
				} else {
					int courseCount = result.optJSONObject("plan")
							.optJSONArray("courses").length();
					int examCount = result.optJSONObject("plan").optJSONArray(
							"exams").length();
					childrenCount = courseCount + examCount;
				}

			}
		}

		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The single group is the whole response object, whatever position is asked for.
		return result;
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, so the group position passed to the other methods is
		// 0.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder_parent holder;
		JSONObject object = result;
		if (convertView == null) {
			holder = new ViewHolder_parent();
			convertView = mInflater.inflate(R.layout.task_list_parent, null);

			holder.roundProgressBar = (RoundProgressBar)convertView.findViewById(R.id.roundBar1);
			holder.taskDate = (TextView)convertView.findViewById(R.id.task_date);
			holder.colorLine = (TextView)convertView.findViewById(R.id.task_color_line);
			holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
			holder.wornIcon = (ImageView)convertView.findViewById(R.id.worn_icon);
			holder.progressTxt = (TextView) convertView.findViewById(R.id.task_progress_text);
			holder.courseCount = (TextView) convertView.findViewById(R.id.task_course_count);
			holder.examCount = (TextView) convertView.findViewById(R.id.task_test_count);
			holder.planTitle = (TextView) convertView.findViewById(R.id.task_course_title);
			holder.iconList = convertView.findViewById(R.id.icon_list);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_parent) convertView.getTag();
		}
		// The arrow is set on every bind, so a recycled view never keeps the arrow of its old
		// state.
		if(isExpanded){
			holder.arrow.setBackgroundResource(R.drawable.arrow_down);
		}else{
			holder.arrow.setBackgroundResource(R.drawable.arrow_right);
		}

		// A plan takes precedence over a survey; if the object has neither, the row is returned
		// without binding any data.
		if (object != null) {
			if (object.optJSONObject("plan") == null) {
				if (object.optJSONObject("survey") ==null) {

				}else{
					// Surveys have no course or exam counts, so the icon list is hidden here; the
					// plan branch shows it again on recycled views.
					holder.iconList.setVisibility(View.GONE);
					holder.planTitle.setText(object.optJSONObject("survey").optString("name"));
					holder.taskDate.setText(object.optString("expired_time"));

					// Urgency 3, 2 and 1 map to red, yellow and green for both the line and the
					// notice icon. Any other value leaves both as they were.
					if(3== object.optInt("urgency")){
						holder.colorLine.setBackgroundColor(Color.RED);
						holder.wornIcon.setBackgroundResource(R.drawable.notice_red);
					}else if(2== object.optInt("urgency")){
						holder.colorLine.setBackgroundColor(Color.YELLOW);
						holder.wornIcon.setBackgroundResource(R.drawable.notice_yellow);
					}else if(1 == object.optInt("urgency")){
						holder.colorLine.setBackgroundColor(Color.GREEN);
						holder.wornIcon.setBackgroundResource(R.drawable.notice_green);
					}

					// One "ratio" value drives both the ring and its label; for example, 40 gives
					// a 40 ring and the text "40%".
					holder.roundProgressBar.setProgress(object.optInt("ratio"));
					holder.progressTxt.setText(""+object.optInt("ratio")+"%");
				}
			} else {
				holder.iconList.setVisibility(View.VISIBLE);
				holder.planTitle.setText(object.optJSONObject("plan").optString("title"));
				holder.taskDate.setText(object.optString("expired_time"));

				// Counts are the array lengths, shown as 0 when an array is absent, so they equal
				// the split used by getChildrenCount.
				if (object.optJSONObject("plan").optJSONArray("exams") == null) {
					holder.examCount.setText("0");
				} else {

					int num = object.optJSONObject("plan").optJSONArray("exams").length();
					holder.examCount.setText(""+num);
				}

				if (object.optJSONObject("plan").optJSONArray("courses") == null) {
					holder.courseCount.setText("0");
				} else {
					int courseNum = object.optJSONObject("plan").optJSONArray("courses").length();
					holder.courseCount.setText(""+courseNum);
				}

				if(3 == object.optInt("urgency")){
					holder.colorLine.setBackgroundColor(Color.RED);
					holder.wornIcon.setBackgroundResource(R.drawable.notice_red);
				}else if(2 == object.optInt("urgency")){
					holder.colorLine.setBackgroundColor(Color.YELLOW);
					holder.wornIcon.setBackgroundResource(R.drawable.notice_yellow);
				}else if(1== object.optInt("urgency")){
					holder.colorLine.setBackgroundColor(Color.GREEN);
					holder.wornIcon.setBackgroundResource(R.drawable.notice_green);
				}

				holder.roundProgressBar.setProgress(object.optInt("ratio"));
				holder.progressTxt.setText(""+object.optInt("ratio")+"%");
			}

		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the group row's subviews, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder_parent {
		RoundProgressBar roundProgressBar;
		ImageView imag;
		TextView taskDate;
		TextView colorLine;
		ImageView arrow;
		ImageView wornIcon;
		TextView progressTxt;
		TextView courseCount;
		TextView examCount;
		TextView planTitle;
		View iconList;
	}

	/**
	 * The same caching for child rows, shared by course and exam rows.
	 */
	static class ViewHolder_children {
		ImageView childIcon;
		TextView planContent;
		TextView childTitle;
		TextView descraption;
		View descraptionView;
		ImageView video_cut;
	}

}
