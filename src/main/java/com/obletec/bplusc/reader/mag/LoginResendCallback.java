/*
 * Retries, after a login attempt, the request that needed it, chosen by requestType. Type 2
 * resends the chapter-info request, 8 the order request and 11 the promotion request. Any other
 * type does nothing. On a failed login only type 2 acts, by closing the reader.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

class LoginResendCallback implements LoginCallback {
    final MagazineReader reader;
    final int requestType;

    LoginResendCallback(MagazineReader reader, int requestType) {
        this.reader = reader;
        this.requestType = requestType;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess == true) {
            if (requestType == 2) {
                // resend GetChapterInfoRequest
                reader.sendGetChapterInfoRequest();
            } else if (requestType == 8) {
                // resend OrderRequest
                reader.sendOrderRequest();
            } else if (requestType == 11) {
                // resend PromotionRequest
                if (reader.catalogId != null) {
                    // Both branches replace catalogId with productId before sending. The promotion
                    // type "3" is kept, while any other or null type is cleared. Nothing is sent
                    // when catalogId was null.
                    if (reader.promotionType != null && reader.promotionType.equalsIgnoreCase("3")) {
                        reader.catalogId = reader.productId;
                        reader.sendPromotionRequest();
                    } else {
                        reader.catalogId = reader.productId;
                        reader.promotionType = null;
                        reader.sendPromotionRequest();
                    }
                }
            }

        } else {
            // A failed login for an order or promotion request leaves the reader open.
            if (requestType == 2) {
                reader.closeReader();
            }
        }


    }
}
