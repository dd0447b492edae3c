/*
 * Lets a caller act on the HttpPost that a request builds.
 */
package norletra.core.json;

import org.apache.http.client.methods.HttpPost;

/**
 * 描述：post用的
 */
public interface IPostExtra {
    void extraActions(HttpPost post);
}
