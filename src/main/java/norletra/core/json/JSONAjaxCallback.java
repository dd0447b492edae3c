package norletra.core.json;

import android.content.Context;

import norletra.core.json.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import norletra.core.log.Trace;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：JSONObject
 */
public class JSONAjaxCallback extends AjaxCallback<JSONObject> {
    /**
     * Stays null when the one-argument constructor is used.
     */
    private File _cacheDir = null;
    private boolean _useCache = false;
    private IResourceDownloadCallback _callback;
    private String TAG = "JONObject";

    /**
     * Both false, so the base class's memory and file caches stay off in both constructors; the
     * copy written in transform is separate from them.
     */
    private final static boolean MEM_CACHE = false;
    private final static boolean FILE_CACHE = false;

    public JSONAjaxCallback(IResourceDownloadCallback callback) {
        _callback = callback;
        type(JSONObject.class).memCache(MEM_CACHE).fileCache(FILE_CACHE);
    }

    public JSONAjaxCallback(IResourceDownloadCallback callback,
                            boolean useCache, Context context) {
        _callback = callback;
        _cacheDir = AQUtility.getCacheDir(context);
        _useCache = useCache;
        type(JSONObject.class).memCache(MEM_CACHE).fileCache(FILE_CACHE);
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
        if (_callback != null) {
            if (json == null) {
                // The stored copy is read only when the three-argument constructor was given
                // useCache true.
                if (_useCache) {
                    // read from cache
                    File cache = accessFile(_cacheDir, url);

                    if (cache != null) {

                        try {
                            byte[] data = AQUtility
                                    .toBytes(new FileInputStream(cache));

                            json = (JSONObject) new JSONTokener(new String(data))
                                    .nextValue();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The literal always parses, giving {"result":"-2147483648"}, since
                // Integer.MIN_VALUE is -2147483648.
                if (json == null) {
                    try {
                        json = new JSONObject("{result:\""
                                + String.valueOf(Integer.MIN_VALUE) + "\"}");
                    } catch (Exception e) {
                    }
                }
            }
            Trace.i(TAG, json.toString());

            try {
                // Adds the request URL under "url", replacing any "url" the server sent.
                json = json.putOpt("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            _callback.GetResourceCallback(json);
        }
    }

    // data is raw bytes for the object
    @Override
    protected JSONObject transform(String url, byte[] data, AjaxStatus status) {

        // The bytes are stored only when parsing succeeded, so a failed response never replaces
        // the last good copy; they are stored even when useCache is false.
        JSONObject json = super.transform(url, data, status);

        if (json != null) {
            // save json to cache
            AQUtility.store(AQUtility.getCacheFile(_cacheDir, url), data);
        }

        return json;
    }

}
