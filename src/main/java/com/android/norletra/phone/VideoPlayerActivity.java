/*
 * Plays one video from an intent address in a VideoView, with a bottom control bar and a header
 * bar held in popup windows that show on a tap and hide after a delay through messages to
 * myHandler. A Runnable loop posts progress refreshes to the main thread about every 800 ms, and
 * once the video is prepared a Timer posts a watched-ratio report every 30 seconds, which is sent
 * to the server as an HTTP PUT. When a flvid is given, the position where the video was left is
 * read from and written to a local play-history table, and a saved position brings up a resume
 * dialog after preparing. Playback errors either reload the same uri and go on from the failing
 * position, or show a dialog that closes the screen. Volume keys and a volume bar both set the
 * music stream.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikooiap.http.util.HttpConnectionUtils;
import com.android.gikooiap.http.util.HttpPushHandler;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.DataBaseLocaldata;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.view.SeekBarnew;
import com.android.norletra.phone.view.VideoView;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.RotateTextView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 功能：视频播放界面
 */
@SuppressLint("HandlerLeak")
public class VideoPlayerActivity extends Activity {
	
	/**
	 * Message codes that myHandler handles; the other codes it handles are plain numbers in the
	 * switch.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in ms before the control bars hide; releasing the seek bar uses TIME - 500, that is
	 * 3500 ms.
	 */
	private static final int TIME = 4000;
	/**
	 * Flags for setVideoScale: full fits the video to the screen and keeps its aspect ratio,
	 * default uses the video's own size.
	 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	
	/**
	 * Filled by getScreenSize; controlHeight is a quarter and headerHeight a sixth of the screen
	 * height, so a 1080-pixel-high screen gives 270 and 180.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int controlHeight = 0;
	private static int headerHeight = 0;
	
	/**
	 * Captured in onPause and restored in onResume, which only seeks when it is above 0, then set
	 * back to -1.
	 */
	private int _mPositionWhenPaused = -1;
	
	private SeekBar _seekBar = null;
	private TextView _durationTextView = null;
	private TextView _playedTextView = null;
	/**
	 * Shared by showtime, which clears the builder before each format because the Formatter
	 * appends to it.
	 */
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	
	private String videoPath = "";
	/**
	 * Toggled by a double tap; onPrepared sets it back to false.
	 */
	private boolean isFullScreen = false;
	private GestureDetector mGestureDetector = null;
	private View _controlView = null;
	private PopupWindow _controller = null;
	/**
	 * Starts true so that the first onPrepared shows the bars.
	 */
	private boolean isControllerShow = true;
	/**
	 * When true the play button resumes playback, otherwise it pauses; the button flips it on each
	 * press.
	 */
	private boolean isPaused = false;
	/**
	 * While the user drags the seek bar, setProgress returns early so the progress loop does not
	 * move the thumb under the finger.
	 */
	private boolean mDragging = false;
	
	private ImageButton _btnRew;
	private ImageButton _btnFor;
	private ImageButton _playButton;
	private ImageButton _btnback;
	private TextView _videoTitle;
	
	private Timer timer;
	/**
	 * Read by the forward button in local mode, where each is scaled by the seek bar maximum as a
	 * percentage of the cached part.
	 */
	private int _compeletesize;
	/**
	 * Copied from the VideoView in onPrepared; onCompletion stores it in _mPositionwhenstoped.
	 */
	private int _duration;
	
	//volume
	private AudioManager _mAudioManager = null;
	private SeekBarnew _seekBarVolume = null;
	private int maxVolume = 0;
	private int currentVolume = 0;
	/**
	 * True means the volume panel is hidden, so the next sound-button press or volume key shows
	 * it; hideController sets it back to true.
	 */
	private boolean isSoundShow = true;
	private boolean isShareShow = true;
	/**
	 * When true, updateVolume sets the stream to 0 whatever index it is given.
	 */
	private boolean isSilent = false;
	private ImageButton _soundButton;
	private LinearLayout _linearLayVolume;
	private LinearLayout _playerCover;
	private LinearLayout _beforePlay;
	private RotateTextView nameText;
	private TextView nameTxt1;
	private TextView _loadingtext;
	private int _mDownloadFilepercent = 0;
	/**
	 * Position at which an IO, system or malformed error happened; message 5 copies it into
	 * _playedtime2 so continueplay seeks there once the reload is prepared.
	 */
	private int pos_error = -1;
	/**
	 * Set when a drag on the seek bar paused a playing video; the release or the seek completion
	 * starts playback again and clears it.
	 */
	private boolean seekpause = false;
	/**
	 * Time of the last forward press that was turned into a seek; presses within 1000 ms of it
	 * only add to count.
	 */
	private long seektime2 = 0;
	/**
	 * Number of forward presses merged into one seek of 15000 * count ms; reset to 1 after that
	 * seek.
	 */
	private int count = 1;
	/**
	 * True when no seek is pending; set false when a seek is issued and true again in
	 * onSeekComplete.
	 */
	boolean seek = true;
	private ImageButton _btnBackBeforePlay;
	/**
	 * Set to 1 once the video is prepared and to 0 by onPause; with no saved position,
	 * continueplay starts playback only when it is 1.
	 */
	private int pause = 0;
	/**
	 * Codes: 0 refreshes progress, 1 and 7 hide the controls, 2 shows the cover, 3 and 4 show
	 * cache hints, 5 reloads the video after an error and goes on from where it came, 6 restarts
	 * playback after a seek, and 8 reports the watched ratio.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:// 更新进度条
				setProgress();
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			case 2:
				_playerCover.setVisibility(View.VISIBLE);
				break;
			case 3:
				Toast.makeText(VideoPlayerActivity.this, VideoPlayerActivity.this.getResources().getString(R.string.pleasecache1), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(VideoPlayerActivity.this, VideoPlayerActivity.this.getResources().getString(R.string.pleasecache), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				_playedtime2 = pos_error;
				_mVideoView.setVideoURI(uri);
				break;
			case 6:
				_mVideoView.start();
				_playButton.setEnabled(true);
				break;
			case 7:
				hideController();
				break;
			case 8:
				// Integer arithmetic multiplies before dividing, so 45000 ms of 90000 ms gives
				// 4500000 / 90000 = 50; values above 95 are reported as 100, and nothing is sent
				// unless the ratio is above the currentRatio taken from the intent.
				updateRatio = _mVideoView.getCurrentPosition() * 100 / _mVideoView.getDuration();
				if (currentRatio < updateRatio) {
					updateRatio(updateRatio > 95 ? 100 : updateRatio);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Sends the ratio as a form parameter in a PUT to the user-task path for putID; the reply goes
	 * to _handler.
	 */
	protected void updateRatio(int ratio) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ratio", String.valueOf(ratio)));
		HttpConnectionUtils hcu = new HttpConnectionUtils(_handler);
		hcu.put(ApplicationGikoo.GENERAL_URL + "notification/user-task/" + putID + "/", params);
	}
	/**
	 * Logs a successful reply before passing it to the base handler; failures go straight to the
	 * base handler.
	 */
	private Handler _handler = new HttpPushHandler(this) {
		@Override
		protected void succeed(Object jobject) {
			Trace.d("提交进度返回数据：：： " + jobject);
			super.succeed(jobject);
		}
		@Override
		protected void failed(JSONObject json) {
			super.failed(json);
		}
	};
	/**
	 * Last address set by startPlay or changeURL; message 5 and the server-died error reload from
	 * it.
	 */
	private Uri uri;
	private TextView userName;
	/**
	 * Ratio from the intent, the lower bound a new report must pass before it is sent.
	 */
	int currentRatio;
	String putID;
	/* 控件一览 */
	private VideoView _mVideoView = null;
	private PopupWindow pw;
	/**
	 * Saved position from the play history, read in onCreate; when it is 0 or more, continueplay
	 * shows the resume dialog, and accepting the dialog sets it back to -1.
	 */
	private int _playedtime = -1;
	int updateRatio;
	private int _isloading;
	private View _headercontrolView;
	private PopupWindow _headercontroller;
	private String _localtype;
	private AlertDialog dialognew;
	String videoUrl;
	String playType;
	private int seekbegin;
	private int seekprogress;
	private long seektime;
	boolean isplaying = true;
	/**
	 * Set from pos_error by message 5; when it is 0 or more, continueplay seeks there and starts
	 * without asking.
	 */
	private int _playedtime2 = -1;
	/**
	 * One Runnable shared by every progress loop; each thread started with it stops when isplaying
	 * turns false or the thread is interrupted.
	 */
	private MyupdateThread update_bar = new MyupdateThread();
	/** the progress loop started last, which onPause interrupts */
	private Thread update_thread;

	/**
	 * Set to the duration on completion; once it is 0 or more, onPause saves 0, so the next
	 * opening of this video starts from the beginning.
	 */
	private int _mPositionwhenstoped = -1;
	/** the cached video's id, under which playhistory_table keeps where it was left */
	private String flvid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A daemon timer, so it does not keep the process alive; onDestroy cancels it.
		timer = new Timer(true);
		setContentView(R.layout.activity_video_player);
		// The intent must carry extras with a video_url, since initUI trims it.
		Bundle bundle = getIntent().getExtras();
		videoUrl = bundle.getString("video_url");
		playType = bundle.getString("play_type");
		putID = bundle.getString("id");
		currentRatio = bundle.getInt("current_ratio");
		Trace.e("视频地址：" + videoUrl);
		flvid = bundle.getString("flvid");
		// The play history is only consulted when a cached video id was passed in.
		if (flvid != null) {
			_playedtime = playedTime();
		}
		initUI();
	}

	/* 播放记录: where this video was left, or -1 */
	private int playedTime() {
		// Scans every row, so the last row with this flvid wins; 0 or less maps to -1, so a video
		// saved as finished starts afresh.
		int played = -1;
		DataBaseLocaldata db = new DataBaseLocaldata(this);
		Cursor cursor = db.getCollectData(DataBaseLocaldata.PLAYHISTORY_TABLE);
		while (cursor.moveToNext()) {
			if (flvid.equals(cursor.getString(cursor.getColumnIndex(DataBaseLocaldata.FLV_ID)))) {
				played = cursor.getInt(cursor.getColumnIndex("playedtime"));
			}
		}
		cursor.close();
		db.close();
		return played > 0 ? played : -1;
	}

	/* 保存播放记录; a video played to its end is kept at 0 */
	private void savePlayedTime(int played) {
		ContentValues cv = new ContentValues();
		cv.put(DataBaseLocaldata.FLV_ID, flvid);
		cv.put("title", getIntent().getStringExtra("video_title"));
		cv.put("playedtime", played);
		DataBaseLocaldata db = new DataBaseLocaldata(this);
		// Updates the row for this flvid first and inserts only when no row was changed, so this
		// method keeps one row per id.
		if (db.updateCollectData(cv, DataBaseLocaldata.PLAYHISTORY_TABLE, DataBaseLocaldata.FLV_ID + " = ?", new String[] { flvid }) == 0) {
			db.putCollectData(cv, DataBaseLocaldata.PLAYHISTORY_TABLE);
		}
		db.close();
	}

	/* 初始化界面 */
	private void initUI() {
		// Both bars are put into popup windows created without a size; showController gives them
		// their size and position.
		_controlView = getLayoutInflater().inflate(R.layout.playercontroler,
				null);
		_controller = new PopupWindow(_controlView);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		
		_headercontrolView = getLayoutInflater().inflate(R.layout.player_headercontroller,
				null);
		_headercontroller = new PopupWindow(_headercontrolView);
		_btnback = (ImageButton) _headercontrolView.findViewById(R.id.btnback);
		_videoTitle = (TextView) _headercontrolView.findViewById(R.id.videotitle);
		
		_durationTextView = (TextView) _controlView.findViewById(R.id.duration);
		_playedTextView = (TextView) _controlView
				.findViewById(R.id.has_played);
		_playButton = (ImageButton) _controlView.findViewById(R.id.button);
		_btnRew = (ImageButton) _controlView.findViewById(R.id.btnRew);
		_btnFor = (ImageButton) _controlView.findViewById(R.id.btnFFor);
		_soundButton = (ImageButton) _controlView.findViewById(io.vov.vitamio.R.id.button5);

		_mVideoView = (VideoView) findViewById(R.id.video_view);
		_playerCover = (LinearLayout) findViewById(R.id.VideoCover);
		_beforePlay = (LinearLayout) findViewById(R.id.backberforeplay);
		_loadingtext = (TextView) findViewById(R.id.loadingtext);
		nameText=(RotateTextView) findViewById(R.id.name_text);
		_btnBackBeforePlay = (ImageButton) findViewById(R.id.btnbackvideo);
		_linearLayVolume = (LinearLayout)findViewById(R.id.linearLayVolume);
		_seekBarVolume = (SeekBarnew)findViewById(R.id.seekBarVolume);
		nameTxt1 = (TextView) findViewById(R.id.name_text_1);

		// The header shows the nick name, or the user name when the nick name is empty or the text
		// "null"; both overlay texts show the user name.
		String userInfo = Preference.getUserInfo(this, "nick_name");
		String userName = Preference.getUserInfo(this, "userName");

		nameText.setText(userName);
		nameTxt1.setText(userName);
		
		if((!"".equals(userInfo)&&!"null".equals(userInfo))){
			_videoTitle.setText(userInfo);
		}else{
			_videoTitle.setText(userName);
		}
		
		initVolumebar();

		// An empty address shows a toast and closes the screen; only play type "1" sets a source
		// here.
		if ("".equals(videoUrl.trim())) {
			Toast.makeText(VideoPlayerActivity.this, R.string.video_player_worn, Toast.LENGTH_SHORT).show();
			finish();
		} else if ("1".equals(playType)) {
			startPlay(videoUrl);
		}
		// The volume panel starts hidden and is shown by the sound button or the volume keys.
		_linearLayVolume.setVisibility(View.GONE);

		_btnFor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While playing, a press more than 1 s after the last accepted one, with no seek
				// pending, seeks 15 s times count; quicker presses only raise count. Presses at 0,
				// 0.3, 0.6 and 1.5 s give a 15 s jump at the first press and a 45 s jump at the
				// last.
				cancelDelayHide();
				seektime = System.currentTimeMillis();
				if(_mVideoView.isPlaying()){
					if((seektime - seektime2) > 1000 && seek){
						seektime2 = seektime;
						int pos = _mVideoView.getCurrentPosition();
						pos += 15000 * count;

						int duration = _mVideoView.getDuration();
						// A seek is only made once the duration is known.
						if (_seekBar != null && duration > 0) {
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
							_mVideoView.seekTo(pos);
						}
						hideControllerDelay();
						count = 1;
						seek = false;
					}else{
						count ++;
					}
				}else{
					// When not playing, each press jumps 15 s forward once.
					int pos = _mVideoView.getCurrentPosition();
					pos += 15000;

					int duration = _mVideoView.getDuration();
					// In local mode the seek goes ahead when the duration equals either
					// cached-size value, is skipped when the target is at or past 75 s before both
					// cached ends, and goes ahead otherwise. With a maximum of 600000 and
					// _compeletesize 50, the cached end is 300000, so a target of 230000 is at or
					// past 225000 for that value.
					if ("1".equals(_localtype)) {
						if (duration == _compeletesize * _seekBar.getMax()
								/ 100
								|| duration == _mDownloadFilepercent
										* _seekBar.getMax()) {
							_mVideoView.seekTo(pos);
							// The progress loop is started again after the seek.
							new Thread(update_bar).start();
						} else if (pos >= _compeletesize * _seekBar.getMax()
								/ 100 - 75000
								&& pos >= _mDownloadFilepercent
										* _seekBar.getMax() / 100 - 75000) {
							// 目标位置超出已缓存部分，不跳转
						} else {
							_mVideoView.seekTo(pos);
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						}
					} else {
						if (_seekBar != null && duration > 0) {
							_mVideoView.seekTo(pos);
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						}

					}
				}
				// Restarts the countdown that hides the bars.
				hideControllerDelay();
			}
		});

		_soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDelayHide();
				// Toggles the volume panel and restarts the hide countdown, so the panel goes away
				// with the bars.
				if (isSoundShow) {
					VideoPlayerActivity.this._linearLayVolume.setVisibility(View.VISIBLE);
					isSoundShow = false;
					isShareShow = true;
				} else {
					_linearLayVolume.setVisibility(View.INVISIBLE);
					isSoundShow = true;
				}
				hideControllerDelay();
			}
		});

		_mVideoView.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

			@Override
			public void doMyThings() {
				// Fits the video to the screen again whenever the view reports a new video size.
				setVideoScale(SCREEN_FULL);
			}
		});

		// Must run before the bars are shown, since showController sizes them from these values.
		getScreenSize();

		// Fed by onTouchEvent with every touch on the activity.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// A single tap shows the bars only once the video has a height, and hides
						// them when they are showing.
						if (!isControllerShow) {
							if(_mVideoView.getVideoHeight()!=0){
								showController();
								hideControllerDelay();
							}
						} else {
							cancelDelayHide();
							hideController();
						}

						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Toggles the scale and shows the bars again when they were meant to be
						// visible, once the video has a height.
						setVideoScale(isFullScreen ? SCREEN_DEFAULT : SCREEN_FULL);
						isFullScreen = !isFullScreen;
						if (isControllerShow) {
							if(_mVideoView.getVideoHeight()==0){
							}else{
								showController();
							}
						}
						return true;
					}
				});

		_seekBar = (SeekBar) _controlView.findViewById(R.id.seekbar);
		_seekBar
				.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar _seekBar) {
						// With no seek pending, the drop position is used; otherwise the view goes
						// back to where the drag began, so a drop during a pending seek is
						// discarded and a drag-paused video starts again.
						seekprogress = _seekBar.getProgress();
						mDragging = false;// 滞后
						if(seek){
							percent = _mVideoView.getBufferPercentage();
							_mVideoView.seekTo(seekprogress);
							seek = false;
							isplaying = true;
							new Thread(update_bar).start();
						}else{
							_mVideoView.seekTo(seekbegin);
							isplaying = true;
							new Thread(update_bar).start();
							if(seekpause){
								_mVideoView.start();
								seekpause = false;
								_playButton.setEnabled(true);
							}
						}
						// The bars hide 3500 ms after the release.
						myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME - 500);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						mDragging = true;// 滞先
						// Remembers the start position, pauses a playing video and cancels pending
						// hide and progress messages so nothing moves the thumb during the drag.
						seekbegin = _mVideoView.getCurrentPosition();
						if (_mVideoView.isPlaying()) {
							_mVideoView.pause();
							seekpause = true;
							_playButton.setEnabled(false);
						}
						isplaying = false;
						myHandler.removeMessages(HIDE_CONTROLER);
						myHandler.removeMessages(PROGRESS_CHANGED);
					}
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						
					}
				});
		_mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				// Ratio reports start 1 s after preparing and repeat every 30 s; the task runs on
				// the Timer thread, so it only posts message 8, and each prepare, reloads
				// included, schedules one more task on the same timer.
				TimerTask tt = new TimerTask() {
					public void run() {
						Message msg = new Message();
						msg.what = 8;
						myHandler.sendMessage(msg);
					}
				};
				timer.schedule(tt, 1000, 30000);
				
				// Lets continueplay start playback.
				pause = 1;
				setVideoScale(SCREEN_FULL);
				_playerCover.setVisibility(View.INVISIBLE);
				isFullScreen = false;
				if (isControllerShow) {
					_playerCover.setVisibility(View.INVISIBLE);
					_beforePlay.setVisibility(View.INVISIBLE);
					showController();
				}

				// The seek bar maximum is the duration in ms, so its progress is the position in
				// ms; 3725000 ms gives 3725 s, shown as 01:02:05.
				int duration = _mVideoView.getDuration();
				_seekBar.setMax(duration);
				int tempsec = duration / 1000;
				int temp_hour = tempsec / 60 / 60;
				int temp_min = tempsec / 60 % 60;
				int temp_sec = tempsec % 60;
				String temp_totaltime = String.format("%02d:%02d:%02d",
						temp_hour, temp_min, temp_sec);
				_durationTextView.setText(temp_totaltime);
				// Chooses between resuming after an error, asking about a saved position, pausing
				// or starting.
				continueplay();
				_duration = _mVideoView.getDuration();
			}
		});
		_mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Marks the video as finished before finish, so the onPause that follows saves 0.
				_mPositionwhenstoped = _duration;
				finish();
			}
		});
		_mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				_playerCover.setVisibility(View.INVISIBLE);
				_beforePlay.setVisibility(View.INVISIBLE);
				// Message 6 starts playback again and re-enables the play button after a drag
				// paused it.
				if(seekpause){
					myHandler.sendEmptyMessage(6);
					seekpause = false;
				}
				seek = true;
			}
		});
		_mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Trace.d("player", " error i = " + what + "|||| error j = " + extra);
				// When the server died, the player reloads the last uri set by startPlay or
				// changeURL.
				if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && extra == 0){
					_mVideoView.setVideoURI(uri);
				}else if((what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) || (what == 0 && extra == 0)){ // indicating an IO error.
					myHandler.sendEmptyMessage(2);
					pos_error = _mVideoView.getCurrentPosition();
					if(pos_error < 1){
						new AlertDialog.Builder(VideoPlayerActivity.this)
						.setTitle(android.R.string.VideoView_error_title)
						.setMessage(R.string.seekfailed)
						.setPositiveButton(android.R.string.VideoView_error_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}}).setCancelable(false).show();
					}else{
						myHandler.sendEmptyMessageDelayed(5, 500);
					}
				}else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM){
					myHandler.sendEmptyMessage(2);
					pos_error = _mVideoView.getCurrentPosition();
					// A system error in the first 500 ms closes the screen through the dialog;
					// later ones reload and go on.
					if(pos_error < 500){
						new AlertDialog.Builder(VideoPlayerActivity.this)
						.setTitle(android.R.string.VideoView_error_title)
						.setMessage(android.R.string.VideoView_error_text_unknown)
						.setPositiveButton(android.R.string.VideoView_error_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}}).setCancelable(false).show();
					}else{
						myHandler.sendEmptyMessageDelayed(5, 500);
					}
				}else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_MALFORMED){
					// A malformed stream closes the screen at the start, otherwise it reloads like
					// the IO case.
					pos_error = _mVideoView.getCurrentPosition();
					if(pos_error < 1){
						new AlertDialog.Builder(VideoPlayerActivity.this)
						.setTitle(android.R.string.VideoView_error_title)
						.setMessage(R.string.VideoView_error_text_invalid_progressive_playback)
						.setPositiveButton(android.R.string.VideoView_error_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								})
								.setCancelable(false)
								.show();
					}else{
						myHandler.sendEmptyMessageDelayed(5, 500);
					}
				}else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == 0){
					new AlertDialog.Builder(VideoPlayerActivity.this)
					.setTitle(android.R.string.VideoView_error_title)
					.setMessage(R.string.playfailed)
					.setPositiveButton(android.R.string.VideoView_error_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
								})
								.setCancelable(false)
								.show();
				}else if(what == -38 || extra == 0){
				}else{
					Toast.makeText(VideoPlayerActivity.this, VideoPlayerActivity.this.getResources().getString(R.string.httpseverdied), Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		
		_btnBackBeforePlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelayHide();
				
				// While isplaying is false, during a drag or after onPause, a press only shows a
				// toast; isPaused still flips on every press.
				if(!isplaying){
					Toast.makeText(VideoPlayerActivity.this, "", Toast.LENGTH_SHORT).show();
				}else if(isPaused){
					_mVideoView.start();
					_playButton.setImageResource(R.drawable.btnpause);
					hideControllerDelay();
				}else{
					_mVideoView.pause();
					_playButton.setImageResource(R.drawable.btnretry);
					// When the view has no height the bars are hidden at once instead of after the
					// delay.
					if(_mVideoView.getHeight()==0){
						hideController();
					}else{
						hideControllerDelay();
					}
				}
				isPaused = !isPaused;
				
			}
		});
		_btnRew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isplaying){
					isplaying = true;
				}
				cancelDelayHide();
				// Jumps 15 s back, clamped at 0: a position of 10000 gives -5000, so the view
				// seeks to 0.
				int pos = _mVideoView.getCurrentPosition();
				pos -= 15000;
				int duration = _mVideoView.getDuration();
				if (_seekBar != null && duration > 0) {
					if (pos > 0) {
						_mVideoView.seekTo(pos);
						hideControllerDelay();
					} else {
						_mVideoView.seekTo(0);
						hideControllerDelay();
					}
				}
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});
	}

	private void startPlay(String path_urlvideo) {
		// The parsed uri is kept for the reloads done after errors.
		uri = Uri.parse(path_urlvideo);
		_mVideoView.setVideoURI(uri);
	}

	/* 继续播放 */
	private void continueplay() {
		// An error position wins over the saved history position; with neither, the video is
		// paused when onPause came before preparing, and started otherwise.
		if(_playedtime2 >= 0){
			_mVideoView.seekTo(_playedtime2);
			_mVideoView.start();
			hideControllerDelay();
		}else if(_playedtime >= 0){
			_playButton.setImageResource(R.drawable.btnretry);
			isPaused = false;
			showplaydialog();
		}else{
			if(pause == 0){
				_mVideoView.pause();
				showController();
				hideControllerDelay();
				_playButton.setImageResource(R.drawable.btnretry);
				isPaused = true;
			}else{
				isPaused = false;
				_playButton.setImageResource(R.drawable.btnpause);
				_mVideoView.start();
				new Thread(update_bar).start();
				hideControllerDelay();
			}
		}
	}

	/* 显示控制条 */
	private void showController() {
		// The bars are placed only when both popups exist and the video view is on screen, but
		// isControllerShow turns true in every case.
		if (_controller != null && _headercontroller != null) {
			if (_mVideoView.isShown()) {
				_controller.showAtLocation(_mVideoView, Gravity.BOTTOM, 0, 0);
				// The bottom bar is as wide as the screen and a quarter of its height; the header
				// is one pixel wider and a sixth of the height.
				_controller.update(0, 0, (screenWidth), controlHeight);
				_headercontroller.showAtLocation(_mVideoView, Gravity.TOP, 0, 0);
				_headercontroller.update(0, 0, (screenWidth+1), headerHeight);
			}
		}
		isControllerShow = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is reported as consumed; the base class only sees events the detector did
		// not use.
		boolean result = mGestureDetector.onTouchEvent(event);

		if (!result) {
			super.onTouchEvent(event);
		}
		return true;
	}

	/* 设置视频显示 */
	private void setVideoScale(int flag) {
		switch (flag) {
		// 全屏
		case SCREEN_FULL:
			int videoWidth0 = _mVideoView.getVideoWidth();
			int videoHeight0 = _mVideoView.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight;
			
			if (videoWidth0 > 0 && videoHeight0 > 0) {
				// Cross-products compare aspect ratios without division. On a 1920x1080 screen, a
				// 1280x720 video gives 1382400 on both sides and fills the screen, while 640x480
				// gives 691200 < 921600, so the width becomes 1080 * 640 / 480 = 1440.
				if (videoWidth0 * mHeight > mWidth * videoHeight0) {
					mHeight = mWidth * videoHeight0 / videoWidth0;
				} else if (videoWidth0 * mHeight < mWidth * videoHeight0) {
					mWidth = mHeight * videoWidth0 / videoHeight0;
				}
			}
			
			_mVideoView.setVideoScale(mWidth, mHeight);
			// Hides the status bar for full-screen playback.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		// 还原
		case SCREEN_DEFAULT:
			int videoWidth = _mVideoView.getVideoWidth();
			int videoHeight = _mVideoView.getVideoHeight();
			
			// Default scale is the video's own pixel size.
			_mVideoView.setVideoScale(videoWidth, videoHeight);
			break;
		default:
			break;
		}
	}

	/* 获取本机屏幕宽和高 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		// Static, so every instance shares the last measured size.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		controlHeight = screenHeight / 4;
		headerHeight = screenHeight / 6;
	}

	@Override
	protected void onPause() {
		
		Trace.i("####OnPause()");
		// Clearing pause keeps a later prepare from starting playback by itself; message 8 queues
		// one more ratio report.
		pause = 0;
		myHandler.sendEmptyMessage(8);
		_mPositionWhenPaused = _mVideoView.getCurrentPosition();
		if (flvid != null) {
			// Saves 0 once the video has finished, otherwise the paused position.
			savePlayedTime(_mPositionwhenstoped >= 0 ? 0 : _mPositionWhenPaused);
		}
		_mVideoView.pause();
		_playButton.setImageResource(R.drawable.btnretry);
		// Interrupts the loop started in onResume; loops started elsewhere stop because isplaying
		// turns false.
		update_thread.interrupt();
		isplaying = false;
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		// Analytics session pause, paired with the call in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The bars are dismissed together, and pending progress and hide messages are dropped so
		// they do not reach views after destroy.
		if (_controller.isShowing()) {
			_controller.dismiss();
			_headercontroller.dismiss();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		// no more ratio reports once the screen is gone
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Trace.i("####OnResume()");
		isplaying = true;
		Trace.i("####_mPositionWhenPaused" , "_mPositionWhenPaused" + _mPositionWhenPaused);
		// Seeks back to where onPause left; with a video height, isPaused becomes true so the next
		// play press resumes.
		if (_mPositionWhenPaused > 0) {
			_mVideoView.seekTo(_mPositionWhenPaused);
			if(_mVideoView.getVideoHeight()!= 0){
				isPaused = true;
			}
			_mPositionWhenPaused = -1;
		}
		MobclickAgent.onResume(this);
		// A new progress loop for each resume, kept so that onPause can interrupt it.
		update_thread = new Thread(update_bar);
		update_thread.start();
		super.onResume();
	}

	@Override
	public void onStart() {
		Trace.i("####OnStart()");
		// The cover shows on each start until onPrepared or a seek completion hides it.
		_playerCover.setVisibility(View.VISIBLE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Dismisses the resume dialog, if one was shown, when the screen stops.
		if (dialognew != null) {
			dialognew.dismiss();
		}
		super.onStop();
	}

	class MyupdateThread implements Runnable {

		@Override
		public void run() {
			// Posts a progress refresh, then sleeps 800 ms; the catch sets the interrupt flag
			// again because sleep clears it, so the loop condition sees it and ends.
			while (!Thread.currentThread().isInterrupted() && isplaying) {
				myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 0);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
		}
	}
	
	/* 初始化音量条 */
	private void initVolumebar() {
        _mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar runs from 0 to the music stream's maximum and starts at its current level; below
        // 1 shows the muted icon.
        maxVolume = _mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = _mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        _seekBarVolume.setMax(maxVolume);
        _seekBarVolume.setProgress(currentVolume);
    	if(currentVolume < 1){
    		_soundButton.setImageResource(R.drawable.ic_sound_ban);
    	}else{
    		_soundButton.setImageResource(R.drawable.ic_sound);
    	}
        _seekBarVolume.setOnSeekBarChangeListener(new SeekBarnew.OnVolumeSeekBarChangeListener()
      {
        public void onProgressChanged(SeekBarnew seekBar, int progress, boolean fromUser)
        {
          // Keeps the bars from hiding while the volume is dragged.
          cancelDelayHide();
          Trace.i("onProgressChanged" , "onProgressChanged to:" + progress);
          // the same stream the volume keys change
          VideoPlayerActivity.this._mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
          Trace.i("volume-progress", String.valueOf(progress));
          currentVolume = progress;
        }

        public void onStartTrackingTouch(SeekBarnew seekBar)
        {
        }

        public void onStopTrackingTouch(SeekBarnew seekBar)
        {
          // On release the hide countdown restarts and the icon follows the new level.
          hideControllerDelay();
          if(currentVolume < 1){
        	  VideoPlayerActivity.this._soundButton.setImageResource(R.drawable.ic_sound_ban);
          }else{
        	  VideoPlayerActivity.this._soundButton.setImageResource(R.drawable.ic_sound);
          }
        }
      });
    }
	
	private void cancelDelayHide() {
		// Drops every pending hide message, whoever queued it.
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	private void hideControllerDelay() {
		// Queues one more hide message without removing earlier ones, which is why most callers
		// cancel first.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void hideController() {
		// Hides by shrinking the popups instead of dismissing them, so they stay showing and
		// showController can resize them; a width of -1 leaves the header's width unchanged and
		// sets its height to 0.
		if (_controller.isShowing() || _headercontroller.isShowing()) {
			_controller.update(0, 0, 0, 0);
			_headercontroller.update(0, 0, -1, 0);
			_linearLayVolume.setVisibility(View.GONE);
			if(!isSoundShow){
				isSoundShow = true;
			}
			if(!isShareShow){
				isShareShow = true;
			}
			isControllerShow = false;
		}
	}

	/**
	 * 转换播放的地址
	 */
	protected void changeURL(String url) {
		// The address is appended to the query as given; the reply's detail.url with ".m3u8_video"
		// added becomes the new uri.
		String URL_getVideoSource = ApplicationGikoo.GENERAL_URL + "util/accessurl/?url="+url;
		ResourceManager.getJSONObject(URL_getVideoSource,
		new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object data) {
				Trace.i("获取可下载的地址：" + data);
				JSONObject json = (JSONObject) data;
				String accessUrl = json.optJSONObject("detail").optString("url");
				uri = Uri.parse(accessUrl + ".m3u8_video");
				_mVideoView.setVideoURI(uri);
			}
		}, new IGetExtra() {
												@Override
												public void extraActions(HttpGet httpget) {
													// The token header is added only when a non-blank
													// token is stored.
													String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
													if(token != null && !"".equals(token.trim())){
														Trace.i("player", "add Authorization token");
														httpget.addHeader("Authorization", "Token " + token);
													}
												}}, false, this);
	}
	
	private int percent;
	private int setProgress() {
		// Returns 0 during a drag, so the thumb stays where the finger is.
		if (_mVideoView == null || mDragging) {
			return 0;
		}
		int position = _mVideoView.getCurrentPosition();
		int duration = _mVideoView.getDuration();
		if (_seekBar != null) {
			percent = _mVideoView.getBufferPercentage();
			if (duration > 0) {
				_seekBar.setProgress(position);
				showtime(position);
			}
			// The secondary bar shows the buffered share of the duration: 40 percent of 600000 ms
			// puts it at 240000.
			_seekBar.setSecondaryProgress(percent * duration / 100);
		}
		return position;
	}
	
	/* 显示当前播放时间 */
	private void showtime(int position) {
		// Uses hh:mm:ss from one hour on and mm:ss below it: 3725000 ms shows 01:02:05 and 125000
		// ms shows 02:05.
		int seconds = position / 1000;
		int s = seconds % 60;
		int m = (seconds / 60) % 60;
		int h = seconds / 3600;
		mFormatBuilder.setLength(0);
		if (h > 0) {
			_playedTextView.setText(mFormatter.format("%02d:%02d:%02d",h, m, s).toString());
		} else {
			_playedTextView.setText(mFormatter.format("%02d:%02d", m, s).toString());
		}
	}
	
	/* 弹出播放确认框 */
	private void showplaydialog() {
		// Yes seeks to the saved position and clears it; Cancel starts from where the view is. The
		// dialog cannot be cancelled, so one of the two must be chosen.
		dialognew=new AlertDialog.Builder(this).
				setTitle(R.string.updateTip).setMessage(R.string.pleaseplay).
				setPositiveButton(R.string.AlertDialog_yes1,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_playButton.setImageResource(R.drawable.btnpause);
						_mVideoView.seekTo(_playedtime);
						_mVideoView.start();
						_playedtime = -1;
						new Thread(update_bar).start();
						hideControllerDelay();
					}
				}).
				setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						_playButton.setImageResource(R.drawable.btnpause);
						_mVideoView.start();
						new Thread(update_bar).start();
						hideControllerDelay();
					}
				}).setCancelable(false).
				show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each volume key shows the panel if hidden and steps currentVolume by one within 0 and
		// maxVolume; returning true keeps the key from reaching the base class.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if (isSoundShow) {
                cancelDelayHide();
				VideoPlayerActivity.this._linearLayVolume.setVisibility(View.VISIBLE);
				isShareShow = true;
				isSoundShow = false;
				hideControllerDelay();
			}
			if(currentVolume > 0){
				currentVolume--;
			}
			updateVolume(currentVolume);
			_seekBarVolume.setProgress(currentVolume);
			_seekBarVolume.HandleAfterKeyEvent();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if (isSoundShow) {
                cancelDelayHide();
				VideoPlayerActivity.this._linearLayVolume.setVisibility(View.VISIBLE);
				isSoundShow = false;
				isShareShow = true;
				hideControllerDelay();
			}
			if(currentVolume < maxVolume){
				currentVolume++;
			}
			updateVolume(currentVolume);
			_seekBarVolume.setProgress(currentVolume);
			_seekBarVolume.HandleAfterKeyEvent();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Trace.i("player", "the menu button is pressed!!!");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* 更新音量 */
	private void updateVolume(int index) {
		if (_mAudioManager != null) {
			// currentVolume keeps the requested index even when silence forces the stream to 0.
			if (isSilent) {
				_mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				_soundButton.setImageResource(R.drawable.ic_sound_ban);
			} else {
				_mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}
			currentVolume = index;
			if(currentVolume < 1){
				_soundButton.setImageResource(R.drawable.ic_sound_ban);
			}else{
				_soundButton.setImageResource(R.drawable.ic_sound);
			}
		}
	}
	
}
