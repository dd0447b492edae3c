package norletra.core.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 描述：侧滑菜单。Its first child is the actions pane (the menu), its second the content pane,
 * which slides right to show the actions and back to cover them.
 */
public class ActionsContentView extends ViewGroup {
    public static final int SWIPING_ALL = 0;
    public static final int SWIPING_EDGE = 1;
    public static final int SPACING_RIGHT_OFFSET = 0;
    public static final int SPACING_ACTIONS_WIDTH = 1;
    private static final int EDGE_WIDTH_DP = 30;

    private int mSwipingType = SWIPING_ALL;
    private int mSpacingType = SPACING_RIGHT_OFFSET;
    private int mSpacingWidth;
    private int mActionsSpacingWidth;
    private boolean mActionsShown;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipingType(int type) {
        mSwipingType = type;
    }

    public void setSpacingType(int type) {
        mSpacingType = type;
        requestLayout();
    }

    /**
     * With SPACING_RIGHT_OFFSET, the part of the content left visible while the actions show;
     * with SPACING_ACTIONS_WIDTH, the width of the actions.
     */
    public void setSpacingWidth(int width) {
        mSpacingWidth = width;
        requestLayout();
    }

    /**
     * The part of the actions left visible while the content shows.
     */
    public void setActionsSpacingWidth(int width) {
        mActionsSpacingWidth = width;
        requestLayout();
    }

    public boolean isActionsShown() {
        return mActionsShown;
    }

    public void showActions() {
        mActionsShown = true;
        requestLayout();
    }

    public void showContent() {
        mActionsShown = false;
        requestLayout();
    }

    private int actionsWidth(int width) {
        int actions = mSpacingType == SPACING_ACTIONS_WIDTH ? mSpacingWidth : width - mSpacingWidth;
        return Math.max(Math.min(actions, width), 0);
    }

    private int contentLeft() {
        return mActionsShown ? actionsWidth(getWidth()) : mActionsSpacingWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(actionsWidth(width), MeasureSpec.EXACTLY), exactHeight);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width - mActionsSpacingWidth, MeasureSpec.EXACTLY),
                exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View actions = getChildAt(0);
        View content = getChildAt(1);
        actions.layout(0, 0, actions.getMeasuredWidth(), b - t);
        int left = contentLeft();
        content.layout(left, 0, left + content.getMeasuredWidth(), b - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                // While the actions show, a touch on the content closes them.
                return mActionsShown && mDownX >= contentLeft();
            case MotionEvent.ACTION_MOVE:
                return isDragging(ev);
            default:
                return false;
        }
    }

    /**
     * A swipe to the right opens the actions (with SWIPING_EDGE only from the content's left
     * edge); one to the left closes them.
     */
    private boolean isDragging(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        boolean fromEdge = mDownX - contentLeft() < EDGE_WIDTH_DP * getResources().getDisplayMetrics().density;
        mDragging = mDragging || Math.abs(dx) > mTouchSlop && (mActionsShown ? dx < 0
                : dx > 0 && (mSwipingType == SWIPING_ALL || fromEdge));
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            isDragging(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mActionsShown) {
                showContent();
            } else if (mDragging) {
                showActions();
            }
        }
        return true;
    }
}
