/*
 * Shows one course's page as a two-tab pager: a catalog list of sections with quiz rows placed
 * among them, and a description list. Each tapped row is sent to a quiz screen, a video player, or
 * a path that downloads, encrypts and opens a PDF. onCreate registers a broadcast receiver that
 * edits the in-memory download list. Each onResume then reloads that list from the local download
 * table on a worker thread, rebuilds the views and fetches the course's sections from the server.
 * Worker threads and network callbacks post message codes to the handler field, which does the
 * view work on the UI thread, and a PDF reader started for result can trigger a 100 percent
 * progress report.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikooiap.download.FileDownloadThread;
import com.android.gikooiap.http.util.HttpConnectionUtils;
import com.android.gikooiap.http.util.HttpPushHandler;
import com.android.norletra.phone.adapter.CourseDetailFrameAdapter;
import com.android.norletra.phone.adapter.CourseDetailItemDetailAdapter;
import com.android.norletra.phone.adapter.CuntomPagerAdapter;
import com.android.norletra.phone.data.DataHandler;
import com.android.norletra.phone.entity.DownloadItem;
import com.android.norletra.phone.entity.SharedEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.net.DownloadManagerAsync;
import com.android.norletra.phone.util.DialogBulder;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.json.refer.AQuery;
import norletra.core.log.Trace;
import norletra.core.pdf.DESCrypto;
import norletra.core.widget.CustomProgressDialog;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 课程详情 */
@SuppressLint("HandlerLeak")
public class CourseDetailActivity extends Activity {

	/** 刷新目录适配器的消息 */
	public static final int CHANGESTATUS = 5;
	/** 下载完成 */
	private static final int DOWNLOAD_PDF = 1;
	/** 下载PDF失败 */
	private static final int DOWNLOAD_PDF_ERROR = 4;

	/**
	 * Posted by the table loader, the section fetch and the receiver; the handler answers by
	 * rebuilding the catalog adapter from the current download list.
	 */
	private static final int FRAM_DATA = 0;
	private static final int REMOVE = 2;
	/**
	 * Makes the handler reload the download list from the local table.
	 */
	public static final int UPDATE = 3;
	/**
	 * The handler stores the non-empty string carried in msg.obj into ratioId.
	 */
	public static final int GET_RATIO_ID = 6;
	private static final int NOCONTENT = 6;
	private static final int UNCHECK_COURSE = 7;

	/**
	 * Makes the handler attach the description list adapter, built from the raw section array.
	 */
	private static final int INIT_DETAIL = 8;

	public static final int completed = 3;
	public static final int downloading = 1;
	public static final int failed = 2;
	public static final int ready = 0;

	/** 下载pdf */
	private static final String PDF_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/MyDownload/";
	/** 未加密的PDF文件名 */
	private static String ecypt_begin_pdf_fileName = "";
	/** 加密的PDF文件名 */
	private static String ecypt_end_pdf_fileName = "";

	/** 来源记录标记 */
	private String fromRecord;
	/** 课程详情 */
	private View DetailView;
	/** 课程目录 */
	private View FrameView;
	/** 课程详情-详情的头部 */
	private View DetailHead;

	/**
	 * 下载管理器信息
	 */
	private DownloadReceiver _mDownloadReceiver;
	private DownloadManagerAsync _dmAsync;
	/**
	 * 显示的课程
	 */
	private DownloadItem _downloadItem;
	/**
	 * Replaced whole by the loader thread and edited in place by the receiver and update; entries
	 * are matched by their fvid string, and each lookup stops at the first match.
	 */
	ArrayList<DownloadItem> _arrayList = new ArrayList<DownloadItem>();
	private Button frame;
	private Button detail;
	private ImageButton back;

	private ViewPager pager;
	/** 课程海报 */
	private ImageView courseImg;
	/** 立即学习按钮 */
	private ImageButton continueBtn;
	/** 立即学习 */
	private TextView continueTxt;
	/** 课程名称 */
	private TextView courseTitle;
	/** 我的目录视图 */
	private ListView courseList;
	/** 课程简介 */
	private TextView detailTxt;
	/** 简介列表 */
	private ListView itemDetail;
	/** 我的课程的适配器 */
	private CourseDetailFrameAdapter adapter;
	/** 适配器的数组 */
	private JSONArray array;
	/** 课程ID */
	private String courseid;
	/** 选项卡 */
	private List<View> list;
	/** 滚动条 */
	private ImageView cursor;

	/**
	 * Left margin of the tab cursor, set by initImage to half the gap between half the screen
	 * width and the cursor image width.
	 */
	private int offset = 0;
	private int currIndex = 0;
	/**
	 * Width in pixels of the cursor drawable.
	 */
	private int bmpW;
	/**
	 * Distance the cursor moves from the first tab to the second.
	 */
	int tabSpacing;

	/** 课程简介内容 */
	private String description;

	private LayoutInflater inflater;
	/** 目录与随堂测验合并后的数据 */
	private JSONArray jsonArray;
	/**
	 * Task id used in the progress report URL; set when a PDF row is opened and replaced by the id
	 * a returning activity hands back.
	 */
	private String pdfId;
	/**
	 * object_id of the last opened section, passed to the PDF reader.
	 */
	private String pdfSectionId;
	private int _width;
	private String ratioId;
	private SharedEntity shareEntity = null;
	private boolean pdfHasExist = false;
	private Button unCheckbtn;
	/**
	 * Starts true and is cleared by getAllDate once any section has a ratio above zero; nothing
	 * here sets it back, so later loads in the same instance keep the unenroll button hidden.
	 */
	private boolean ifRatioZero = true;
	/**
	 * Read from the from_course extra; the unenroll button can only appear when this is true.
	 */
	private boolean fromCourse = false;
	/**
	 * The object_id and content_type extras are the body of the unenroll request.
	 */
	private int object_id;
	private int content_type;

	/**
	 * Shared by the section fetch and the PDF download; download replaces it with a non-cancelable
	 * one, and onPause dismisses whichever is current.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * Only a cancelled result that carries data is acted on: the pdfId it returns replaces the
	 * field and that task is reported as 100 percent. requestCode is not checked, so any started
	 * activity returning that way triggers the report.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RESULT_CANCELED == resultCode) {
			if (data != null) {

				pdfId = data.getStringExtra("pdfId");
				updateRatio(100);

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a PUT to the user-task endpoint of the current pdfId with the ratio as a form
	 * parameter; the reply goes to _handler, so pdfId must be set before this is called.
	 */
	protected void updateRatio(int ratio) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ratio", String.valueOf(ratio)));
		HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(_handler);
		String url = ApplicationGikoo.GENERAL_URL + "notification/user-task/" + pdfId + "/";
		httpConnectionUtils.put(url, params);
	}

	/**
	 * Receives the progress-report reply; success only logs the body before the base handling
	 * runs.
	 */
	private Handler _handler = new HttpPushHandler(this) {

		protected void succeed(Object jObject) {

			Trace.d("提交进度返回数据：：： " + jObject);
			super.succeed(jObject);
		}

		@Override
		protected void failed(JSONObject jObject) {

			super.failed(jObject);
		}
	};

	/**
	 * Unregisters the receiver only if one is held, then clears the field. An
	 * IllegalArgumentException whose message names an unregistered receiver is swallowed so
	 * teardown goes on, and any other one is rethrown before super.onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (_mDownloadReceiver != null) {
				unRegisterRecevier();
				_mDownloadReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			String message = e.getMessage();
			if (message.contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}

		super.onDestroy();
	}

	/**
	 * unregister the receiver
	 */
	private void unRegisterRecevier() {
		this.unregisterReceiver(this._mDownloadReceiver);
	}

	/**
	 * Registers the receiver once per instance, before any onResume; all view and data setup is
	 * left to onResume, so it is redone each time the activity comes to the foreground.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		registerReceiver();
	}

	/**
	 * 初始化UI
	 */
	private void InitUI() {

		// share_key may be absent, in which case the click handlers create a default share entity.
		// The extras bundle is used without a null check, so the launching intent must carry
		// extras.
		shareEntity = getIntent().getParcelableExtra("share_key");
		// 获取Intent传递的值
		Bundle bundle = this.getIntent().getExtras();
		/* 课程ID */
		String CourseID = bundle.getString("course_id");
		/* 海报地址 */
		String bigCover = bundle.getString("big_cover");
		object_id = bundle.getInt("object_id");
		content_type = bundle.getInt("content_type");
		// 是否来自课程列表
		fromCourse = bundle.getBoolean("from_course");
		fromRecord = bundle.getString("from_record");

		description = bundle.getString("description");
		String courseName = bundle.getString("course_name");
		_width = Tools.getWidth(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(new MyOnViewChangeListener());
		frame = (Button) findViewById(R.id.frame);
		detail = (Button) findViewById(R.id.detail);
		back = (ImageButton) findViewById(R.id.course_detail_back);
		continueBtn = (ImageButton) findViewById(R.id.continue_btn);
		continueTxt = (TextView) findViewById(R.id.contimue_txt);
		courseImg = (ImageView) findViewById(R.id.course_image);
		unCheckbtn = (Button) findViewById(R.id.uncheck_course);

		// 初始化滚动条
		initImage();
		// set course image
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseImg.getLayoutParams();
		// Keeps the poster at a 320:224 aspect ratio across the full screen width; for a 720-pixel
		// screen the height is 720 * 224 / 320 = 504.
		params.width = _width;
		params.height = _width * 224 / 320;
		courseImg.setLayoutParams(params);

		courseTitle = (TextView) findViewById(R.id.course_name);

		// A new dialog per resume; InitDate shows it and the section callback dismisses it.
		progressDialog = CustomProgressDialog.createDialog(this);

		// 课程目录
		list = new ArrayList<View>();
		inflater = LayoutInflater.from(this);

		// Page 0 of the pager holds the catalog list and page 1 the description list; the tab
		// buttons and the cursor animation both assume this order.
		FrameView = inflater.inflate(R.layout.course_detail_list, null);
		courseList = (ListView) FrameView.findViewById(R.id.frame_list);
		list.add(FrameView);
		// 课程详情
		DetailView = inflater.inflate(R.layout.course_detail_detail, null);
		itemDetail = (ListView) DetailView.findViewById(R.id.item_detail);
		DetailHead = inflater.inflate(R.layout.course_detail_detail_head, null);
		detailTxt = (TextView) DetailHead.findViewById(R.id.detail_text);
		// The header is added before any adapter is set, so the description text scrolls as the
		// list's first row.
		itemDetail.addHeaderView(DetailHead);
		list.add(DetailView);

		pager.setAdapter(new CuntomPagerAdapter(list, this));
		pager.setCurrentItem(0);
		// 数据初始化
		InitDate(CourseID, bigCover, courseName);
	}

	/**
	 * 初始化底部滚动条
	 */
	private void initImage() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For a 720-pixel screen and a 200-pixel cursor, offset is (360 - 200) / 2 = 80 and
		// tabSpacing is 80 * 2 + 200 = 360, half the screen, so the cursor sits centred under each
		// tab.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		tabSpacing = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The matrix places the image at offset inside the cursor view; the page animations then
		// shift the whole view from there.
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Starts the table load first; its FRAM_DATA message cannot be handled until this method
	 * returns on the UI thread, so InitUI has already created courseList and unCheckbtn by then.
	 * Listeners are attached after InitUI because the buttons are looked up there.
	 */
	@Override
	protected void onResume() {
		initArrayList();
		InitUI();
		SetOnClickListener();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Dismisses the current progress dialog so it is not left showing while the activity is off
	 * screen; MobclickAgent.onPause pairs with the call in onResume.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 重写对话框初始化 加载自定义对话框布局文件 (the one-argument form, which every host's showDialog reaches)
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Only UNCHECK_COURSE is built here. The framework creates a dialog once per id and reuses
		// it on later showDialog calls, while object_id and content_type are read from the fields
		// when the button is pressed.
		switch (id) {
		case UNCHECK_COURSE:
			View view = LayoutInflater.from(this).inflate(R.layout.uncheck_course, null);
			return new DialogBulder(this)//
					.setTitle("提示")//
					.setView(view)//
					.setButtons("确定", "取消", new DialogBulder.OnDialogButtonClickListener() {

						@Override
						public void onDialogButtonClick(Context context, DialogBulder builder, Dialog dialog, int dialogId, int which) {
							// Only which == 0 sends the unenroll request; any other button index
							// sends nothing.
							if (which == 0) {
								HashMap<String, Object> postMap = new HashMap<String, Object>();
								postMap.put("object_id", object_id);
								postMap.put("content_type", content_type);

								ResourceManager.postData(ApplicationGikoo.GENERAL_URL + "trade/goods/premium/return/", postMap, new IResourceDownloadCallback() {
									@Override
									public void GetResourceCallback(Object json) {
										Trace.e("退课返回数据：" + json);
										JSONObject jsonObject = (JSONObject) json;
										String result = jsonObject.optString("result");
										// Only this exact result string counts as failure; any
										// other value, including a missing result (optString gives
										// ""), is treated as success and closes the activity.
										if ("-2147483648".equals(result)) {
											Toast.makeText(CourseDetailActivity.this, "退课失败！", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(CourseDetailActivity.this, "退课成功！", Toast.LENGTH_SHORT).show();
											CourseDetailActivity.this.finish();
										}

									}
								}, new IPostExtra() {
									@Override
									public void extraActions(HttpPost p) {

										// add request header if necessary
										Tools.addPostHeader(p, CourseDetailActivity.this);

									}
								}, false, CourseDetailActivity.this);
							}
						}
					})//
					.create();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 初始化
	 */
	private void initArrayList() {
		// Runs the table query off the UI thread. Rows go into a local list that is assigned to
		// _arrayList only when complete, so the UI thread never sees a half-filled list. If the
		// query returns null the thread ends without posting, and the catalog keeps its previous
		// list.
		new Thread(new Runnable() {
			public void run() {
				Trace.i("ActivityOffline, initArrayList");
				// filled here, then handed to the UI thread whole
				ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();

				Cursor cursor = DataHandler.select(CourseDetailActivity.this, "download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, null, null, null, null, null, null);
				if (cursor == null)
					return;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DownloadItem item = new DownloadItem();
					item.fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
					item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					item.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
					item.readcount = cursor.getInt(cursor.getColumnIndexOrThrow("readcount"));
					item.filesize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
					item.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
					item.completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
					item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
					// A paused download that no longer fits is relabelled. The check uses the
					// bytes still missing, so a 5000-byte file with 2000 done needs 3000 free. The
					// status must equal "暂停 " with its trailing space, the same string pause
					// writes.
					if (!Tools.hasSufficientSpace(item.filesize - item.completeSize) && item.status.equals("暂停 ")) {
						item.status = "暂停(空间不足)";
					}

					item.pic = cursor.getString(cursor.getColumnIndexOrThrow("pic"));
					Trace.e("mzw", "the video status == " + item.status + "|||" + item.fvid);
					list.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				_arrayList = list;
				handler.sendEmptyMessage(FRAM_DATA);
			}
		}).start();
	}

	/**
	 * 注册广播来接受下载返回状态
	 */
	private void registerReceiver() {
		// Each action here is a broadcast name that onReceive compares against; the receiver is
		// unregistered in onDestroy.
		_mDownloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gikoo.update");
		filter.addAction("complete");
		filter.addAction("pause");
		filter.addAction("remove");
		filter.addAction("changestatus");
		filter.addAction("item_update");
		registerReceiver(_mDownloadReceiver, filter);
	}

	/**
	 * 数据初始化
	 * 
	 * @param courseID
	 *            课程ID
	 * @param bigCover
	 *            海报地址
	 * @param courseName
	 *            课程名称
	 */
	private void InitDate(String courseID, String bigCover, String courseName) {

		courseid = courseID;
		progressDialog.show();

		// A cover value of "" or the literal string "null" falls back to the bundled default
		// image.
		if (!"".equals(bigCover) && !"null".equals(bigCover)) {
			AQuery aQuery = new AQuery(courseImg);
			aQuery.image(bigCover, false, false);
		} else {
			courseImg.setImageResource(R.drawable.course_detail_defaut);
		}
		courseTitle.setText("《" + courseName + "》");
		// 下载数据
		String url = ApplicationGikoo.GENERAL_URL + "notification/user-task/?type=section&parent=" + courseID + "&order=create_time&page=1&count=9999";

		// Requests every section of the course in one page of up to 9999 rows. The callback keeps
		// the raw results array, which getAllDate and the description adapter both read, then
		// posts FRAM_DATA. A reply without results leaves array null, and getAllDate then yields
		// an empty merged array.
		ResourceManager.getJSONObject(url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("获取课程详情：" + json);
				JSONObject object = (JSONObject) json;
				array = object.optJSONArray("results");
				// 发送消息进行相应的数据展现
				handler.sendEmptyMessage(FRAM_DATA);
				progressDialog.dismiss();
			}
		}, new IGetExtra() {
			@Override
			public void extraActions(HttpGet g) {

				// add request header if necessary
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				// The Authorization header is added only for a non-blank stored token; otherwise
				// the request goes out without it.
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					g.addHeader("Authorization", "Token " + token);
				}

			}
		}, false, this);

	}

	/**
	 * Matches the integer fvid by its decimal string and sets that item's percent. It posts no
	 * message, so the catalog shows the new percent only at the next rebuild or notify.
	 */
	public void update(int percent, int fvid) {
		for (int i = 0; i < _arrayList.size(); i++) {
			if (_arrayList.get(i).fvid.equals(String.valueOf(fvid))) {
				DownloadItem item = _arrayList.get(i);
				item.fvid = String.valueOf(fvid);
				item.percent = percent;
				_arrayList.get(i).percent = percent;
				break;
			}
		}
	}

	/**
	 * 初始化点击事件
	 */
	private void SetOnClickListener() {
		// One listener serves all six views and tells them apart by identity.
		MyOnClickListener listener = new MyOnClickListener();
		frame.setOnClickListener(listener);
		detail.setOnClickListener(listener);
		back.setOnClickListener(listener);
		continueBtn.setOnClickListener(listener);
		continueTxt.setOnClickListener(listener);
		unCheckbtn.setOnClickListener(listener);
	}

	/**
	 * 展示目录
	 */
	public void ShowFrame(ArrayList<DownloadItem> downloadItems) {
		// Each call builds a fresh merged array and a new adapter from it. Row positions index
		// jsonArray directly because the catalog list has no header views.
		jsonArray = getAllDate();
		adapter = new CourseDetailFrameAdapter(CourseDetailActivity.this, jsonArray, downloadItems, handler);
		adapter.notifyDataSetChanged();
		courseList.setAdapter(adapter);
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				JSONObject object = jsonArray.optJSONObject(position);
				int mediaType = object.optInt("media_type");
				// Media type 5 marks the quiz rows that getAllDate inserts after their section.
				if (5 == mediaType) {
					int quziID = object.optInt("quzi_id");
					int score = object.optInt("exam_result");
					boolean ifControled = object.optBoolean("quiz_is_controled");
					int status = object.optInt("status");
					int ratio = object.optInt("course_ratio");

					// A controlled quiz opens only once its section's ratio is 100 or its status
					// is 3; an uncontrolled one always opens.
					if (ifControled) {
						if (ratio == 100 || status == 3) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("exam_type", "quzi");
							bundle.putString("exam_id", String.valueOf(quziID));
							bundle.putBoolean("is_controled", ifControled);
							bundle.putString("exam_result", String.valueOf(score));
							intent.setClass(CourseDetailActivity.this, TestDetailActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Toast.makeText(CourseDetailActivity.this, "完成课程后再做随堂测验，谢谢！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("exam_type", "quzi");
						bundle.putString("exam_id", String.valueOf(quziID));
						bundle.putBoolean("is_controled", ifControled);
						bundle.putString("exam_result", String.valueOf(score));
						intent.setClass(CourseDetailActivity.this, TestDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				} else {
					JSONObject sectionObject = object.optJSONObject("section");
					Log.v("tbp", "object=" + object);
					String courseId = object.optString("object_id");
					String contentType = object.optString("content_type");
					// urlID is plain string concatenation, section object_id followed by course
					// id, so "12" and "345" give "12345".
					pdfSectionId = courseId;
					urlID = courseId + courseid;
					// Saves this row's position for the continue buttons; it is a position in the
					// merged array, quiz rows included.
					Preference.setCourseInfo(CourseDetailActivity.this, courseid, position);
					// 课程的比率
					String ratio = object.optString("ratio");
					String id = object.optString("id");
					// fvid is the task id followed by the section object_id, shortened by getId;
					// it must equal the fvid stored for a downloaded video for that download to be
					// found.
					String fvid = getId(object.optString("id") + courseId);
					String url = sectionObject.optString("url");
					String videoTitle = sectionObject.optString("title");
					int currentRatio = object.optInt("ratio");
					int sectionMediaType = sectionObject.optInt("media_type");
					// Without a share_key extra a default entity is made here and kept in the
					// field, so later clicks reuse and overwrite it.
					if (null == shareEntity) {
						shareEntity = new SharedEntity();
						shareEntity.setStar("0");
						shareEntity.setClickNum("0");
						shareEntity.setDetail("");
					}
					shareEntity.setCourseId(courseId);
					shareEntity.setUrl(url);
					String mediaName = "";
					// The media name is the title up to its first dot, so "intro.v2.mp4" gives
					// "intro"; a title without a dot gives "".
					if (videoTitle.contains(".")) {
						mediaName = videoTitle.substring(0, videoTitle.indexOf("."));
					}
					shareEntity.setMediaName(mediaName);
					shareEntity.setObjectId(courseId);
					shareEntity.setContentType(contentType);

					// Section media type 1 takes the PDF path through changeURL; every other type
					// is handled as video.
					if (1 != sectionMediaType) {
						// Each non-matching item resets _downloadItem to null and a match breaks
						// out, so after the loop it holds the match or null.
						for (int i = 0; i < _arrayList.size(); i++) {
							DownloadItem item = _arrayList.get(i);
							Log.i("mzw", "视频的fvid == " + item.fvid + "||||||" + fvid);
							if (item.fvid.equals(fvid)) {
								_downloadItem = item;
								break;
							}
							_downloadItem = null;
						}
						// An empty list skips the loop body, so without this reset the previous
						// click's item would remain.
						if (_arrayList.size() == 0) {
							_downloadItem = null;
						}
						// 当前视频还未下载
						if (_downloadItem == null) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							bundle.putString("id", id);
							// 课程的看视频的URL地址
							bundle.putString("urlID", urlID);
							bundle.putInt("current_ratio", currentRatio);
							// from_record is forwarded unless it is the empty string; a missing
							// extra (null) is still forwarded.
							if (!"".equals(fromRecord)) {
								bundle.putString("from_record", fromRecord);
							}
							bundle.putString("ratio", ratio);
							intent.putExtras(bundle);
							intent.putExtra("share_key", shareEntity);
							intent.putExtra("show_share_icon", true);
							intent.setClass(CourseDetailActivity.this, ActivityVideoPlayer.class);
							startActivity(intent);
							return;
						}
						// 当点击正在进行的视频时，直接进入播放界面
						if (_downloadItem.percent == 0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							bundle.putString("id", id);
							// 课程的看视频的URL地址
							bundle.putString("urlID", urlID);
							bundle.putInt("current_ratio", currentRatio);
							intent.putExtras(bundle);
							intent.putExtra("share_key", shareEntity);
							intent.putExtra("show_share_icon", true);
							intent.setClass(CourseDetailActivity.this, ActivityVideoPlayer.class);
							startActivity(intent);
							return;
						}
						// The local file is the fvid plus ".mp4" under the save path; a started
						// download whose file is gone shows a notice and nothing plays.
						if (!Tools.isFileExist(Tools.getSavePath() + _downloadItem.fvid + ".mp4")) {
							showDialog_no(getResources().getString(R.string.filenoexist));
							return;
						}
						// 点击已经下载完成的视频时调用专门的播放引擎来播放视频
						if ("缓存完成".equals(_downloadItem.status)) {
							Intent intent = new Intent(CourseDetailActivity.this, VideoPlayerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("play_type", "1");
							bundle.putString("video_url", Tools.getSavePath() + _downloadItem.fvid + ".mp4");
							bundle.putString("video_title", _downloadItem.title);
							bundle.putString("flvid", _downloadItem.fvid);
							bundle.putString("id", id);
							bundle.putInt("current_ratio", currentRatio);
							bundle.putInt("video_percent", _downloadItem.percent);
							intent.putExtras(bundle);
							startActivity(intent);
						}

					} else {
						changeURL(url, id, fvid);
					}

				}
			}
		});
	}

	private String urlID;

	/**
	 * Drops two leading characters at a time while ten or more remain, so the result is under ten
	 * characters: "12345678901" (11) becomes "345678901" (9), and a ten-character input ends with
	 * eight.
	 */
	private String getId(String fvid) {
		while (fvid.length() >= 10) {
			fvid = fvid.substring(2);
		}
		return fvid;
	}

	/**
	 * Routes one merged-array entry the same way as a catalog click, except that quizzes open
	 * without the control check, the streaming intent carries no from_record or ratio, and a
	 * completed download opens ActivityVideoPlayer with the share extras. It saves no position.
	 */
	public void continueLearn(JSONObject object) {
		int mediaType = object.optInt("media_type");
		if (5 == mediaType) {
			int quziID = object.optInt("quzi_id");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("exam_type", "quzi");
			bundle.putString("exam_id", String.valueOf(quziID));
			bundle.putString("exam_result", String.valueOf(object.optInt("exam_result")));
			intent.setClass(CourseDetailActivity.this, TestDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			JSONObject sectionObject = object.optJSONObject("section");
			Trace.i("课程信息：" + object);
			String courseId = object.optString("object_id");
			String contentType = object.optString("content_type");
			String id = object.optString("id");
			pdfSectionId = courseId;
			urlID = courseId + courseid;
			String fvid = getId(object.optString("id") + courseId);
			String url = sectionObject.optString("url");
			String videoTitle = sectionObject.optString("title");
			int currentRatio = object.optInt("ratio");
			int sectionMediaType = sectionObject.optInt("media_type");
			if (null == shareEntity) {
				shareEntity = new SharedEntity();
				shareEntity.setStar("0");
				shareEntity.setClickNum("0");
				shareEntity.setDetail("");
			}
			shareEntity.setCourseId(courseId);
			shareEntity.setUrl(url);
			String mediaName = "";
			if (videoTitle.contains(".")) {
				mediaName = videoTitle.substring(0, videoTitle.indexOf("."));
			}
			shareEntity.setMediaName(mediaName);
			shareEntity.setObjectId(courseId);
			shareEntity.setContentType(contentType);

			if (1 != sectionMediaType) {
				for (int i = 0; i < _arrayList.size(); i++) {
					DownloadItem item = _arrayList.get(i);
					Log.v("mzw", "视频的fvid == " + item.fvid + "||||||" + fvid);
					if (item.fvid.equals(fvid)) {
						_downloadItem = item;
						break;
					}
					_downloadItem = null;
				}
				if (_arrayList.size() == 0) {
					_downloadItem = null;
				}
				// 当前视频还未下载
				if (_downloadItem == null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("video_url", url);
					bundle.putString("play_type", "2");
					bundle.putString("id", id);
					// 课程的看视频的URL地址
					bundle.putString("urlID", urlID);
					bundle.putInt("current_ratio", currentRatio);
					intent.putExtras(bundle);
					intent.putExtra("share_key", shareEntity);
					intent.putExtra("show_share_icon", true);
					intent.setClass(CourseDetailActivity.this, ActivityVideoPlayer.class);
					startActivity(intent);
					return;
				}
				// 当点击正在进行的视频时，直接进入播放界面
				if (_downloadItem.percent == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("video_url", url);
					bundle.putString("play_type", "2");
					bundle.putString("id", id);
					// 课程的看视频的URL地址
					bundle.putString("urlID", urlID);
					bundle.putInt("current_ratio", currentRatio);
					intent.putExtras(bundle);
					intent.putExtra("share_key", shareEntity);
					intent.putExtra("show_share_icon", true);
					intent.setClass(CourseDetailActivity.this, ActivityVideoPlayer.class);
					startActivity(intent);
					return;
				}
				if (!Tools.isFileExist(Tools.getSavePath() + _downloadItem.fvid + ".mp4")) {
					showDialog_no(getResources().getString(R.string.filenoexist));
					return;
				}
				// 点击已经下载完成的视频时调用专门的播放引擎来播放视频
				if ("缓存完成".equals(_downloadItem.status)) {
					Intent intent = new Intent(CourseDetailActivity.this, ActivityVideoPlayer.class);
					Bundle bundle = new Bundle();
					bundle.putString("play_type", "1");
					bundle.putString("video_url", Tools.getSavePath() + _downloadItem.fvid + ".mp4");
					bundle.putString("video_title", _downloadItem.title);
					bundle.putString("flvid", _downloadItem.fvid);
					bundle.putString("id", id);
					bundle.putInt("current_ratio", currentRatio);
					bundle.putInt("video_percent", _downloadItem.percent);
					intent.putExtras(bundle);
					intent.putExtra("share_key", shareEntity);
					intent.putExtra("show_share_icon", true);
					startActivity(intent);
				}

			} else {
				changeURL(url, id, fvid);
			}

		}

	}

	// 弹出提示对话框
	protected void showDialog_no(String string) {
		new AlertDialog.Builder(this).setTitle(R.string.updateTip).setMessage(string).setPositiveButton(R.string.confirm, null).show();
	}

	/**
	 * 获取所有的视频和小测试
	 */
	private JSONArray getAllDate() {
		// Copies the raw sections in order and, after each section whose nested quiz id is above
		// zero, inserts a row with media_type 5 holding that quiz id, the section's status, exam
		// result and ratio, and the control flag. Sections A with quiz 7 and B without give [A,
		// quiz 7, B]. It also sets the unenroll button's visibility, so it runs on the UI thread.
		JSONArray allArray = new JSONArray();
		if (null != array) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject quziObject = new JSONObject();
				JSONObject object = array.optJSONObject(i);
				int ratio = object.optInt("ratio");
				if (ratio > 0) {
					ifRatioZero = false;
				}
				JSONObject videoObject = object.optJSONObject("section");
				int quziID = videoObject.optInt("quiz");
				if (quziID > 0) {
					try {
						quziObject.put("media_type", 5);
						quziObject.put("quzi_id", quziID);
						quziObject.put("status", object.optInt("status"));
						quziObject.put("exam_result", object.optInt("exam_result"));
						quziObject.put("course_ratio", object.optInt("ratio"));
						quziObject.put("quiz_is_controled", videoObject.optBoolean("quiz_is_controled"));
					} catch (JSONException e) {

						e.printStackTrace();
					}
					allArray.put(object);
					allArray.put(quziObject);
				} else {
					allArray.put(object);
				}
			}
		}
		// The button shows only when the course came from the course list and no section has
		// progress; with a null array the loop is skipped and fromCourse alone decides.
		if (ifRatioZero && fromCourse) {
			unCheckbtn.setVisibility(View.VISIBLE);
		} else {
			unCheckbtn.setVisibility(View.INVISIBLE);
		}
		return allArray;
	}

	/**
	 * 根据URL 获取可下载的地址
	 */
	protected void changeURL(String url, String id, String pdfName) {
		// pdfId is set before the request so the reader and the later progress report use this
		// section's task id. The reply's detail.url is the address actually downloaded, and
		// pdfName, the row's fvid, becomes the file name.
		pdfId = id;
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL + "util/accessurl/?url=" + url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("获取可下载的地址：" + json);
				JSONObject object = (JSONObject) json;
				JSONObject detail = object.optJSONObject("detail");
				String url = detail.optString("url");
				download(url, pdfName);
			}
		}, new IGetExtra() {
			@Override
			public void extraActions(HttpGet g) {

				// add request header if necessary
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					g.addHeader("Authorization", "Token " + token);
				}

			}
		}, false, this);
	}

	/**
	 * 下载
	 */
	protected void download(String url, String pdfName) {
		File file = new File(PDF_DOWNLOAD_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 定义下载的pdf文件名
		ecypt_begin_pdf_fileName = PDF_DOWNLOAD_DIR + pdfName + ".pdf";

		// 定义加密的pdf 文件名
		ecypt_end_pdf_fileName = PDF_DOWNLOAD_DIR + pdfName + "-ecypt.pdf";
		// 先到缓存中取
		File f = new File(ecypt_end_pdf_fileName);
		// The encrypted copy is looked for under MyDownload first, then under gikoo; either hit
		// opens the reader without downloading, the first with account_name as watermark and the
		// second with email. Only when neither exists is the plain file fetched and encrypted.
		if (f.exists()) {
			pdfHasExist = true;
			String email = Preference.getUserInfo(this, "account_name");
			Intent intent = new Intent(this, GikooPDFActivity.class);
			intent.setAction("android.intent.action.VIEW");
			intent.putExtra("water_mark_text", email);
			intent.putExtra("pdf_url", ecypt_end_pdf_fileName);
			intent.putExtra("pdf_id", pdfId);
			intent.putExtra("pdf_section_id", pdfSectionId);
			intent.putExtra("update_ratio_flag", true);
			intent.putExtra("show_minesay_flag", true);

			// Request code 0 routes the reader's result to onActivityResult.
			startActivityForResult(intent, 0);

		} else {
			String downPath = Environment.getExternalStorageDirectory() + "/gikoo/" + pdfName + "-ecypt.pdf";
			File f3 = new File(downPath);
			if (f3.exists()) {
				pdfHasExist = true;
				String email = Preference.getUserInfo(this, "email");
				Intent intent = new Intent(this, GikooPDFActivity.class);
				intent.setAction("android.intent.action.VIEW");
				intent.putExtra("water_mark_text", email);
				intent.putExtra("pdf_url", downPath);
				intent.putExtra("pdf_id", pdfId);
				intent.putExtra("pdf_section_id", pdfSectionId);
				intent.putExtra("update_ratio_flag", true);
				intent.putExtra("show_minesay_flag", true);
				startActivityForResult(intent, 0);
			} else {
				pdfHasExist = false;
				// A fresh non-cancelable dialog stays up until the handler sees the finished
				// download; the task is given two connections.
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.show();
				new downloadTask(url, 2, ecypt_begin_pdf_fileName).start(); // 启动下载线程

			}
		}
	}

	/**
	 * Written by the download thread and read by the handler when DOWNLOAD_PDF arrives, together
	 * with fileSize.
	 */
	private int downloadedSize = 0;

	/**
	 * Downloads one URL into fileName with threadNum FileDownloadThread workers, each given a byte
	 * range, waits for all of them, then encrypts the plain file into the encrypted name and
	 * reports through the handler.
	 */
	public class downloadTask extends Thread {
		String urlStr;
		String fileName;
		/**
		 * The constructor overwrites this, so the count passed by the caller is what runs.
		 */
		private int threadNum = 5;
		private int blockSize;
		private int downloadSizeMore;
		String threadNo;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		public void run() {
			int i = 0;
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];

			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// The connection is opened and its stream closed only to read the content length.
				conn.getInputStream().close();
				fileSize = conn.getContentLength();
				// With fileSize 1001 and two threads, blockSize is 500 and the remainder 1; the
				// ranges are 0 to 499 and 500 to 1000, because the last range always runs to
				// fileSize - 1 and so takes the remainder.
				blockSize = fileSize / threadNum;
				downloadSizeMore = fileSize % threadNum;
				File file = new File(fileName);

				for (i = 0; i < threadNum; i++) {
					FileDownloadThread fdt = new FileDownloadThread(url, file, i * blockSize, i == threadNum - 1 ? fileSize - 1 : (i + 1) * blockSize - 1);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}

				boolean finished = false;
				// Polls the workers without pausing until each reports finished; downloadedSize
				// restarts at the remainder on every pass and adds each worker's current count.
				while (!finished) {
					downloadedSize = downloadSizeMore;
					finished = true;
					for (i = 0; i < fds.length; i++) {
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
				}
				// 加密
				DESCrypto.encryptFileWithMark(ecypt_begin_pdf_fileName, ecypt_end_pdf_fileName, "<PDF_ENCRYPT_KEY>", new DESCrypto.EncryptCallback() {
					@Override
					public void callback(int state) {
						// The plain file is deleted whatever the outcome, so only the encrypted
						// copy remains; success posts DOWNLOAD_PDF and any other state posts the
						// error code.
						File plainFile = new File(ecypt_begin_pdf_fileName);
						if (plainFile.exists()) {
							plainFile.delete();
						}
						if (state == DESCrypto.SUCCESS) {
							handler.sendEmptyMessage(DOWNLOAD_PDF);
						} else {
							handler.sendEmptyMessage(DOWNLOAD_PDF_ERROR);
						}
					}
				});

				sleep(1000);
				return;
			} catch (Exception e) {
				// Any exception, from the URL to the workers, dismisses the dialog and posts the
				// error code, which shows a toast.
				progressDialog.dismiss();
				handler.sendEmptyMessage(DOWNLOAD_PDF_ERROR);
			}

		}

	}

	/**
	 * Sets the description text, then leaves building the list adapter to the INIT_DETAIL message.
	 */
	public void ShowDetail() {
		detailTxt.setText(description);
		handler.sendEmptyMessage(INIT_DETAIL);
	}

	/**
	 * Content length from the download connection, used as the divisor of the progress percentage.
	 */
	private int fileSize = 0;

	/**
	 * Turns message codes from worker threads, network callbacks and the receiver into view and
	 * navigation work on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 当前显示的是课程详情的列表的数据
			case FRAM_DATA:
				ShowFrame(_arrayList);
				break;
			case GET_RATIO_ID:
				String id = (String) msg.obj;
				if (!"".equals(id) && null != id) {
					ratioId = id;
				}
				break;
			// 下载pdf成功
			case DOWNLOAD_PDF:
				// 990 of 1000 bytes gives 99.0, which opens the reader; 980 gives 98 and only
				// logs, leaving the dialog up with no further message posted.
				double persent = downloadedSize * 1.0 / fileSize * 100.0;
				int pp = Double.valueOf(persent).intValue();
				if (pp >= 99) {
					progressDialog.dismiss();
					String waterText = Preference.getUserInfo(CourseDetailActivity.this, "email");

					Intent intent = new Intent(CourseDetailActivity.this, GikooPDFActivity.class);
					intent.setAction("android.intent.action.VIEW");
					intent.putExtra("water_mark_text", waterText);
					intent.putExtra("pdf_url", ecypt_end_pdf_fileName);
					intent.putExtra("pdf_id", pdfId);
					intent.putExtra("pdf_section_id", pdfSectionId);
					intent.putExtra("update_ratio_flag", true);
					intent.putExtra("show_minesay_flag", true);
					startActivityForResult(intent, 0);

				} else {
					Trace.d("当前下载进度：" + pp);
				}

				break;

			// 下载pdf失败
			case DOWNLOAD_PDF_ERROR:
				Toast.makeText(CourseDetailActivity.this, "打开文件失败", Toast.LENGTH_SHORT).show();
				break;
			/** 重新加载下载列表 */
			case UPDATE:
				initArrayList();
				break;
			// Only notifies the current adapter; it is not rebuilt, so it keeps the data it was
			// built with.
			case CHANGESTATUS:
				adapter.notifyDataSetChanged();
				break;
			case INIT_DETAIL:
				// The description list uses the raw section array, without the inserted quiz rows.
				itemDetailAdapter = new CourseDetailItemDetailAdapter(CourseDetailActivity.this, array);
				itemDetail.setAdapter(itemDetailAdapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private CourseDetailItemDetailAdapter itemDetailAdapter;

	/**
	 * Keeps _arrayList in step with download broadcasts; the progress broadcast carries fvid as an
	 * int, the others as a CharSequence cast to String.
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.gikoo.update")) {
				Bundle extras = intent.getExtras();
				int percent = extras.getInt("percent");
				int fvid = extras.getInt("fvid");
				CourseDetailActivity.this.update(percent, fvid);
			} else if (intent.getAction().equals("pause")) {
				Bundle extras = intent.getExtras();
				String fvid = (String) extras.getCharSequence("fvid");
				pause(fvid);
			} else if (intent.getAction().equals("complete")) {
				Bundle extras = intent.getExtras();
				String fvid = (String) extras.getCharSequence("fvid");
				complete(fvid);
			} else if (intent.getAction().equals("remove")) {
				Bundle extras = intent.getExtras();
				String fvid = (String) extras.getCharSequence("fvid");
				remove(fvid);
			}
			// 更改下载状态
			else if (intent.getAction().equals("changestatus")) {
				Bundle extras = intent.getExtras();
				String fvid = (String) extras.getCharSequence("fvid");
				String status = (String) extras.getCharSequence("status");
				changeStatus(fvid, status);
			}

		}

		/**
		 * Sets the first matching item's status and always posts a rebuild, even when nothing
		 * matched.
		 */
		private void changeStatus(String fvid, String status) {

			for (int i = 0; i < _arrayList.size(); i++) {
				if (_arrayList.get(i).fvid.equals(fvid)) {
					_arrayList.get(i).status = status;
					break;
				}
			}
			handler.sendEmptyMessage(FRAM_DATA);
		}

		/**
		 * Removes the first matching item; only an actual removal posts a rebuild.
		 */
		private void remove(String fvid) {

			for (int i = 0; i < _arrayList.size(); i++) {
				if (_arrayList.get(i).fvid.equals(fvid)) {
					_arrayList.remove(i);
					handler.sendEmptyMessage(FRAM_DATA);
					break;
				}
			}
		}

		/**
		 * Marks the first match fully done, with percent 100, complete size equal to file size,
		 * and the status the click handlers test for local playback; the rebuild is posted whether
		 * or not a match was found.
		 */
		private void complete(String fvid) {
			for (int i = 0; i < _arrayList.size(); i++) {
				DownloadItem item = _arrayList.get(i);
				if (item.fvid.equals(fvid)) {
					item.percent = 100;
					item.completeSize = item.filesize;
					item.status = "缓存完成";
					break;
				}
			}
			handler.sendEmptyMessage(FRAM_DATA);

		}

		/**
		 * Writes "暂停 " with its trailing space, the value initArrayList tests for; no rebuild is
		 * posted, so the change shows at the next one.
		 */
		private void pause(String fvid) {
			for (int i = 0; i < _arrayList.size(); i++) {
				if (_arrayList.get(i).fvid.equals(fvid)) {
					_arrayList.get(i).status = "暂停 ";
					break;
				}
			}
		}
	}

	/**
	 * 选项卡的单击事件
	 */
	class MyOnClickListener implements View.OnClickListener {

		/**
		 * Tab buttons switch the page and recolour both labels; the catalog tab also rebuilds the
		 * catalog and the detail tab refreshes the description.
		 */
		@Override
		public void onClick(View v) {
			if (v == frame) {
				pager.setCurrentItem(0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				ShowFrame(_arrayList);
			} else if (v == detail) {
				pager.setCurrentItem(1);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				ShowDetail();
			} else if (v == back) {
				finish();
			} else if (v == continueBtn) {
				// The saved position comes from the last catalog click on this course; negative
				// values are treated as none stored.
				int currentPage = Preference.getCourseInfo(CourseDetailActivity.this, courseid);
				// a place the list doesn't hold (not loaded yet, or grown shorter) counts as none
				if (currentPage < 0 || jsonArray == null || jsonArray.optJSONObject(currentPage) == null) {
					Toast.makeText(CourseDetailActivity.this, R.string.course_detail_contimue_worn, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject continueObject = jsonArray.optJSONObject(currentPage);
					continueLearn(continueObject);
				}
			} else if (v == continueTxt) {
				int currentPage = Preference.getCourseInfo(CourseDetailActivity.this, courseid);
				if (currentPage < 0 || jsonArray == null || jsonArray.optJSONObject(currentPage) == null) {
					Toast.makeText(CourseDetailActivity.this, R.string.course_detail_contimue_worn, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject continueObject = jsonArray.optJSONObject(currentPage);
					continueLearn(continueObject);
				}
			} else if (v == unCheckbtn) {
				// Reaches onCreateDialog with UNCHECK_COURSE.
				showDialog(UNCHECK_COURSE);
			}
		}
	}

	/**
	 * 选项卡切换的监听
	 */
	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when the listener is constructed.
		 */
		int doubleTabSpacing = tabSpacing * 2;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {

			case 0:
				animation = new TranslateAnimation(tabSpacing, 0, 0, 0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				break;
			case 1:
				pager.setCurrentItem(1);
				animation = new TranslateAnimation(offset, tabSpacing, 0, 0);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				ShowDetail();
				break;

			}
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
}
