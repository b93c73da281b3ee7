/*
 * Carries a failed reply's code and message as an unchecked exception, so it can be thrown inside
 * an RxJava operator without being declared.
 */
package com.yj.common.network;

/**
 * Thrown by HandleTransformer when a Response carries a code other than 200.
 */
public class ServerException extends RuntimeException {
    private final int code;
    private final String msg;

    public ServerException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
