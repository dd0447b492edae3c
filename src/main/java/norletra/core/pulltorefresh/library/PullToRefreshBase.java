/*
 * Lays out a header, the wrapped refreshable view and a footer in a vertical LinearLayout, and
 * runs a small touch state machine. trackPull picks the header or footer on the first move past
 * the touch slop if the mode and the subclass's readiness test allow; onTouchEvent then sizes that
 * layout from the finger distance, and release either starts a refresh or collapses it. While
 * mRefreshing is set, touches are neither intercepted nor handled until onRefreshComplete clears
 * it.
 */
package norletra.core.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import norletra.core.R;

/**
 * 描述：下拉刷新、上拉加载。The refreshable view sits between a header and a footer that grow
 * while the user pulls past its top or bottom; a pull that goes far enough and is released starts
 * a refresh, which runs until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Header or footer height is the finger's distance divided by this, e.g. 300 px of travel
     * gives 150 px.
     */
    private static final float FRICTION = 2f;

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH permits either edge; each single mode excludes only the opposite edge.
         */
        boolean permitsPullFromStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsPullFromEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mMode = Mode.BOTH;
    private final T mRefreshableView;
    /**
     * Protected so subclasses can layer views, such as an empty view, over the refreshable view.
     */
    protected final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private OnRefreshListener2<T> mOnRefreshListener;
    private final int mTouchSlop;
    /**
     * Pull height in pixels needed to trigger a refresh, 60 dp; e.g. 120 px at density 2, which
     * takes 240 px of finger travel.
     */
    private final int mRefreshHeight;
    /**
     * Y of the ACTION_DOWN that began the gesture; pull height is measured from it, so the touch
     * slop is included.
     */
    private float mInitialY;
    /** the layout being pulled, or null */
    private LoadingLayout mPulling;
    /**
     * True from startRefresh until onRefreshComplete.
     */
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
                R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
        mFooterLayout = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label,
                R.string.pull_to_refresh_from_bottom_release_label,
                R.string.pull_to_refresh_from_bottom_refreshing_label);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Header and footer start at height 0 and so are hidden; the wrapper's weight of 1 gives
        // the refreshable view all remaining space.
        addView(mHeaderLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Labels of both the header and the footer.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        // Returns a new stateless proxy on each call; each setter forwards to both header and
        // footer.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                mHeaderLayout.setLoadingDrawable(drawable);
                mFooterLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                mHeaderLayout.setPullLabel(pullLabel);
                mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                mHeaderLayout.setRefreshingLabel(refreshingLabel);
                mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                mHeaderLayout.setReleaseLabel(releaseLabel);
                mFooterLayout.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                mHeaderLayout.setTextTypeface(tf);
                mFooterLayout.setTextTypeface(tf);
            }
        };
    }

    /**
     * Ends the refresh that is running; does nothing when none runs.
     */
    public void onRefreshComplete() {
        // Also clears the chosen layout and collapses both, which is how a pull released short of
        // the threshold is cancelled.
        mRefreshing = false;
        mPulling = null;
        mHeaderLayout.setHeight(0);
        mFooterLayout.setHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh children get every touch; otherwise the gesture is taken from them once
        // trackPull picks a layout.
        return !mRefreshing && trackPull(event);
    }

    /**
     * Starts a pull once the finger moves far enough down at the top, or up at the bottom.
     */
    private boolean trackPull(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture forgets any earlier choice.
            mInitialY = event.getY();
            mPulling = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mPulling == null) {
            float dy = event.getY() - mInitialY;
            if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                mPulling = mHeaderLayout;
            } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                mPulling = mFooterLayout;
            }
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        // Touches that reach here before a layout is chosen, e.g. when no child consumed them,
        // still feed trackPull; returning true keeps the rest of the gesture coming to this view.
        if (mPulling == null) {
            trackPull(event);
            return true;
        }
        // Uses the absolute distance, so one formula serves both the header and the footer.
        int height = (int) (Math.abs(event.getY() - mInitialY) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mPulling.setHeight(height);
                // At density 2 (threshold 120 px), 200 px of travel gives height 100 and the pull
                // label, while 260 px gives 130 and the release label.
                mPulling.setState(height >= mRefreshHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture collapses even past the threshold; only ACTION_UP can start
                // a refresh.
                if (height >= mRefreshHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(mPulling);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(LoadingLayout pulled) {
        mRefreshing = true;
        // The layout settles at exactly the threshold height and stays there until
        // onRefreshComplete.
        pulled.setHeight(mRefreshHeight);
        pulled.setState(LoadingLayout.REFRESHING);
        // Without a listener the view still enters the refreshing state and blocks touches until
        // onRefreshComplete is called.
        if (mOnRefreshListener != null) {
            if (pulled == mHeaderLayout) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * The header or footer: a label for the pull state and one for the last update.
     */
    private static class LoadingLayout implements ILoadingLayout {
        /**
         * The state constants double as indexes into mLabels, so they must stay 0 to 2.
         */
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;
        final View view;
        private final TextView mText;
        private final TextView mSubText;
        private final CharSequence[] mLabels;

        LoadingLayout(Context context, int pull, int release, int refreshing) {
            // Header and footer inflate the same layout and differ only in their labels.
            view = View.inflate(context, R.layout.pull_to_refresh_header_vertical, null);
            mText = (TextView) view.findViewById(R.id.pull_to_refresh_text);
            mSubText = (TextView) view.findViewById(R.id.pull_to_refresh_sub_text);
            mLabels = new CharSequence[]{context.getText(pull), context.getText(release), context.getText(refreshing)};
            // Setting the initial state also sets the tag, so setLabel can tell which label is
            // showing.
            setState(PULL);
        }

        void setHeight(int height) {
            // Assumes the view was added to this LinearLayout; LayoutParams here resolves to
            // LinearLayout.LayoutParams.
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }

        void setState(int state) {
            mText.setText(mLabels[state]);
            // The tag records the shown state for setLabel.
            mText.setTag(state);
        }

        private void setLabel(int state, CharSequence label) {
            mLabels[state] = label;
            // The text changes at once only when that label's state is shown; otherwise the new
            // label appears on the next setState.
            if (Integer.valueOf(state).equals(mText.getTag())) {
                mText.setText(label);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubText.setText(label);
            // A null label hides the sub text line; any other value shows it.
            mSubText.setVisibility(label == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            // Drawn to the left of the label; null removes it.
            mText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            setLabel(PULL, pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            setLabel(REFRESHING, refreshingLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            setLabel(RELEASE, releaseLabel);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mText.setTypeface(tf);
            mSubText.setTypeface(tf);
        }
    }
}
