package com.obletec.bplusc.reader.comic;

/**
 * Keeps the parameters of a chapter order, so the order can be sent again after a login.
 */
class OrderHelper {
    private final String orderParam;

    OrderHelper(String orderParam) {
        this.orderParam = orderParam;
    }

    String getOrderParam() {
        return orderParam;
    }
}
