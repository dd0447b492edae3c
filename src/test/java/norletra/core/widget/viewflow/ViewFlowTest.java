package norletra.core.widget.viewflow;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

    @Test
    public void pagesMoveOneAtATimeAndAreReported() {
        ViewFlow flow = new ViewFlow(RuntimeEnvironment.getApplication(), null);
        final List<Integer> reported = new ArrayList<>();
        flow.setOnViewSwitchListener((view, position) -> reported.add(position));
        flow.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"q1", "q2", "q3"}));

        // On the first page, going back does nothing and reports nothing. The three forward moves
        // report 1 and 2, and the third is ignored at the last page (index 2). The final back move
        // reports 1.
        flow.goPreviousPage();
        flow.goNextPage();
        flow.goNextPage();
        flow.goNextPage();
        flow.goPreviousPage();
        assertEquals(List.of(1, 2, 1), reported);
        assertEquals(1, flow.getSelectedItemPosition());

        // Setting an adapter again, even the same one, returns the selection to 0.
        flow.setAdapter(flow.getAdapter());
        assertEquals(0, flow.getSelectedItemPosition());
    }
}
