package clean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.taldario.lock.weather.other.HttpBodyUtils;

/**
 * Volley JSON request that asks for gzip and decodes the body through HttpBodyUtils before parsing
 * it as one JSON object.
 */
public class JsonWeatherRequest extends JsonRequest<JSONObject> {

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request  method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonWeatherRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body is sent as no body at all rather than as the text "null".
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    public JsonWeatherRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        // In Volley, 0 is GET and 1 is POST, so a request with a body is posted and one without is
        // fetched.
        this(jsonRequest == null ? Request.Method.GET : Request.Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        HttpBodyUtils.addGzipAcceptEncoding(headers);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Every failure, including a non-object body or a decoding error, becomes a ParseError
        // instead of escaping as an exception. Successes carry cache headers parsed from the
        // response.
        try {
            String body = HttpBodyUtils.readBodyAsString(response);
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }catch (Exception e){
            return Response.error(new ParseError(e));
        }
    }

}
