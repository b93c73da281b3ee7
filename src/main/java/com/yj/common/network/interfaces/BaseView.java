/*
 * Declares the one callback through which a view learns that a request failed.
 */
package com.yj.common.network.interfaces;

public interface BaseView {

    /**
     * 接口请求失败
     */
    void requestFail(Throwable e);
}
