/*
 * Reacts when the panel's loading hint is cancelled. It stops both pull-to-refresh indicators,
 * marks a refresh as pending, and shows the cancel view if the screen would otherwise be blank.
 */
package com.obletec.bplusc.reader.physicalbook;

import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;

class CartRefreshCallback implements ErrorCallback {
  final ShoppingCartPanel owner;

  CartRefreshCallback(ShoppingCartPanel panel) {
    owner = panel;
  }

  @Override
  public void onCancel() {
    owner.setViewsEnabled(false);
    owner.pendingRefresh = true;
    // The cancel view appears only when there are no cart items and the empty-cart view is not on
    // screen.
    if ((owner.cartItems == null || owner.cartItems.size() == 0) && (owner.emptyCartView == null || !owner.emptyCartView.isShown())) {
      owner.showCancelView();
    }
  }
}
