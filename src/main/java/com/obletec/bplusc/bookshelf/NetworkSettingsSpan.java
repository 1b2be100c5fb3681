/*
 * Clickable span that opens system settings from the login-failure text. A span in the view with
 * id alert_offline_text opens airplane-mode settings, and one in any other view opens wireless
 * settings. Links are drawn in the theme's link colour without an underline.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.login.NoContextAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class NetworkSettingsSpan extends ClickableSpan {
    private Context context;

    public NetworkSettingsSpan(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onClick(final View widget) {
        NoContextAlertDialog.finishExisting();
        // The branch depends on the clicked view, not on the span, so the span that
        // showLoginFailDialog puts in alert_dns_text always leads to wireless settings.
        if (widget.getId() == R.id.alert_offline_text) { // flightModeLink
            Intent flightModeIntent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
            this.context.startActivity(flightModeIntent);
        } else { // dnsLink
            Intent networkSettingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");
            this.context.startActivity(networkSettingsIntent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ThemeResources.getThemeColor(R.color.offline_dns_dialog_link_color));
        ds.setUnderlineText(false);
    }

}
