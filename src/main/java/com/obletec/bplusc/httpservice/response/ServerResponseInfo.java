package com.obletec.bplusc.httpservice.response;

/**
 * What the last server response said beyond its result: the upgrade message, shown when the
 * server refuses this client version; null when there is none.
 */
public final class ServerResponseInfo {

    public static String upgradeMessage;

    private ServerResponseInfo() {
    }
}
