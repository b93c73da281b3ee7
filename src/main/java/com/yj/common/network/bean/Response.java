/*
 * The type parameter fixes what data holds, so one class wraps every payload shape; msg carries
 * the server's text alongside the code.
 */
package com.yj.common.network.bean;

/**
 * The server's reply envelope; code 200 means success.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public Response() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
