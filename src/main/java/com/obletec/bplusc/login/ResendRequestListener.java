package com.obletec.bplusc.login;

/**
 * A request that is resent, or dropped, once the session has been renewed; the name its callers
 * use for {@link LoginCallback}.
 */
public abstract class ResendRequestListener implements LoginCallback {
}
