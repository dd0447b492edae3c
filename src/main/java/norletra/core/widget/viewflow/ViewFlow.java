package norletra.core.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 描述：横向翻页，每页是Adapter的一项；左右滑动或goNextPage/goPreviousPage翻页
 */
public class ViewFlow extends AdapterView<Adapter> {
    private Adapter mAdapter;
    private int mCurrentPage;
    private FlowIndicator mIndicator;
    private ViewSwitchListener mViewSwitchListener;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    goNextPage();
                } else {
                    goPreviousPage();
                }
                return true;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter's pages from page 0.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mCurrentPage = 0;
        reload();
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setViewFlow(this);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    public void goNextPage() {
        setSelection(mCurrentPage + 1);
    }

    public void goPreviousPage() {
        setSelection(mCurrentPage - 1);
    }

    @Override
    public View getSelectedView() {
        return mCurrentPage < getChildCount() ? getChildAt(mCurrentPage) : null;
    }

    public int getSelectedItemPosition() {
        return mCurrentPage;
    }

    /**
     * Moves to the page and reports it; a position outside the pages is ignored.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        mCurrentPage = position;
        scrollTo(mCurrentPage * getWidth(), 0);
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), mCurrentPage);
        }
        if (mViewSwitchListener != null) {
            mViewSwitchListener.onSwitched(getSelectedView(), mCurrentPage);
        }
    }

    private void reload() {
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, i, params != null ? params
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        mCurrentPage = Math.min(mCurrentPage, Math.max(count - 1, 0));
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), mCurrentPage);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(mCurrentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev) && ev.getAction() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }
}
