/*
 * Plays a full-screen frame animation on a transparent SurfaceView, decoding one drawable per
 * frame from a fixed list of 57 and stretching it over the screen. init sets the decode options
 * and both rectangles from the first frame; startAnim resets the frame index and starts a thread
 * that repeats drawFlyView until isRunning is cleared or a newer thread replaces it. Each frame
 * recycles the previous bitmap before decoding the next, and after the last frame the index wraps
 * and an optional callback gets a random number. frameIndex and mLastBitmap are static, so all
 * instances share one frame position and one current bitmap.
 */
package com.android.norletra.phone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.android.norletra.phone.hk.R;

import java.util.Random;

/**
 * 使用SurfaceView 实现飞机动画效果
 */
public class PlaneFlyView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private boolean isRunning = true;

	private SurfaceHolder sh;
	private Context context;

	private Canvas canvas;

	/**
	 * Holds the frame on screen; recycled just before the next frame is decoded.
	 */
	private static Bitmap mLastBitmap = null;

	private int bmWidth, bmHeight;

	private int screenWidth, screenHeight;

	private static int frameIndex = 0;

	/**
	 * srcRect takes the first frame's sampled size and desRect the whole screen, so later frames
	 * are taken to match the first and every frame is stretched to fill the screen.
	 */
	private Rect srcRect  = null;
	private Rect desRect  = null;

    /**
     * Shared decode options; the sample size set in init applies to every later frame.
     */
    private BitmapFactory.Options opts = null;

	/** the one drawing thread; one started before it ends after its frame */
	private volatile Thread drawThread;

	
	private static int[] resIds = new int[]{
			R.drawable.plane_fly_1,
			R.drawable.plane_fly_2,
			R.drawable.plane_fly_3,
			R.drawable.plane_fly_4,
			R.drawable.plane_fly_5,
			R.drawable.plane_fly_6,
			R.drawable.plane_fly_7,
			R.drawable.plane_fly_8,
			R.drawable.plane_fly_9,
			R.drawable.plane_fly_10,
			R.drawable.plane_fly_11,
			R.drawable.plane_fly_12,
			R.drawable.plane_fly_13,
			R.drawable.plane_fly_14,
			R.drawable.plane_fly_15,
			R.drawable.plane_fly_16,
			R.drawable.plane_fly_17,
			R.drawable.plane_fly_18,
			R.drawable.plane_fly_19,
			R.drawable.plane_fly_20,
			R.drawable.plane_fly_21,
			R.drawable.plane_fly_22,
			R.drawable.plane_fly_23,
			R.drawable.plane_fly_24,
			R.drawable.plane_fly_25,
			R.drawable.plane_fly_26, 
			R.drawable.plane_fly_27,
			R.drawable.plane_fly_28,
			R.drawable.plane_fly_29,
			R.drawable.plane_fly_30,
			R.drawable.plane_fly_31,
			R.drawable.plane_fly_32, 
			R.drawable.plane_fly_33, 
			R.drawable.plane_fly_34, 
			R.drawable.plane_fly_35, 
			R.drawable.plane_fly_36, 
			R.drawable.plane_fly_37, 
			R.drawable.plane_fly_38,
			R.drawable.plane_fly_39,
			R.drawable.plane_fly_40,
			R.drawable.plane_fly_41,
			R.drawable.plane_fly_42,
			R.drawable.plane_fly_43,
			R.drawable.plane_fly_44,
			R.drawable.plane_fly_45,
			R.drawable.plane_fly_46, 
			R.drawable.plane_fly_47,
			R.drawable.plane_fly_48,
			R.drawable.plane_fly_49,
			R.drawable.plane_fly_50, 
			R.drawable.plane_fly_51,
			R.drawable.plane_fly_52,
			R.drawable.plane_fly_53, 
			R.drawable.plane_fly_54, 
			R.drawable.plane_fly_55, 
			R.drawable.plane_fly_56, 
			R.drawable.plane_fly_57}; 
	

	

	/**
	 * Invoked on the drawing thread, not the main thread.
	 */
	public IPlaneCallback callback;

	public void setPlaneCallback(IPlaneCallback callback) {
		this.callback = callback;
	}

	public interface IPlaneCallback {
		void planeCallback(int num);
	}

	public PlaneFlyView(Context context) {
		super(context);

		this.context = context;
		init();
		
	}

	public PlaneFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}

	public PlaneFlyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		init();
	}

	private void init() {
		sh = getHolder();
		sh.addCallback(this);
		setZOrderOnTop(true);
		// 设置自定义的surfaceview透明。
		sh.setFormat(PixelFormat.TRANSLUCENT);
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.plane_fly_1, opts);
		int imageWidth = opts.outWidth;
		int imageHeight = opts.outHeight;


		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
		
		// E.g. a 2160x1920 frame on a 1080x1920 screen gives rates 2 and 1, so factor 2 halves
		// each side; a frame no larger than the screen keeps factor 1.
		int widthRate = imageWidth / screenWidth;
		int heightRate = imageHeight / screenHeight;

		int factor = 1;
		if ((heightRate >= 1) & (widthRate > heightRate)) {
			factor = widthRate;
		}
		if ((widthRate >= 1) & (heightRate > widthRate)) {
			factor = heightRate;
		}

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = factor;
		// Decoded here to measure the sampled size for srcRect; drawFlyView recycles it before
		// drawing the first frame.
		mLastBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plane_fly_1, opts);

		bmWidth = mLastBitmap.getWidth();
		bmHeight = mLastBitmap.getHeight();
		
		srcRect = new Rect(0, 0, bmWidth, bmHeight);
		desRect = new Rect(0, 0, screenWidth, screenHeight);
	}

	@Override
	public void run() {
		// Comparing against drawThread makes an earlier thread exit once startAnim assigns a newer
		// one.
		while (isRunning && drawThread == Thread.currentThread()) {
			drawFlyView();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Drawing starts only through startAnim, not when the surface appears.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Stops the loop but, unlike stopAnim, leaves visibility unchanged.
		isRunning = false;
	}

	// Synchronized, so a frame of an ending thread and one of its successor don't share the bitmap.
	private synchronized void drawFlyView() {
		try {
			if (sh != null) {
				// A null canvas makes the next call throw; the catch logs it and finally skips
				// posting.
				canvas = sh.lockCanvas();

				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				// Passing the last frame ends a cycle: the index returns to 0 and the callback fires
				// once per cycle.
				if(frameIndex == resIds.length){
					frameIndex = 0;
					// 一轮动画结束，回调一个 0~9 的随机数
					if(callback != null){
						// nextInt() % 10 lies in -9..9 and abs maps it to 0..9; e.g. -23 gives -3,
						// then 3.
						int remain = Math.abs(new Random().nextInt() % 10);
						callback.planeCallback(remain);
					}
				}
				if (mLastBitmap != null) {
					mLastBitmap.recycle();
				}
				// Indexes 0 to 56 are decoded in turn; after 56 the index equals 57, the length,
				// and the next frame wraps it to 0.
				mLastBitmap = BitmapFactory.decodeResource(getResources(),
						resIds[frameIndex++], opts);
				
				
				// After stopAnim the frame just decoded is not drawn and the surface is posted
				// cleared.
				if (isRunning) {
					canvas.drawBitmap(mLastBitmap, srcRect, desRect, null);
				} else {
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				sh.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void startAnim() {
		setVisibility(VISIBLE);
		// Restarts from the first frame, so the first callback fires only after all 57 frames have
		// been drawn.
		frameIndex = 0;
		isRunning = true;
		drawThread = new Thread(this);
		drawThread.start();
	}

	public void stopAnim() {
		// The thread exits at its next loop check; the last decoded bitmap stays in mLastBitmap.
		isRunning = false;
		setVisibility(GONE);
	}
}
