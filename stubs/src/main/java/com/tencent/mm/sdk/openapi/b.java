// Stand-in for the WeChat (Tencent "mm" open SDK) class of this name, which no registry serves:
// just what WXEntryActivity calls, so that sharing to WeChat runs where the SDK is absent.
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request: a is its code (0 sent, -2 cancelled, -1/-3/-4 failed, -5 unsupported). */
public class b {

    public int a;

    public b() {
    }

    public b(int code) {
        a = code;
    }
}
