/*
 * Link span that opens a system settings screen: airplane-mode settings when the clicked widget is
 * the alert_offline_text view, wireless settings for any other widget. Its text takes the theme's
 * link color with no underline.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class NetworkSettingsSpan extends ClickableSpan{
    private Context context;

    public NetworkSettingsSpan(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        // The choice rests only on the widget id, so the same span class serves both links.
        if(widget.getId() == R.id.alert_offline_text)
        {
            // 跳转到飞行模式设置
            intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        }
        else
        {
            // 跳转到无线网络设置
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ThemeResources.getColor(R.color.offline_dns_dialog_link_color));
        ds.setUnderlineText(false);
    }
}
