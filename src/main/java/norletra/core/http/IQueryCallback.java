/*
 * Receives a request's URL, its parsed result or null, and AQuery's status.
 */
package norletra.core.http;

import com.androidquery.callback.AjaxStatus;

/**
 * 描述：AjaxCallback回调
 */
public interface IQueryCallback {
    void callback(String url, Object object, AjaxStatus status);
}
