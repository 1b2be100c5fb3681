/*
 * Keeps the reader's skin in step with installation of the night skin package. On install, if the
 * night theme preference is on and the skin is present, it selects that skin, broadcasts a skin
 * switch and puts the chapter list page into night mode. On removal, once the skin is gone, it
 * broadcasts the switch and turns the page's night mode off.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;

/**
 * Handler to switch content theme into night by receiver
 *
 */
class NightSkinReceiver extends BroadcastReceiver {
    final LocalBookReader reader;

    NightSkinReceiver(LocalBookReader localBookReader) {
        super();
        reader = localBookReader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry data of the form package:name, so dropping the first 8
        // characters leaves the bare package name.
        String packageName = intent.getDataString().substring(8);
        if (packageName.equals("com.ophone.reader.skin.night")) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (ReaderPreferences.isNightTheme()) {
                    if (ThemeResources
                            .isSkinInstalled("com.ophone.reader.skin.night")) {
                        ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                        reader.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                        if (reader.chapterListPage != null) {
                            reader.chapterListPage.setNightMode(ReaderPreferences.isNightTheme());
                        }
                    }
                }
            }
            // Removal leaves the stored skin mode as it is and only resets the page's night mode.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!ThemeResources
                        .isSkinInstalled("com.ophone.reader.skin.night")) {
                    reader.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    if (reader.chapterListPage != null) {
                        reader.chapterListPage.setNightMode(false);
                    }
                }
            }
        }
    }
}
