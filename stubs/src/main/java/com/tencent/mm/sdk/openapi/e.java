// Stand-in for the WeChat (Tencent "mm" open SDK) class of this name, which no registry serves:
// just what WXEntryActivity calls, so that sharing to WeChat runs where the SDK is absent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The client's handle on WeChat. */
public interface e {

    /** Whether WeChat is installed. */
    boolean a();

    /** Registers the application id with WeChat. */
    boolean a(String appId);

    /** Hands an intent WeChat sent back to the handler; false when it carries no answer. */
    boolean a(Intent intent, f handler);

    /** Sends a request to WeChat; false when it could not be sent. */
    boolean a(a_2 request);
}
