/*
 * A checked Throwable that pairs the message, stored through super(msg), with a numeric code.
 */
package com.yj.common.network;

/**
 * A server error code with its message, as handed to the views by ExceptionHandle.
 */
public class ServerThrowable extends Throwable {
    private final int code;

    public ServerThrowable(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
