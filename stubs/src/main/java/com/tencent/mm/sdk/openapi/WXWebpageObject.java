// Stand-in for the WeChat (Tencent "mm" open SDK) class of this name, which no registry serves:
// just what WXEntryActivity calls, so that sharing to WeChat runs where the SDK is absent.
package com.tencent.mm.sdk.openapi;

/** A web page to share: its address. */
public class WXWebpageObject {

    public String webpageUrl;
}
