package norletra.core.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述：圆点页码，当前页实心
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private static final float RADIUS_DP = 4;
    private ViewFlow mViewFlow;
    private int mCurrent;
    private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActive.setColor(Color.rgb(0xF5, 0x7C, 0x00));
        mInactive.setColor(Color.LTGRAY);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        mCurrent = position;
        // the count of dots may have changed with the pages
        requestLayout();
        invalidate();
    }

    /** one dot a page */
    private int count() {
        return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
    }

    private float radius() {
        return RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    /** As wide as its row of dots and as high as one dot, within its padding */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        float radius = radius();
        setMeasuredDimension(
                resolveSize((int) (radius * 4 * count) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float radius = radius();
        float step = radius * 4;
        float left = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == mCurrent ? mActive : mInactive);
        }
    }
}
