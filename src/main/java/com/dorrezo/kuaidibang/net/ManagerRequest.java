/*
 * Sends a Volley request whose body is a prepared string and maps the reply into an object of a
 * caller-given class with Gson. parseNetworkResponse runs on a Volley worker thread: it decodes
 * the bytes with the charset from the reply headers, maps them, and for login replies saves the
 * session cookie to UserConfig. deliverResponse then runs on Volley's delivery thread, opens the
 * login screen when the result code asks for a new login, and in every case passes the object to
 * the listener. T must be a BaseResponse subtype, because deliverResponse casts the reply to it.
 */
package com.dorrezo.kuaidibang.net;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.activity.LoginActivity;
import com.dorrezo.kuaidibang.comm.BaseUtils;
import com.dorrezo.kuaidibang.comm.Constant;
import com.dorrezo.kuaidibang.comm.UserConfig;
import com.dorrezo.kuaidibang.net.response.BaseResponse;
import com.dorrezo.kuaidibang.net.response.LoginResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ManagerRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;// 成功回调
    private final String mRequestBody;// 请求参数
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Sent as the body's content type with UTF-8, the same charset getBody uses to encode the
     * string.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("text/xml; charset=%s", PROTOCOL_CHARSET);
    private Gson mGson;
    private Class<T> mJavaClass;
    /**
     * Starts empty and is returned as-is by getHeaders, so putHeader calls made before the request
     * is queued are the ones sent.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * method is a Volley Request.Method constant, cls is the type Gson builds, and requestBody may
     * be null to send no body.
     */
    public ManagerRequest(int method, String url, Class<T> cls, String requestBody,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mGson = new Gson();
        mJavaClass = cls;
        mListener = listener;
        mRequestBody = requestBody;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.android.volley.Request#deliverResponse(java.lang.Object)
     * 向外面分发结果数据
     */
    @Override
    protected void deliverResponse(T response) {

        // The cast assumes every T extends BaseResponse; any other type throws ClassCastException
        // here. Example: a reply whose result code equals RS_PLS_RELOGIN starts LoginActivity, and
        // the listener still receives that reply afterwards.
        if(Constant.RS_PLS_RELOGIN.equals(((BaseResponse)response).getResCode())){
            Intent intent = new Intent(BaseApplication.getApp(), LoginActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getApp().startActivity(intent);
        }
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Logs every full reply text at error level under the tag "response".
            Log.e("response", jsonString);

            // A reply that does not fit the class's shape raises JsonSyntaxException, which the
            // catch below turns into a ParseError.
            T parsedGSON = mGson.fromJson(jsonString, mJavaClass);
            if (parsedGSON instanceof LoginResponse) {
                /** 自动登录后保存cooker token*/
                LoginResponse resp = (LoginResponse) parsedGSON;
                // BaseUtils.findToken works on the raw Set-Cookie header; the result is stored
                // only when it is non-empty and the login code equals RS_OK.
                String cooker = BaseUtils.findToken(response.headers.get("Set-Cookie"));
                /**
                 * 登录成功, 则保存token
                 * */
                if (!TextUtils.isEmpty(cooker) && Constant.RS_OK.equals(resp.getResCode())) {
                    /**
                     * 刷新token
                     * */
                    if (!cooker.contains("userToken") || !cooker.contains("uid")) {
                        // A successful login cookie lacking either userToken or uid is refused:
                        // this exception sends the whole reply down the ParseError path, so the
                        // listener gets an error instead of the login result and no cookie is
                        // saved.
                        throw new UnsupportedEncodingException();
                    }
                    UserConfig.getInstance().setCooker(cooker);
                }
            }

            // Cache entries are built from the reply's own headers, so Volley's caching follows
            // what the server sends.
            return Response.success(parsedGSON, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body makes Volley send no content; otherwise the string goes out as UTF-8
            // bytes.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

}
