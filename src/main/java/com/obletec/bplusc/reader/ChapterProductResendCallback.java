/*
 * Resumes a request that a disconnect dialog or login prompt interrupted; the tag given at
 * construction picks which one. A failed login finishes the screen with result 1. The prepay and
 * common catalog tags set pendingAction 2 or 1 and request payment. The other known tags
 * re-subscribe, refetch the product info or restart the download. Any unknown tag falls back to
 * subscribeByContentType(true).
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class ChapterProductResendCallback implements LoginCallback {
    final ChapterProductRichInfo info;
    final String requestTag;

    ChapterProductResendCallback(ChapterProductRichInfo info, String requestTag) {
        super();
        this.info = info;
        this.requestTag = requestTag;
    }

    @Override
    public void resendRequest(boolean succeed) {
        if (!succeed) {
            info.setResult(1);
            info.finish();
        } else {
            if (requestTag.equals("requestIsFromPrepayCatalog")) {
                info.pendingAction = 2;
                info.requestCatalogPay();
            } else if (requestTag.equals("requestIsFromCommonCatalog")) {
                info.pendingAction = 1;
                info.requestCatalogPay();
            } else if (requestTag.equals("requestIsFromFascicleSubscribeContent")){
                // The ids come from productInfo, so it must already be loaded when this tag is
                // used.
                info.productId = info.productInfo.getProductId();
                info.fascicleId = info.productInfo.getFascicleId();
                info.sendSubscribeRequest();
            } else if (requestTag.equals("requestIsGetContentProductInfo")) {
                info.requestChapterProduct();
            } else if (requestTag.equals("requestIsBatchFascicleDownload")) {
                info.requestDownload();
            } else {
                info.subscribeByContentType(true);
            }
        }
    }
}
