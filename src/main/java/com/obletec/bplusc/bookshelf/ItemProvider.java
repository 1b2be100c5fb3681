/*
 * Supplies a raw, untyped list of items through getItems.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

public interface ItemProvider {
	List getItems();
}
