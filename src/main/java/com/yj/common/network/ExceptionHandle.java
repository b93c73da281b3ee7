/*
 * Turns any stream error into a Throwable whose message is user-facing Chinese text picked by the
 * error's type. Server error codes are kept in a ServerThrowable, so callers can branch on them.
 * HandleTransformer calls it from onErrorResumeNext.
 */
package com.yj.common.network;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionHandle {

    /**
     * 网络错误
     */
    public static final String NO_NETWORK = "无网络,请重试!";

    /**
     * 连接超时
     */
    public static final String TIME_OUT = "请求超时无响应！";

    /**
     * Checks run top to bottom and the first matching type wins. The original stack trace is
     * printed, but it is not attached as the cause of the returned Throwable.
     */
    public static Throwable handleException(Throwable e) {
        e.printStackTrace();
        Throwable throwable = null;
        if (e instanceof HttpException) {
            //   HTTP错误
            HttpException httpException = (HttpException) e;
            // The message is the HTTP reason phrase that retrofit's HttpException reports.
            throwable = new Throwable(httpException.message());
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            //   解析错误
            throwable = new Throwable("解析异常");
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            //   连接错误
            throwable = new Throwable(NO_NETWORK);
        } else if (e instanceof SSLHandshakeException) {
            //   证书验证
            throwable = new Throwable("证书验证异常");
        } else if (e instanceof ConnectTimeoutException
                || e instanceof SocketTimeoutException) {
            //   连接超时
            throwable = new Throwable(TIME_OUT);
        } else if (e instanceof ServerException) {
            //   服务端返回的错误码
            ServerException serverException = (ServerException) e;
            // For example, a Response with code 401 becomes a ServerException in HandleTransformer
            // and ends up here as a ServerThrowable carrying 401 and the server's msg.
            throwable = new ServerThrowable(serverException.getCode(), serverException.getMsg());
        } else {
            //   未知
            throwable = new Throwable(e.getMessage());
        }
        return throwable;
    }
}
