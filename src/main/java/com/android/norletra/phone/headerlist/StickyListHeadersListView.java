/*
 * Wraps a sectioned adapter so a row that starts a section is drawn with its header stacked above
 * it, and draws the header of the first visible row over the top of the list on every frame.
 * setAdapter installs the wrapper and keeps the sectioned adapter in mAdapter, which
 * startsSection, getView and dispatchDraw all read. The pinned header view is kept in
 * mStickyHeader and handed back to the adapter as its convertView for reuse.
 */
package com.android.norletra.phone.headerlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表: a ListView that shows a section's header above its first item and keeps the header of
 * the top section pinned at the top. Headers do not take positions of their own, so positions
 * are the adapter's.
 */
public class StickyListHeadersListView extends ListView {
    /**
     * Null when the current adapter is not sectioned; dispatchDraw then draws the list plainly.
     */
    private StickyListHeadersAdapter mAdapter;
    private View mStickyHeader;
    private boolean mDrawingListUnderStickyHeader = true;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyListHeadersAdapter) {
            mAdapter = (StickyListHeadersAdapter) adapter;
            // Dropped so that a header view built by the previous adapter is not handed to the new
            // one for reuse.
            mStickyHeader = null;
            super.setAdapter(new SectionAdapter(mAdapter));
        } else {
            mAdapter = null;
            super.setAdapter(adapter);
        }
    }

    private boolean startsSection(int position) {
        // Header ids of adjacent positions decide sections: for ids 5, 5, 7, positions 0 and 2
        // start sections and position 1 does not.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int first = getFirstVisiblePosition();
        // With no sectioned adapter, no rows, or a first visible position past the adapter's
        // count, the list is drawn without a pinned header.
        if (mAdapter == null || getChildCount() == 0 || first >= mAdapter.getCount()) {
            super.dispatchDraw(canvas);
            return;
        }
        mStickyHeader = mAdapter.getHeaderView(first, mStickyHeader, this);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, getWidth(), mStickyHeader.getMeasuredHeight());
        canvas.save();
        // The clip only keeps the rows below the header; save and restore keep it from applying to
        // the header drawn afterwards.
        if (!mDrawingListUnderStickyHeader) {
            canvas.clipRect(0, mStickyHeader.getHeight(), getWidth(), getHeight());
        }
        super.dispatchDraw(canvas);
        canvas.restore();
        // Drawn last, at the top edge, so it covers whatever row is scrolled beneath it.
        mStickyHeader.draw(canvas);
    }

    /**
     * Puts the header above each section's first item, in the same row.
     */
    private class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter delegate;

        SectionAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row this adapter returns is a vertical LinearLayout, so a recycled convertView
            // can be cast; its last child is the item view and its tag the header view kept for
            // reuse.
            LinearLayout row = (LinearLayout) convertView;
            View header = null;
            View item = null;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
            } else {
                header = (View) row.getTag();
                item = row.getChildAt(row.getChildCount() - 1);
            }
            row.removeAllViews();
            if (startsSection(position)) {
                header = delegate.getHeaderView(position, header, row);
                row.addView(header);
            }
            // The tag keeps the header view even when this row shows none, so it can be reused
            // once the row later starts a section.
            row.setTag(header);
            row.addView(delegate.getView(position, item, row));
            return row;
        }
    }
}
