/*
 * Watches install and removal of the night skin package and keeps the reader's skin in step. An
 * install while the night theme is on selects that skin and broadcasts a skin switch; a removal
 * broadcasts the switch and turns night mode off in the chapter list. Other package names are
 * ignored.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;

/** 皮肤插件广播接收器 */
class SkinPackageReceiver extends BroadcastReceiver {
  final BookReader reader;

  SkinPackageReceiver(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // 去掉 "package:" 前缀得到包名
    String packageName = intent.getDataString().substring(8);
    if (packageName.equals("com.ophone.reader.skin.night")) {
      // An install acts only if the night theme preference is set and the skin is reported
      // installed; the chapter list then follows the night theme flag.
      if (Intent.ACTION_PACKAGE_ADDED.equals(action)
          && ReaderPreferences.isNightTheme()
          && ThemeResources
              .isSkinInstalled("com.ophone.reader.skin.night")) {
        ReaderPreferences
            .setSkinMode("com.ophone.reader.skin.night");
        reader.context
            .sendBroadcast(new Intent(
                "SKIN_SWITCH_BROADCASTcom.beldetix.client"));
        if (reader.chapterListView != null) {
          reader.chapterListView
              .setNightMode(ReaderPreferences.isNightTheme() ? true : false);
        }
      }

      // A removal acts only when the skin is no longer reported installed.
      if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
          && !ThemeResources
              .isSkinInstalled("com.ophone.reader.skin.night")) {
        reader.context
            .sendBroadcast(new Intent(
                "SKIN_SWITCH_BROADCASTcom.beldetix.client"));
        if (reader.chapterListView != null) {
          reader.chapterListView.setNightMode(false);
        }
      }
    }
  }
}
