package norletra.core.json.refer;

import android.view.View;

import com.androidquery.util.Constants;

/**
 * 描述：加载图片到视图。AQuery 0.25.9 leaves its cache policy unset until a first call has run,
 * so image() on a new instance fails; this one starts with the default policy.
 */
public class AQuery extends com.androidquery.AQuery {

    public AQuery(View view) {
        super(view);
        policy(Constants.CACHE_DEFAULT);
    }
}
