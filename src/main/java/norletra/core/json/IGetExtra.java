/*
 * Lets a caller act on the HttpGet that a request builds.
 */
package norletra.core.json;

import org.apache.http.client.methods.HttpGet;

/**
 * 描述：HttpGet处理额外信息
 */
public interface IGetExtra {
    void extraActions(HttpGet get);
}
