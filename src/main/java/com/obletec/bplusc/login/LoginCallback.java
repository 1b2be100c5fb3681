package com.obletec.bplusc.login;

/**
 * Told the outcome of a re-login: a request that failed on an expired session is resent when
 * the login succeeded, and dropped otherwise.
 */
public interface LoginCallback {

    /**
     * @param resend true when the login succeeded and the request should be sent again
     */
    void resendRequest(boolean resend);
}
