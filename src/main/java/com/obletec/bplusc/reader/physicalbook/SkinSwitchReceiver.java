/*
 * Re-applies skin resources on the given book view when the skin-switch broadcast sent from the
 * cart menu arrives.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinSwitchReceiver extends BroadcastReceiver {

  final AbsBookAbstract book;

  SkinSwitchReceiver(AbsBookAbstract bookIn) {
    book = bookIn;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    // The action is matched without regard to case, and other actions are ignored.
    if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent.getAction())) {
      book.updateUIResource();
    }
  }

}
