/*
 * Holds id, goodsNumber and amount, all Strings with getters only, so they stay null unless
 * written directly.
 */
package com.yj.common.network.bean;

public class GoodsItem {
    private String id;
    private String goodsNumber;
    private String amount;

    public GoodsItem() {
    }

    public String getId() {
        return id;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getAmount() {
        return amount;
    }
}
