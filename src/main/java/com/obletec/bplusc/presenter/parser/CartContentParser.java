package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/**
 * Reads a shopping-cart reply (getBookCart). The items read last are kept for the cart screen, which
 * asks for them after the parse.
 */
public class CartContentParser {

    private static ArrayList<CartContentItem> cartItems = new ArrayList<CartContentItem>();

    private final ResponseData data;

    /** The kind of cart (as the screen numbers them); only kept. */
    private final int type;

    public CartContentParser(ResponseData data, int type) {
        this.data = data;
        this.type = type;
    }

    /** Reads the reply's CartItem (or ContentInfo) elements; a reply without any leaves the list empty. */
    public void parse() {
        ArrayList<CartContentItem> items = new ArrayList<CartContentItem>();
        ArrayList<ResponseItem> found = ItemBinder.all(data, "CartItem");
        if (found.isEmpty()) {
            found = ItemBinder.all(data, "ContentInfo");
        }
        for (ResponseItem item : found) {
            CartContentItem cartItem = ItemBinder.bind(item, new CartContentItem());
            if (cartItem.id == null) {
                cartItem.id = item.getChildText("contentID", "itemID");
            }
            items.add(cartItem);
        }
        cartItems = items;
    }

    public int getType() {
        return type;
    }

    public static ArrayList<CartContentItem> getCartItems() {
        return cartItems;
    }
}
