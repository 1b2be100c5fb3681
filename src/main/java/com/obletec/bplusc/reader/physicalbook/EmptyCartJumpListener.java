/*
 * Handles the empty-cart button on the views first built by ShoppingCartPanel.initViews. It acts
 * exactly like EmptyCartButtonListener: when offline it clears the loading hints, stops the
 * refresh indicators and shows a toast; otherwise it broadcasts a channel jump with tag 47.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.beldetix.client.R;

class EmptyCartJumpListener implements View.OnClickListener {
  final ShoppingCartPanel owner;

  EmptyCartJumpListener(ShoppingCartPanel panel) {
    owner = panel;
  }

  @Override
  public void onClick(View v) {
    // The network check comes first, so no broadcast is sent while offline.
    if (!NetworkManager.getInstance(owner.mParent).isNetworkAvailable()) {
      owner.hideLoadingHint();
      owner.setViewsEnabled(false);
      owner.hideLogionLoadingHintView();
      Toast.makeText(owner.mParent, owner.mParent.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent("CHANNEL_JUMP_ACTIONcom.beldetix.client");
    intent.putExtra("CHANNEL_TAG_KEY", "47");
    owner.getContext().sendBroadcast(intent);
  }
}
