/*
 * Supplies the pull-readiness tests for list and grid views: a pull from the top may begin only
 * when the first item's top is in view, and a pull from the bottom only when the last item's
 * bottom is.
 */
package norletra.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 描述：列表类的下拉刷新：列表到顶可下拉，到底可上拉
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the view while the list is empty; a view without a parent is put over the list.
     */
    public void setEmptyView(View emptyView) {
        // A view that already has a parent stays where it is and is only registered with the list.
        if (emptyView.getParent() == null) {
            mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        // With no adapter, no items or no laid-out children, both edges count as ready, so an
        // empty list can be pulled either way.
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        // Ready when position 0 is the first child and its top is not above the list's top
        // padding.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        // Ready when the last adapter item is visible and its bottom is not below the list's
        // bottom padding.
        return view.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
