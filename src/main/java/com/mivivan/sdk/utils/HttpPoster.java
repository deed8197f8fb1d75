/*
 * Sends a string body as an HTTP POST with JSON headers and returns the response body, retrying by
 * recursion while attempts remain. post turns a parameter map into a JSON object string and hands
 * it to postWithRetry with no explicit timeout. postWithRetry counts down tryCount, AES-encrypts
 * the body and decrypts a 200 response whenever ProxyManager holds a non-empty key. Before the
 * body is written, configureConnection sets the method, timeouts and headers and opens the
 * connection.
 */
package com.mivivan.sdk.utils;

import android.text.TextUtils;

import gamesdk.core.client.proxy.ProxyManager;
import sdk.core.base.util.AesUtil;
import sdk.core.base.util.GwLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpPoster {
    private static final String TAG = "reeaheavr";

    /**
     * A timeout of 0 selects the 8000 ms default in configureConnection; tryCount is the total
     * number of attempts, not the number of extra retries.
     */
    public static String post(String path, TreeMap<String, String> params, int tryCount) {
        return postWithRetry(path, new JSONObject(params).toString(), tryCount, 0);
    }

    /**
     * The key is read afresh on each call, so encryption turns on or off as soon as ProxyManager's
     * key changes; a null or empty key means plain text.
     */
    public static boolean isEncrypted() {
        return (!TextUtils.isEmpty(ProxyManager.getInstance().getAesKey()));
    }


    /**
     * Returns the plain or decrypted body on 200, the empty string for any status other than 200
     * or 500, and null once no attempts remain. For example, tryCount 3 against a server that
     * keeps answering 500 makes three requests and then returns null, while tryCount 0 returns
     * null without sending anything.
     */
    public static String postWithRetry(String url, String params, int tryCount, int timeout) {
        String result = "";
        OutputStreamWriter out;
        int code;
        HttpURLConnection conn = null;
        BufferedReader in = null;
        if (tryCount < 1) {
            return null;
        }
        // Each retry receives this decremented count, so every path back into postWithRetry uses
        // up one attempt and the recursion ends.
        tryCount--;
        GwLog.info(TAG, url + "  请求内容 request params: " + params);
        // retries are given the plain params, the body is encrypted per attempt
        String body = params;
        if (isEncrypted()) {
            body = AesUtil.encrypt(ProxyManager.getInstance().getAesKey(), params);
            GwLog.info(TAG, "url: " + url + "    请求密文内容: " + body);
        }
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The user token goes out in x-pid only alongside an encrypted body.
            if (isEncrypted())
                conn.setRequestProperty("x-pid", ProxyManager.getInstance().getUserToken());
            configureConnection(conn, timeout);
            out = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
            out.write(body);
            out.flush();
            // The body must be fully written and closed before getResponseCode sends the request
            // and waits for the status.
            out.close();
            code = conn.getResponseCode();
            GwLog.info(TAG, "TryCount:" + (tryCount) + "https post url:" + url + ";  responseCode: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before it is decrypted.
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                GwLog.info(TAG, url + ";  code:200; result = " + result);

                if (isEncrypted()) {
                    result = AesUtil.decrypt(ProxyManager.getInstance().getAesKey(), result);
                    GwLog.info(TAG, "url: " + url + "   result解密: " + result);
                }
                in.close();
                return result;
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                GwLog.info("发送 POST 请求出现异常,code: " + conn.getResponseCode() + ", error: " + conn.getErrorStream() + "//URL=" + url);
                return postWithRetry(url, params, tryCount, timeout);
            }
            return result;
        } catch (SocketTimeoutException e) {
            GwLog.info("发送 POST 请求出现异常SocketTimeoutException error: " + e.getMessage() + "//URL=" + url);
            e.printStackTrace();
            return postWithRetry(url, params, tryCount, timeout);
        } catch (ProtocolException e) {
            GwLog.info("发送 POST 请求出现异常ProtocolException error: " + e.getMessage() + "//URL=" + url);
            e.printStackTrace();
            return postWithRetry(url, params, tryCount, timeout);
        } catch (IOException e) {
            GwLog.info("发送 POST 请求出现异常（errorCode:-1010）" + e.getMessage() + "//URL=" + url);
            e.printStackTrace();
            return postWithRetry(url, params, tryCount, timeout);
        } catch (Exception e) {
            GwLog.info("发送 POST 请求出现异常Exception error: " + e.getMessage() + "//URL=" + url);
            e.printStackTrace();
            return postWithRetry(url, params, tryCount, timeout);
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                GwLog.info("发送 POST 请求出现异常IOException error" + e.getMessage() + "//URL=" + url);
                e.printStackTrace();
            }
        }
    }


    /**
     * Timeouts are in milliseconds and apply separately to connecting and to each read; a timeout
     * of 0 or less falls back to 8000 ms for both.
     */
    private static void configureConnection(HttpURLConnection conn, int timeout) throws IOException {
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false);// 不允许使用缓存
        conn.setRequestMethod("POST");// 请求方式
        if (timeout > 0) {
            conn.setConnectTimeout(timeout);// 设置超时时间
            conn.setReadTimeout(timeout);
        } else {
            conn.setConnectTimeout(8000);// 设置超时时间
            conn.setReadTimeout(8000);
        }

        // Redirects are not followed, so a 3xx status reaches postWithRetry as is.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Accept", "application/json;charset=UTF-8");
        conn.setRequestProperty("Pragma", "no-cache");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.connect();
    }
}
