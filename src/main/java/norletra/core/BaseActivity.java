/*
 * Activity base whose TAG stays "BaseActivity" for every subclass until reassigned.
 */
package norletra.core;

import android.app.Activity;

/**
 * 描述：Activity基类，子类在setBaseValues中设置TAG
 */
public class BaseActivity extends Activity {
    protected String TAG = BaseActivity.class.getSimpleName();

    protected void setBaseValues() {
    }
}
