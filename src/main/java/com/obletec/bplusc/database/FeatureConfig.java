package com.obletec.bplusc.database;

/**
 * Database features of this build. USE_SHOPPINGCART_SYNC 0: the shopping cart is kept in the
 * local shoppingcart table (1 would keep it on the server only).
 */
public final class FeatureConfig {

    public static final int USE_SHOPPINGCART_SYNC = 0;

    private FeatureConfig() {
    }
}
