/*
 * Orders cart items by the integer value of their id, smallest first, so
 * ShoppingCartPanel.sortedCartItems can fix the display order of the cart.
 */
package com.obletec.bplusc.reader.physicalbook;

import com.obletec.bplusc.presenter.parser.CartContentItem;

import java.util.Comparator;

class CartItemComparator implements Comparator {
  final ShoppingCartPanel owner;

  CartItemComparator(ShoppingCartPanel panel) {
    owner = panel;
  }

  public int compareItems(CartContentItem lhs, CartContentItem rhs) {
    // Ids 12 and 3 give 1, so 3 sorts first. An id that is not numeric throws here, and
    // sortedCartItems catches that and keeps the unsorted list.
    return (Integer.valueOf(lhs.id).intValue() < Integer.valueOf(rhs.id).intValue() ? -1 :
        (Integer.valueOf(lhs.id).intValue() == Integer.valueOf(rhs.id).intValue() ? 0 : 1));
  }

  @Override
  public int compare(Object first, Object second) { return compareItems((CartContentItem) first, (CartContentItem) second); }
}
