/*
 * Wraps a MediaPlayer in a SurfaceView. Setting a URI releases any old player, builds a new one
 * and prepares it asynchronously, while the surface callbacks attach or detach the display as the
 * surface comes and goes. The player's callbacks update shared fields (prepared flag, video size,
 * buffer percentage) and forward to optional listeners. Playback queries return neutral values
 * until preparation completes.
 */
package com.android.norletra.phone.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 视频播放控件: a MediaPlayer shown on a SurfaceView. Calls made before the video is prepared
 * (start, seekTo) are kept and applied once it is.
 */
public class VideoView extends SurfaceView {
    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set in onPrepared and cleared by release; the control methods check it before touching the
     * player.
     */
    private boolean mPrepared;
    /**
     * Together with mSeekWhenPrepared this holds a start or seek requested before preparation; a
     * pending seek of 0 counts as none.
     */
    private boolean mStartWhenPrepared;
    private int mSeekWhenPrepared;
    /**
     * Video size in pixels, 0 until the player reports it; onMeasure offers it as the preferred
     * size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mCurrentBufferPercentage;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MySizeChangeLinstener mMySizeChangeLinstener;

    public interface MySizeChangeLinstener {
        void doMyThings();
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is kept so a player created later can be given the display in
                // openVideo.
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player is detached from the destroyed surface but not released here.
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only under an UNSPECIFIED spec; with AT_MOST or
        // EXACTLY the parent's size wins.
        setMeasuredDimension(getDefaultSize(mVideoWidth, widthMeasureSpec),
                getDefaultSize(mVideoHeight, heightMeasureSpec));
    }

    /**
     * Shows the video at this size.
     */
    public void setVideoScale(int width, int height) {
        // Requires layout params to exist, so the view must already be in a parent; the fixed size
        // reaches onMeasure through the parent's measure spec.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setVideoURI(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A seek queued for the previous video is dropped, but a queued start carries over to the
        // new one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // The old player is released before a new one is built, so each view holds at most one.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // The listener runs before the queued seek and start are applied; if it calls
                // start itself, mPrepared is already true and the player starts at once.
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mSeekWhenPrepared != 0) {
                    mp.seekTo(mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared) {
                    mp.start();
                    mStartWhenPrepared = false;
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                if (mMySizeChangeLinstener != null) {
                    mMySizeChangeLinstener.doMyThings();
                }
                requestLayout();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false when no listener handles the error lets MediaPlayer go on to
                // call the completion callback.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mCurrentBufferPercentage = percent;
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in setting up the source is reported as MEDIA_ERROR_UNKNOWN; mPrepared
            // stays false, so start and seekTo only queue.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Video size and a queued start or seek survive release.
        mPrepared = false;
        mCurrentBufferPercentage = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, the player is gone and mPrepared is false, so playback needs a new
        // setVideoURI.
        release();
        super.onDetachedFromWindow();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
        mMySizeChangeLinstener = l;
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // Clears a queued start, so pausing before preparation keeps the video from starting once
        // prepared.
        mStartWhenPrepared = false;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        // -1 marks an unknown duration before preparation.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // Reports the last buffering update, which release resets to 0.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }
}
