package com.obletec.bplusc.httpservice.network;

/**
 * The kind of connection the device uses: Wi-Fi, a mobile data connection through the internet
 * APN, a mobile connection through a WAP gateway, or none / unknown.
 */
public enum NetworkType {
    WIFI,
    MOBILE_NET,
    MOBILE_WAP,
    UNKNOWN
}
