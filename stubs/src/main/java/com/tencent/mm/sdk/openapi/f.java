// Stand-in for the WeChat (Tencent "mm" open SDK) class of this name, which no registry serves:
// just what WXEntryActivity calls, so that sharing to WeChat runs where the SDK is absent.
package com.tencent.mm.sdk.openapi;

/** Receives WeChat's requests and answers. */
public interface f {

    void a(a_2 req);

    void a(b resp);
}
