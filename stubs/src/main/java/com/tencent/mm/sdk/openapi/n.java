// Stand-in for the WeChat (Tencent "mm" open SDK) class of this name, which no registry serves:
// just what WXEntryActivity calls, so that sharing to WeChat runs where the SDK is absent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Makes the handle on WeChat. This stand-in finds WeChat by its package; a message goes to it as
 * a plain text share (title, description and address), and an answer comes back as the extra
 * "_wxapi_baseresp_errcode".
 */
public final class n {

    private static final String WECHAT = "com.tencent.mm";

    private n() {
    }

    public static e a(final Context context, final String appId, boolean checkSignature) {
        return new e() {
            private String registered;

            @Override
            public boolean a() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ex) {
                    return false;
                }
            }

            @Override
            public boolean a(String id) {
                registered = id;
                return id != null;
            }

            @Override
            public boolean a(Intent intent, f handler) {
                if (intent == null || handler == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                    return false;
                }
                handler.a(new b(intent.getIntExtra("_wxapi_baseresp_errcode", -1)));
                return true;
            }

            @Override
            public boolean a(a_2 request) {
                if (!(request instanceof j) || !a() || registered == null) {
                    return false;
                }
                WXMediaMessage msg = ((j) request).b;
                StringBuilder text = new StringBuilder();
                if (msg != null) {
                    text.append(msg.title == null ? "" : msg.title);
                    if (msg.description != null) {
                        text.append('\n').append(msg.description);
                    }
                    if (msg.mediaObject instanceof WXWebpageObject) {
                        text.append('\n').append(((WXWebpageObject) msg.mediaObject).webpageUrl);
                    }
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setPackage(WECHAT);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(send);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            }
        };
    }
}
