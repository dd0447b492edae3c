/*
 * Extends AQuery's callback so callers can alter each outgoing HttpGet or HttpPost just before it
 * runs, and can send a JSON object as a POST body. The alteration works by installing an
 * AccountHandle that does no authentication and whose applyToken hook forwards the request to the
 * extra matching its type.
 */
package norletra.core.json.callback;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.util.Constants;

import norletra.core.json.IGetExtra;
import norletra.core.json.IPostExtra;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 描述：AQuery的回调，加上HttpGet/HttpPost的额外处理和json请求体
 */
public class AjaxCallback<T> extends com.androidquery.callback.AjaxCallback<T> {
    private IGetExtra _getExtra;
    private IPostExtra _postExtra;

    public void setIGetExtra(IGetExtra getExtra) {
        _getExtra = getExtra;
        // Each setter installs a new handle, but every handle reads both fields, so after setting
        // both extras each still applies to its own request type.
        auth(new ExtraHandle());
    }

    public void setIPostExtra(IPostExtra postExtra) {
        _postExtra = postExtra;
        auth(new ExtraHandle());
    }

    /**
     * Posts the json as the request body (UTF-8, application/json).
     */
    public void jsonBody(JSONObject body) {
        method(Constants.METHOD_POST);
        // Content-Type is set explicitly because the raw byte entity below carries none.
        header("Content-Type", "application/json; charset=UTF-8");
        param(Constants.POST_ENTITY, new ByteArrayEntity(body.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * AQuery hands every request it sends to its AccountHandle before executing it; this one
     * passes the request on to the extras.
     */
    private class ExtraHandle extends AccountHandle {
        @Override
        public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
            if (_getExtra != null && request instanceof HttpGet) {
                _getExtra.extraActions((HttpGet) request);
            }
            if (_postExtra != null && request instanceof HttpPost) {
                _postExtra.extraActions((HttpPost) request);
            }
        }

        @Override
        public boolean authenticated() {
            // The handle reports itself authenticated, never expired, and declines reauth, so no
            // login step runs and applyToken is its only effect.
            return true;
        }

        @Override
        protected void auth() {
        }

        @Override
        public boolean expired(AbstractAjaxCallback<?, ?> cb, com.androidquery.callback.AjaxStatus status) {
            return false;
        }

        @Override
        public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
            return false;
        }
    }
}
