/*
 * Login callback that resends the reader request matching its type once connected: type 2 reloads
 * the catalog and records the order, type 8 resends the month-ticket purchase, and type 11
 * rebuilds the order parameter from the order helper and sends the order.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

class ResendActionListener implements LoginCallback {
    final ComicReader reader;
    final int requestType;

    ResendActionListener(ComicReader reader, int requestType) {
        super();
        this.reader = reader;
        this.requestType = requestType;
    }

    @Override
    public void resendRequest(boolean flag) {
        // When the check fails, only type 2 exits the reader; the other types stop silently.
        if (flag) {
            if (requestType == 2) {
                reader.sendCatalogRequest();
                reader.recordRequestOrder();
            } else if (requestType == 8) {
                reader.sendBuyMonthRequest();
            } else if (requestType == 11 && reader.orderParam != null) {
                if (reader.payType != null && reader.payType.equalsIgnoreCase("3")) {
                    if (reader.orderHelper != null) {
                        reader.orderParam = reader.orderHelper.getOrderParam();
                    }
                    reader.sendOrderRequest();
                } else {
                    if (reader.orderHelper != null) {
                        reader.orderParam = reader.orderHelper.getOrderParam();
                    }
                    reader.payType = null;
                    reader.sendOrderRequest();
                }
            }
        } else if (requestType == 2) {
            reader.exitReader();
        }
    }
}
