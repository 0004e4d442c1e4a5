/*
 * Static front end to one shared loopj AsyncHttpClient for the app's GET, POST and DELETE calls.
 * Every wrapper first runs addCommonHeader, which sets or clears the authInfo token header from
 * the current login result. The JSON-handler wrappers also log the method, URL and params through
 * LogUtil before sending. Responses reach the caller only through the handler passed in.
 */
package com.app.campus.util;

import android.content.Context;
import android.util.Log;

import com.app.campus.application.AppApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncHttpUtil {
    /**
     * One client serves all requests, so the timeout and any header set on it apply to every call,
     * including calls made on the instance returned by getClient.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(5000);
    }

    /**
     * Java picks the most specific overload, so a JsonHttpResponseHandler argument goes to the
     * logging overloads. Only other handler types end up here, without logging.
     */
    public static void get(String urlString, AsyncHttpResponseHandler res) {
        addCommonHeader();
        client.get(urlString, res);
    }

    public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) // 带参数访问
    {
        addCommonHeader();
        client.get(urlString, params, res);
    }

    public static void get(String urlString, JsonHttpResponseHandler res) // 不带参数，获取json对象或者数组
    {
        addCommonHeader();
        LogUtil.out("Get", urlString, null);
        client.get(urlString, res);
    }

    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) // 带参数，获取json对象或者数组
    {
        addCommonHeader();
        LogUtil.out("Get", urlString, params);
        client.get(urlString, params, res);
    }

    public static void get(String uString, BinaryHttpResponseHandler bHandler) // 下载数据使用，会返回byte数据
    {
        addCommonHeader();
        client.get(uString, bHandler);
    }

    public static void post(String urlString, RequestParams params, JsonHttpResponseHandler res) // 带参数，获取json对象或者数组
    {
        addCommonHeader();
        LogUtil.out("Post", urlString, params);
        client.post(urlString, params, res);
    }

    public static void delete(Context context, String urlString, RequestParams params, JsonHttpResponseHandler res) { // 带参数，获取json对象或者数组
        addCommonHeader();
        LogUtil.out("Delete", urlString, params);
        // Headers are passed as null; the authInfo header comes from the client itself.
        client.delete(context, urlString, null, params, res);
    }


    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * 添加公共Header
     */
    private static void addCommonHeader() {
        // Headers persist on the shared client, so the token is removed once login result becomes null.
        if (AppApplication.getInstance().getLoginResult() != null) {
            client.addHeader(C.AUTH_INFO, AppApplication.getInstance().getLoginResult().getToken());
            Log.d(C.LOG_TAG, "authInfo header added");
        } else {
            client.removeHeader(C.AUTH_INFO);
        }
    }
}
