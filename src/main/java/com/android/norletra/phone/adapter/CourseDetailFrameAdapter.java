/*
 * Fills a course's section list from a JSONArray: each row is either a homework entry (media_type
 * 5) or a section whose nested "section" object is a PDF (media_type 1) or a video. Row icons show
 * whether the entry has been played. The download button shows whether the entry is caching or
 * cached, found by matching a shortened id against the shared DownloadItem list. Tapping the
 * button either opens a dialog for an existing item or builds a new DownloadItem for
 * ServiceOffline; the service starts at once, or only after a confirmation dialog when
 * Tools.getAPNType returns 2. The Handler passed in receives CourseDetailActivity.GET_RATIO_ID
 * before a video download and a delayed UPDATE after a direct start.
 */
package com.android.norletra.phone.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.CourseDetailActivity;
import com.android.norletra.phone.entity.DownloadItem;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.service.ServiceOffline;
import com.android.norletra.phone.util.Tools;

import norletra.core.log.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailFrameAdapter extends BaseAdapter {
	/**
	 * One JSON object per row; getCount and getItem read it directly, so row positions are its
	 * indices.
	 */
	private JSONArray array;
	private LayoutInflater inflater;
	private int quziNum;
	private Handler handler;
	/**
	 * Maps a row position to its chapter label, filled once in the constructor; homework rows have
	 * no entry.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();
	/**
	 * After the constructor it holds the number of non-homework rows, e.g. 2 for rows [video,
	 * homework, pdf].
	 */
	private int index = 0;// 章编号
	private Context context;
	/**
	 * Download items searched by fvid on every bind and every click, so the list's current
	 * contents decide both a row's icon and its tap action.
	 */
	private ArrayList<DownloadItem> arrayList;

	/**
	 * One instance, loaded in the constructor and started on every row whose item is still
	 * caching.
	 */
	protected Animation animation;

	public CourseDetailFrameAdapter(Context context, JSONArray array,
			ArrayList<DownloadItem> arrayList, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.array = array;
		this.handler = handler;
		this.context = context;
		this.arrayList = arrayList;

		animation = AnimationUtils.loadAnimation(context, R.anim.rotate);

		// Numbering skips homework: for rows [video, homework, pdf] the map becomes {0: "Ch.1", 2:
		// "Ch.2"}.
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optInt("media_type") != 5) {
				index++;
				map.put(i, "Ch." + index);
			}
		}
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
		JSONObject object = array.optJSONObject(position);
		JSONObject section = object.optJSONObject("section");
		MyViewHolder viewHolder = new MyViewHolder();
		// A fresh row is inflated on every call and convertView is not reused, so no icon or
		// animation state from another position carries over.
		convertView = inflater
				.inflate(R.layout.course_detail_frame_list_item, null);
		viewHolder.headIndex = (TextView) convertView
				.findViewById(R.id.course_head);
		viewHolder.itemTitle = (TextView) convertView
				.findViewById(R.id.course_detail_title);
		viewHolder.courseIcon = (ImageView) convertView
				.findViewById(R.id.course_detail_icon);

		// 是否已经播放
		viewHolder.ifPlay = (ImageView) convertView
				.findViewById(R.id.if_played);
		// 下载按钮
		viewHolder.downloadBtn = (ImageView) convertView
				.findViewById(R.id.download_btn);
		convertView.setTag(viewHolder);

		// Any positive ratio marks the entry as played; a missing ratio reads as 0 and shows the
		// unplayed icon.
		if (object.optInt("ratio") > 0) {
			viewHolder.ifPlay
					.setBackgroundResource(R.drawable.course_detail_played);
		} else {
			viewHolder.ifPlay
					.setBackgroundResource(R.drawable.course_detail_unplay);
		}

		// The row type is read from the entry itself, while the PDF-or-video choice below reads
		// media_type from its nested section.
		if (object.optInt("media_type") == 5) {// 课堂作业
			viewHolder.headIndex.setText("作业");
			viewHolder.itemTitle.setText("课堂作业");
			viewHolder.downloadBtn.setVisibility(View.INVISIBLE);
			viewHolder.courseIcon
					.setBackgroundResource(R.drawable.course_detail_homework);
		} else {// 其他
			// 1.pdf，其他为视频
			final int type = section.optInt("media_type");
			// 章节序号
			final int chapterIndex = position + 1 - quziNum;
			final String url = section.optString("url");

			// Joins id and object_id and keeps at most 9 trailing characters via getId; this
			// shortened value is the key compared with DownloadItem.fvid here and stored by
			// getModel.
			final String fvid = getId(object.optString("id")
					+ object.optString("object_id"));
			final String ratioId = object.optString("id");
			final String title = section.optString("title");
			viewHolder.headIndex.setText(map.get(position));
			viewHolder.itemTitle.setText(section.optString("title"));

			if (type == 1) {// 讲义pdf
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
				viewHolder.courseIcon
						.setBackgroundResource(R.drawable.course_detail_phf);

				// Every item with a matching fvid is applied in list order, so a later match
				// overrides an earlier one; with no match, or any other status, the layout's
				// default button image stays.
				for (int i = 0; i < arrayList.size(); i++) {
					DownloadItem item = arrayList.get(i);

					if (fvid.equals(item.fvid)) {
						if ("缓存中...".equals(item.status)) {
							viewHolder.downloadBtn
									.setImageResource(R.drawable.course_detail_downloading);
							viewHolder.downloadBtn.startAnimation(animation);
						} else if ("缓存完成".equals(item.status)) {

							Trace.e("下载完成：：：" + item.status);
							viewHolder.downloadBtn
									.setImageResource(R.drawable.course_detail_delete);
							viewHolder.downloadBtn.clearAnimation();
						}
					}
				}

			} else {
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
				viewHolder.courseIcon
						.setBackgroundResource(R.drawable.course_detail_video);
				// Same matching as for a PDF; only the row icon differs.
				for (int i = 0; i < arrayList.size(); i++) {
					DownloadItem item = arrayList.get(i);

					if (fvid.equals(item.fvid)) {
						Trace.e("状态：：：" + item.status);
						if ("缓存中...".equals(item.status)) {
							viewHolder.downloadBtn
									.setImageResource(R.drawable.course_detail_downloading);
							viewHolder.downloadBtn.startAnimation(animation);
						} else if ("缓存完成".equals(item.status)) {

							viewHolder.downloadBtn
									.setImageResource(R.drawable.course_detail_delete);
							viewHolder.downloadBtn.clearAnimation();
						}
					}
				}
			}

			// The listener captures this row's type, url, fvid, ratioId and title, so it acts on
			// the values current when the row was bound.
			viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 1) {// pdf
						boolean isLoad = true;
						// isLoad stays true only if no item has this fvid; each matching item
						// opens its own dialog, and a match with any other status does nothing yet
						// still blocks a new download.
						for (int i = 0; i < arrayList.size(); i++) {
							DownloadItem item = arrayList.get(i);

							if (fvid.equals(item.fvid)) {
								isLoad = false;
								if ("缓存中...".equals(item.status)) {
									showWornDialog(fvid);
								} else if ("缓存完成".equals(item.status)) {
									showDeleteDialog(fvid);
								}
							}
						}

						if (isLoad) {
							getPdf(url, fvid, title);
						}
					} else {
						boolean ifload = true;
						for (int i = 0; i < arrayList.size(); i++) {
							DownloadItem item = arrayList.get(i);

							if (fvid.equals(item.fvid)) {
								ifload = false;
								if ("缓存中...".equals(item.status)) {
									showWornDialog(fvid);
								} else if ("缓存完成".equals(item.status)) {
									showDeleteDialog(fvid);
								}
							}
						}
						if (ifload) {
							String downloadUrl;
							String postfix = ".mp4";
							// Urls ending in ".mp4" are used as they are; any other gets ".gkpmp4"
							// appended, e.g. "x/lesson" becomes "x/lesson.gkpmp4".
							if (url.endsWith(postfix)) {// 以.mp4结尾
								downloadUrl = url;
							} else {
								downloadUrl = url + ".gkpmp4";
							}
							// GET_RATIO_ID carries the item's own id, not the trimmed fvid, and is
							// sent before the download starts.
							handler.obtainMessage(CourseDetailActivity.GET_RATIO_ID, -1, -1, ratioId)
									.sendToTarget();

							getVideo(downloadUrl, fvid, title);
						}
					}
				}
			});

		}

		return convertView;
	}

	protected void getPdf(String url, String vid, String title) {

		// The id from getView is already under 10 characters, so this loop leaves it unchanged
		// there; longer input is cut two characters at a time.
		while (vid.length() >= 10) {
			vid = vid.substring(2);
		}

		final String fvid = vid;

		DownloadItem item = getModel(url, fvid, title);

		// When getAPNType returns 2 the user must confirm first; any other value starts
		// service_type 0 with the new item at once.
		int type = Tools.getAPNType(context);
		if (type == 2) {
			showDialog_cache(item, 0);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ServiceOffline.class);
			Bundle bundle = new Bundle();
			bundle.putInt("service_type", 0);
			bundle.putSerializable("service_item", item);
			intent.putExtras(bundle);
			context.startService(intent);

			// UPDATE is posted 4000 ms after the service is asked to start.
			handler.sendEmptyMessageDelayed(CourseDetailActivity.UPDATE, 4000);
		}
	}

	protected void showWornDialog(final String fvid) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.alert_title)
				.setMessage(
						context.getResources()
								.getString(R.string.delete_worn))
				.setPositiveButton(R.string.video_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The positive button sends ServiceOffline service_type 2 with the
								// bare fvid string instead of a DownloadItem; the negative button
								// only closes the dialog.
								Intent intent = new Intent();
								intent.setClass(context, ServiceOffline.class);

								Bundle bundle = new Bundle();
								bundle.putInt("service_type", 2);
								bundle.putString("service_item", fvid);
								intent.putExtras(bundle);
								context.startService(intent);

							}
						})
				.setNegativeButton(R.string.video_continu,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	protected void showDeleteDialog(final String fvid) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.alert_title)
				.setMessage(
						context.getResources().getString(
								R.string.activityoffline_delete))
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sends the same service_type 2 request with the fvid string as
								// showWornDialog; only the message and button labels differ.
								Intent intent = new Intent();
								intent.setClass(context, ServiceOffline.class);

								Bundle bundle = new Bundle();
								bundle.putInt("service_type", 2);
								bundle.putString("service_item", fvid);
								intent.putExtras(bundle);
								context.startService(intent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	protected void getVideo(String url, String vid, final String title) {

		// A blank or whitespace-only url starts nothing and shows no dialog.
		if (!"".equals(url.trim())) {

			while (vid.length() >= 10) {
				vid = vid.substring(2);
			}
			Trace.e("下载的id：" + vid);
			final String fvid = vid;

			DownloadItem item = getModel(url, fvid, title);

			// Same branch as getPdf, but with service_type 1 for a video.
			int type = Tools.getAPNType(context);
			if (type == 2) {
				showDialog_cache(item, 1);
			} else {
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
				bundle.putInt("service_type", 1);
				bundle.putSerializable("service_item", item);
				intent.putExtras(bundle);
				context.startService(intent);
				handler.sendEmptyMessageDelayed(CourseDetailActivity.UPDATE, 4000);
			}
		}
	}

	/**
	 * Drops two leading characters while the length is 10 or more, so any longer id ends at 8 or 9
	 * characters: a 13-character id goes 13 → 11 → 9. Shorter ids come back unchanged.
	 */
	private String getId(String id) {
		String fvid = id;
		while (fvid.length() >= 10) {
			fvid = fvid.substring(2);
		}
		return fvid;
	}

	/**
	 * Confirming starts the service with the item's own type (0 a PDF, 1 a video) but, unlike the
	 * direct path, posts no delayed UPDATE.
	 */
	private void showDialog_cache(final DownloadItem item, final int serviceType) {

		new AlertDialog.Builder(context)
				.setTitle(R.string.updateTip)
				.setMessage(
						context.getResources().getString(R.string.netStatus))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setClass(context, ServiceOffline.class);
						Bundle bundle = new Bundle();
						bundle.putInt("service_type", serviceType);
						bundle.putSerializable("service_item", item);
						intent.putExtras(bundle);
						context.startService(intent);
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Builds a new item for the service with status "缓存中...", zero size and progress, and no
	 * picture; the given url is stored as videoUrl even for a PDF.
	 */
	private DownloadItem getModel(String url, String vid, String title) {
		DownloadItem item = new DownloadItem();
		item.status = "缓存中...";
		item.fvid = vid;
		item.pic = null;
		item.title = title;
		item.filesize = 0;
		item.videoUrl = url;
		item.percent = 0;
		item.readcount = 0;
		item.completeSize = 0;

		return item;
	}

	/**
	 * Holds the row's views; getView sets it as the row's tag but never reads it back.
	 */
	class MyViewHolder {
		/**
		 * 左边序列
		 */
		TextView headIndex;
		/**
		 * 课程名称
		 */
		TextView itemTitle;
		/**
		 * 课程图标
		 */
		ImageView courseIcon;
		/**
		 * 是否播放
		 */
		ImageView ifPlay;
		/**
		 * 下载按钮
		 */
		ImageView downloadBtn;
	}
}
