package norletra.core.json;

/**
 * 描述：回调接口
 */
public interface IResourceDownloadCallback {
    /**
     * resource is a JSONObject or JSONArray from this package's callbacks.
     */
    void GetResourceCallback(Object resource);
}
