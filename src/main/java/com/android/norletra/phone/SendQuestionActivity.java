/*
 * Lets the user write a question, attach square cropped pictures from the camera or gallery, and
 * post the text together with the uploaded image URLs. A picture goes through onActivityResult in
 * stages: a camera or gallery result starts the crop, and the crop result adds the bitmap to datas
 * and hands its JPEG bytes to UploadImageUtil. The shared handler receives FRESH_UPLOAD_ARRAY
 * messages carrying an image_url, which it appends to mImageList. A long click or a DELET_IMAGE
 * message removes the same index from both datas and mImageList. The send button posts the content
 * and mImageList, and the screen closes when the reply carries a url.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.adapter.AddImageListAdapter;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Tools;
import com.android.norletra.phone.util.UploadImageUtil;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;
import norletra.core.widget.HorizontalListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布新问题
 */
@SuppressLint("HandlerLeak") public class SendQuestionActivity extends Activity {

	private ImageButton back, mAddPicBtn;
	private TextView bgTxt;
	private Context context;
	private PopupWindow pw = null;
	private static final int ADD_PIC_FROM_SD = 1;
	/**
	 * textEntryView is the content of the camera/gallery/cancel popup; parentView is a separately
	 * inflated copy of the layout, used only as the view passed to showAtLocation.
	 */
	private View textEntryView, parentView, mAddView;
	private LayoutInflater inflater;
	/**
	 * URLs of uploaded images in the order they arrive, sent as the "images" field.
	 */
	private JSONArray mImageList;
	/**
	 * Bitmaps shown in the strip; the list code treats position datas.size() as the trailing
	 * add-picture cell.
	 */
	private ArrayList<Bitmap> datas = new ArrayList<Bitmap>();
	/** 删除本地图片 */
	public static final int DELET_IMAGE = 4;
	private static final int FRESH_UPLOAD_ARRAY = 5;
	private Button fromCamera, fromGallery, cancle, mSendBtn;
	/**
	 * Set just before the camera starts and read back in onActivityResult to find the saved photo,
	 * so both places build the same path from it.
	 */
	private String ImageName;
	private AddImageListAdapter mAdapter;
	private HorizontalListView mListView;
	private TextView mSendContent;
	private String questionKey;
	private CustomProgressDialog progressDialog;
	private UploadImageUtil uploadImageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_question);
		initUI();
	}

	private void initUI() {
		context = this;
		progressDialog = CustomProgressDialog.createDialog(context);

		// The same handler goes to the upload helper and the adapter so both can message this
		// screen; it is a field initializer, so it already exists when onCreate calls this.
		uploadImageUtil = new UploadImageUtil(context, handler);
		ApplicationGikoo.setActivityContext(context);
		bgTxt = (TextView) findViewById(R.id.bg_txt);
		mAddPicBtn = (ImageButton) findViewById(R.id.add_pic);
		mAddView = findViewById(R.id.add_pic_ll);
		mListView = (HorizontalListView) findViewById(R.id.pic_list);
		mAdapter = new AddImageListAdapter(context, datas, handler);
		mListView.setAdapter(mAdapter);

		inflater = LayoutInflater.from(context);
		back = (ImageButton) findViewById(R.id.back);
		mImageList = new JSONArray();
		textEntryView = inflater.inflate(R.layout.head_dialog, null);
		parentView = inflater.inflate(R.layout.activity_send_question, null);

		fromGallery = (Button) textEntryView.findViewById(R.id.from_gallery);
		fromCamera = (Button) textEntryView.findViewById(R.id.from_camare);
		cancle = (Button) textEntryView.findViewById(R.id.cancle);
		mSendContent = (TextView) findViewById(R.id.send_content);

		// A question_key extra prefills the text and moves the cursor to its end; the cast
		// requires the view to hold editable text, as an EditText does.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			questionKey = b.getString("question_key");
			if (!TextUtils.isEmpty(questionKey)) {
				mSendContent.setText(questionKey);
				Editable etext = (Editable) mSendContent.getText();
				Selection.setSelection(etext, questionKey.length());
			}
		}

		mSendBtn = (Button) findViewById(R.id.send_btn);
		setOnClickListener();
	}

	private void setOnClickListener() {

		setListener myListener = new setListener();
		mAddPicBtn.setOnClickListener(myListener);
		fromGallery.setOnClickListener(myListener);
		fromCamera.setOnClickListener(myListener);
		cancle.setOnClickListener(myListener);
		mSendBtn.setOnClickListener(myListener);
		back.setOnClickListener(myListener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the trailing add cell acts: an open popup is dismissed, otherwise a new
				// PopupWindow is built and shown, with bgTxt visible exactly while it is open.
				if (position == datas.size()) {
					if (pw != null) {
						if (pw.isShowing()) {
							pw.dismiss();
							bgTxt.setVisibility(View.GONE);
						} else {
							pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							pw.setAnimationStyle(R.style.popwin_anim_style);
							pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
							bgTxt.setVisibility(View.VISIBLE);
						}
					}
					// Reached with pw still null only on the first tap, since the branch above
					// never clears pw.
					if (pw == null) {
						pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pw.setAnimationStyle(R.style.popwin_anim_style);
						pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
						bgTxt.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the bitmap and its url at the same index so the two lists stay aligned.
				// The last cell adds a picture and has none to remove.
				if (position == datas.size()) {
					return false;
				}
				datas.remove(position);
				RemoveItem(position);
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELET_IMAGE:
				// The index comes from the adapter's message and must be inside datas, or remove
				// throws.
				int position = msg.getData().getInt("position");
				datas.remove(position);
				RemoveItem(position);
				mAdapter.notifyDataSetChanged();
				break;
			case FRESH_UPLOAD_ARRAY:
				String imageUrl = msg.getData().getString("image_url");
				// URLs are appended in arrival order; nothing here checks them for null or
				// duplicates.
				mImageList.put(imageUrl);
				break;
			}
		}
	};

	/**
	 * Rebuilds the array without the element at position, e.g. removing 1 from [a, b, c] gives [a,
	 * c]; an out-of-range position leaves the contents unchanged.
	 */
	protected void RemoveItem(int position) {
		JSONArray imageList = mImageList;
		mImageList = new JSONArray();
		for (int i = 0; i < imageList.length(); i++) {
			if (i != position) {
				try {
					mImageList.put(imageList.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fourteen digits, year down to second, so two photos taken within the same second get the
	 * same file name.
	 */
	@SuppressLint("SimpleDateFormat") public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(currentTime);
	}

	// 提交问题给服务器
	public void upload2Server(String content) {
		// The dialog stays up until the server callback dismisses it.
		progressDialog.show();
		JSONObject obj = new JSONObject();
		Trace.e("图片格式：" + mImageList);
		try {
			obj.put("images", mImageList);
			obj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The body is {"images": [...], "content": text}, and extraActions lets
		// Tools.addPostHeader add headers to the request before it is sent.
		ResourceManager.postGeneralData(ApplicationGikoo.GENERAL_URL + "social/plane/", obj, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				Trace.e("提交问题返回数据：" + json);
				progressDialog.dismiss();
				// The cast assumes the callback always delivers a JSONObject.
				final JSONObject ret = (JSONObject) json;
				// For any result other than this exact string, a non-empty url means success, with
				// a toast and finish, and an empty url shows the failure toast; this exact string
				// only dismisses the dialog.
				if (!"-2147483648".equals(ret.optString("result"))) {
					if (!TextUtils.isEmpty(ret.optString("url"))) {
						ShowToast(getString(R.string.send_question_callback_worn));
						finish();
					} else {
						ShowToast(getString(R.string.send_question_failed));
					}
				}
			}
		}, new IPostExtra() {
			@Override
			public void extraActions(HttpPost post) {
				Tools.addPostHeader(post, context);
			}
		}, false, context);
	}

	/** 弹出Toast信息 **/
	protected void ShowToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// 调用照相机
	public static final int NONE = 0;
	/**
	 * Request codes: PHOTOHRAPH for the camera, PHOTOZOOM for the gallery pick, PHOTORESOULT for
	 * the crop.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * The first non-cancelled result swaps the lone add button for the picture strip, once per
	 * activity.
	 */
	private boolean firstWorn;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop leaves the list untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (!firstWorn) {
			mAddPicBtn.setVisibility(View.GONE);
			mAddView.setVisibility(View.VISIBLE);
			firstWorn = true;
		}

		// The camera writes to the path given in EXTRA_OUTPUT and may return no data intent, so
		// this case runs before the null check; concatenation works because ImageName starts with
		// "/".
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory() + ImageName);
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null) {
			return;
		}

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop was started with return-data true, so the cropped bitmap comes back in
				// the extras under "data".
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				// The bitmap itself is kept for display, while its JPEG bytes at quality 100 go to
				// the upload helper.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bs);
				InputStream isBm = new ByteArrayInputStream(bs.toByteArray());
				datas.add(photo);
				mAdapter.notifyDataSetChanged();
				uploadImageUtil.change2Local(isBm);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen closes an open popup and hides bgTxt with it.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			bgTxt.setVisibility(View.GONE);
		}
		MobclickAgent.onPause(context);
	}

	// 缩放方法
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1 crop scaled to 256×256, returned as a bitmap in the
		// result; the result arrives as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/*
	 * ************************* 点击监听器 ****************************
	 */
	private class setListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Views are matched by identity against the fields bound in setOnClickListener; the
			// add button toggles the popup the same way as the add cell in the list.
			if (v == mAddPicBtn) {
				if (pw != null) {
					if (pw.isShowing()) {
						pw.dismiss();
						bgTxt.setVisibility(View.GONE);
					} else {
						pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pw.setAnimationStyle(R.style.popwin_anim_style);
						pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
						bgTxt.setVisibility(View.VISIBLE);
					}
				}
				if (pw == null) {
					pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					pw.setAnimationStyle(R.style.popwin_anim_style);
					pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
					bgTxt.setVisibility(View.VISIBLE);
				}
			} else if (v == fromCamera) {
				// 调用系统的拍照功能
				ImageName = "/" + getStringToday() + ".jpg";
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName)));
				startActivityForResult(intentFromCapture, PHOTOHRAPH);
			} else if (v == fromGallery) {
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intentFromGallery, PHOTOZOOM);
			} else if (v == cancle) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					bgTxt.setVisibility(View.GONE);
				}
			} else if (v == mSendBtn) {
				String content = mSendContent.getText().toString().trim();
				// Blank or whitespace-only text is rejected; an empty image list still passes, so
				// pictures are optional.
				if (TextUtils.isEmpty(content) || mImageList == null) {
					ShowToast("问题内容不能为空！");
					return;
				}
				upload2Server(content);
			} else if (v == back) {
				finish();
			}
		}
	}
}
