// Stand-in for the WeChat (Tencent "mm" open SDK) class of this name, which no registry serves:
// just what WXEntryActivity calls, so that sharing to WeChat runs where the SDK is absent.
package com.tencent.mm.sdk.openapi;

/** A request to send a message: a the transaction, b the message, c_3 the scene (0 a friend, 1 the moments). */
public class j extends a_2 {

    public String a;
    public WXMediaMessage b;
    public int c_3;
}
