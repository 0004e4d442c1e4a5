/*
 * Sends a body streamed from an InputStream to a URL over HttpURLConnection, with a JSON content
 * type and the stored login token, and collects the response text into an HttpRes. Before each
 * request, initParams fills static channel, IMEI and version-code caches once a context is
 * available. Any exception during the exchange is logged and mapped to the 500 code, so callers
 * see failures through HttpRes. getGson lazily creates one shared GsonBuilder.
 */
package com.app.campus.util;

import android.content.Context;
import android.util.Log;

import com.app.campus.application.AppApplication;
import com.app.campus.service.HttpRes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * 封装Http请求
 */
public class RestUtil {
	
	public static final String POST = "POST";
	
	private static GsonBuilder builder;
	
	private static String channel = "";
	private static String imei = "";
	private static int appVersionCode = 0;
			
	/**
	 * 连接超时
	 */
	public static final Integer TIME_OUT_CONNECTION = 20 * 1000;
	
	/**
	 * 	socket 超时
	 */
	public static final Integer TIME_OUT_SOCKET = 20 * 1000;
	
	/**
	 * The caller keeps ownership of inputStream: it is read to its end but not closed here.
	 */
	public static HttpRes httpOutputStream(Context context, InputStream inputStream, String urlStr, String... protocol)
            throws IOException, JSONException {

        	initParams(context);
        	
        	String response = "";
        	int responseCode;
        	
            String useProtocol = POST;//默认使用POST方式

            // A non-empty first protocol argument such as "PUT" replaces POST; no argument or an
            // empty string keeps POST.
            if (protocol != null && protocol.length != 0 && protocol[0].length() != 0) {
            	useProtocol = protocol[0];
            }

            HttpRes httpRes = new HttpRes();
            HttpURLConnection conn = null;
            try {
            	// Read inside the try, so a missing login result is reported as a 500 result
            	// instead of an exception.
            	String token = AppApplication.getInstance().getLoginResult().getToken();
                Log.d("log", "httpOutputStream url :" + urlStr);

                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                
                conn.setDoInput(true);//默认为true
                conn.setDoOutput(true);//是否输出参数
                conn.setRequestMethod(useProtocol);
                // 20 * 1000 is 20000 ms, a 20-second limit on establishing the connection.
                conn.setConnectTimeout(TIME_OUT_CONNECTION);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("authInfo", token);//设置登录成功后的token、请求头

                conn.connect();

                OutputStream os = conn.getOutputStream();

                byte[] buffer = new byte[1024];
                int x = 0;

                // Copies the body in chunks of up to 1024 bytes until read returns -1.
                while ((x = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, x);    // 上传
                    os.flush();
                }

                os.close();
                responseCode = conn.getResponseCode();        // A Status code that is returned by the HTTP Server
                // Statuses below 400 are read from the normal stream and 400 or above from the
                // error stream, so a 401 body is still captured.
                InputStream is = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String readLine;
                // readLine drops line terminators, so a multi-line body is joined into one string
                // without newlines.
                while ((readLine = br.readLine()) != null) {
                	response += readLine;
                }
                
                is.close();
                br.close();

            } catch (Exception e) {//异常
                Log.e("log", "httpOutputStream failed", e);
                // Any failure, from a malformed URL to a read error, becomes 500, with response
                // holding whatever was read before it.
                responseCode = HttpRes.HTTP_RESPONSE_RESULT_500;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

    		Log.d("log", "httpOutputStream responseCode:" + responseCode);

    		// Only 200, 500 and 401 are copied into httpRes; any other status, such as 404,
    		// returns it as its constructor left it.
    		if (responseCode == HttpRes.HTTP_RESPONSE_RESULT_200) {//请求成功
    			httpRes.setResultCode(responseCode);
        		httpRes.setResult(response);
    		} else if(responseCode == HttpRes.HTTP_RESPONSE_RESULT_500){//请求失败
    			httpRes.setResultCode(responseCode);
        		httpRes.setResult(response);
    		} else if(responseCode == HttpRes.HTTP_RESPONSE_RESULT_401) {//请求非法
    			httpRes.setResultCode(responseCode);
        		httpRes.setResult(response);
    		}

            return httpRes;
        }

	
	private static void initParams(Context context) {
		// Each cached value is fetched only while still blank or zero and a context is given; once
		// filled, the static field keeps it.
		if (StringUtil.isBlank(channel)) {
			if (context != null) {
				channel = AppUtil.getChannelName(context);
			}
		}
		
		if (StringUtil.isBlank(imei)) {
			if (context != null) {
				imei = SysUtil.getImei(context);
			}
		}
		
		if (appVersionCode == 0) {
			if (context != null) {
				appVersionCode = AppUtil.getAppVersionCode(context);
			}
		}
	}
	
	protected static Gson getGson() {
		// The builder is created once and reused, but create() returns a new Gson on every call.
		if(builder == null) {
			builder = new GsonBuilder();
		}
		
		return builder.create();
	}

}
