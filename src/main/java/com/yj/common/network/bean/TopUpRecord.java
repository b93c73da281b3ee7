/*
 * Read-only record of one top-up: creation time, paid amount, order id and goods name. All are
 * kept as Strings, so amounts and times arrive unparsed.
 */
package com.yj.common.network.bean;

public class TopUpRecord {
    private String createTime;
    private String payAmount;
    private String orderId;
    private String goodsName;

    public TopUpRecord() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
