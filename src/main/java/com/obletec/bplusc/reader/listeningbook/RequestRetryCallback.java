/*
 * Login callback that, after an automatic re-login, either repeats the request named by
 * requestType or handles its failure. On success, types 2, 9 and 11 show loadingDialog and resend
 * chapter info, subscribe content or subscribe catalog. Type 4 instead dismisses the progress
 * dialog and adds the user bookmark. On failure, types 2, 9 and 11 leave the screen, while type 4
 * only dismisses the progress dialog. Any other type does nothing in either case.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 重试UI回调接口，在自动登录并尝试重新发送请求后的操作。
 */
class RequestRetryCallback implements LoginCallback {
    
    final ListeningBookActivity activity;
    final int requestType;

    /**
     * 构造方法。
     * 
     * @param requestType 请求发送类型。
     */
    RequestRetryCallback(ListeningBookActivity activity, int requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }
    
    /**
     * 如果登录成功，重试请求，否则，根据请求类型作相应的处理。
     */
    @Override
    public void resendRequest(boolean result) {
        if (result) {
            switch (requestType) {
            case 2:
                activity.loadingDialog.show();
                activity.requestChapterInfo();
                break;
            case 4:
                activity.dismissProgressDialog();
                activity.addUserBookmark();
                break;
            case 9:
                activity.loadingDialog.show();
                // Subscribe content is resent with 0 and two nulls, the same arguments
                // DeferredLoginTask passes.
                activity.requestSubscribeContent(0, null, null);
                break;
            case 11:
                activity.loadingDialog.show();
                activity.requestSubscribeCatalog();
                break;
            default:
                break;
            }
        } else {
            switch (requestType) {
            case 2:
                activity.backToLastView();
                break;
            case 4:
                activity.dismissProgressDialog();
                break;
            case 9:
                activity.backToLastView();
                break;
            case 11:
                activity.backToLastView();
                break;
            default:
                break;
            }
        }
    }
}
