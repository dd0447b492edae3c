/*
 * `AlertAdapter` reads an item of the form "[r,g,b]label" as a colour and a label. The row shows
 * the label in that colour, and a comma inside the label does not split the item.
 */
package norletra.core.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import norletra.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertAdapterTest {

    @Test
    public void aColouredItemMayHoldACommaInItsLabel() {
        // Only the item array is given; the other arguments are null.
        AlertAdapter adapter = new AlertAdapter(RuntimeEnvironment.getApplication(), null, null,
                new String[]{"[229,57,53]删除, 不能恢复"}, null, null);
        // With a null convert view, `getView` builds a new row; `popup_text` is the text view
        // inside it.
        TextView text = (TextView) adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.popup_text);
        assertEquals("删除, 不能恢复", text.getText().toString());
        assertEquals(Color.rgb(229, 57, 53), text.getCurrentTextColor());
    }
}
