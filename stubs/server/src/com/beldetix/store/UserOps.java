package com.beldetix.store;

import java.io.IOException;

/**
 * Part of the store server stand-in: what each user keeps on the server (bookmarks, notes, favourites,
 * cloud shelf, comments, votes and marks, cart, user info), in memory; acknowledgements answer 0.
 */
public final class UserOps {

    private final StoreServer server;

    UserOps(StoreServer server) {
        this.server = server;
    }

    public void downloadContentAck(Call call) throws IOException {
        call.reply("0", "");
    }
}
