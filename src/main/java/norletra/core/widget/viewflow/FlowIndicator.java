package norletra.core.widget.viewflow;

import android.view.View;

/**
 * 描述：ViewFlow的页码指示
 */
public interface FlowIndicator {

    void setViewFlow(ViewFlow view);

    /**
     * Called when the flow shows another page.
     */
    void onSwitched(View view, int position);
}
