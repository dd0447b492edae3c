/*
 * Animates one cloud bitmap as two copies drifting right to left across a transparent SurfaceView
 * drawn above the window. initBitmap decodes the bitmap, downsampled against the screen size, and
 * sets both start positions. A background thread then repeats drawFlyView, which clears the
 * surface and draws each copy one pixel further left per frame. The second copy joins only once
 * the first has crossed part of the screen, and each copy wraps back to the right edge after fully
 * leaving the left side. surfaceCreated and startAnim both launch the thread; stopAnim and surface
 * destruction end it through isRunning.
 */
package com.android.norletra.phone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.android.norletra.phone.hk.R;

public class CloudFlyView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Starts true, so the thread launched by surfaceCreated draws without a startAnim call;
	 * stopAnim clears it to end the loop and startAnim sets it again.
	 */
	private boolean isRunning = true;

	private SurfaceHolder sh;
	private Context context;

	private Canvas canvas;

	private Bitmap cloudBm;

	private int bmWidth, bmHeight;

	private int screenWidth, screenHeight;

	/**
	 * Frames elapsed for each copy; a copy's x is its start offset minus its step, so each frame
	 * moves it one pixel left.
	 */
	private int step1 = 0;
	private int step2 = 0;

	/** the one drawing thread; one started before it ends after its frame */
	private volatile Thread drawThread;

	private int offsetX1;

	private int offsetY1;

	private int offsetX2;

	private int offsetY2;

	/**
	 * Until this is set only the first copy is drawn; only startAnim resets it, so a wrap of the
	 * first copy doesn't hide the second.
	 */
	private boolean willStart = false;

	public CloudFlyView(Context context) {
		super(context);

		this.context = context;
		init();
	}

	public CloudFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		init();
	}

	public CloudFlyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		init();
	}

	@Override
	public void run() {
		// Comparing against drawThread makes an older thread exit once surfaceCreated or startAnim
		// has replaced it, so only the newest keeps drawing.
		while (isRunning && drawThread == Thread.currentThread()) {
			drawFlyView();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * A thread starts here and also in startAnim; each one loops until isRunning is false or a
	 * newer one starts.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		drawThread = new Thread(this);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		stopAnim();
	}

	private void init() {
		sh = getHolder();
		sh.addCallback(this);
		setZOrderOnTop(true);
		sh.setFormat(PixelFormat.TRANSLUCENT);

		initBitmap();
	}

	// Synchronized with drawFlyView, so the bitmap is not recycled while a frame draws it.
	private synchronized void initBitmap() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.airplane_cloud, opts);
		int imageWidth = opts.outWidth;
		int imageHeight = opts.outHeight;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		// Integer ratios of image to screen; e.g. a 2160x1920 image on a 1080x1920 screen gives 2
		// and 1, so factor becomes 2 and the decode halves each side. An image no larger than the
		// screen gives 0 and keeps factor 1.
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

		// Only a reload from startAnim finds a previous bitmap here.
		if (cloudBm != null) {
			cloudBm.recycle();
		}
		cloudBm = BitmapFactory.decodeResource(getResources(), R.drawable.airplane_cloud, opts);

		bmWidth = cloudBm.getWidth();
		bmHeight = cloudBm.getHeight();

		// Both copies start at the right edge: the first 50 px above the top, the second with its
		// bottom 60 px below the screen.
		offsetX1 = screenWidth;
		offsetY1 = -50;

		offsetX2 = screenWidth;
		offsetY2 = screenHeight - bmHeight + 60;

		step1 = 0;
		step2 = 0;
	}

	private synchronized void drawFlyView() {
		try {
			if (sh != null) {
				// A null canvas makes the next draw call throw; the catch logs it and finally
				// skips the unlock.
				canvas = sh.lockCanvas();
				int startX1 = offsetX1;
				int nextX1 = startX1 - step1++;
				// Exact equality works because x drops by one each frame; with a 300 px bitmap on
				// a 1080 px screen, x runs 1080 down to -300, then restarts at 1080.
				if (nextX1 == -bmWidth) {
					nextX1 = startX1;
					step1 = 0;
				}
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// After stopAnim, a frame still in progress posts only the cleared surface, so no
				// cloud stays visible.
				if (isRunning) {
					canvas.drawBitmap(cloudBm, nextX1, offsetY1, null);

					// 第一朵云飞过屏幕 3/5 时开始第二朵云
					if (nextX1 == offsetX1 * 2 / 5) {
						// On a 1080 px screen the trigger is x = 432, reached after 648 frames.
						willStart = true;
					}

					if (willStart) {
						int nextX2 = offsetX2 - step2++;
						if (nextX2 == -bmWidth) {
							nextX2 = offsetX2;
							step2 = 0;
						}
						canvas.drawBitmap(cloudBm, nextX2, offsetY2, null);
					}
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

		isRunning = true;
		willStart = false;
		// Reloads the bitmap and resets positions and steps before the new thread starts;
		// assigning drawThread makes any running thread exit after its current frame.
		initBitmap();
		drawThread = new Thread(this);
		drawThread.start();
	}

	public void stopAnim() {
		// The thread exits at its next loop check; the bitmap stays loaded.
		isRunning = false;
		setVisibility(GONE);
	}

}
