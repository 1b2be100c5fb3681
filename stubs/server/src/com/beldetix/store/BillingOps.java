package com.beldetix.store;

import java.io.IOException;

/**
 * Part of the store server stand-in: billing answers unpaid. Every purchase is refused with the app's own
 * "balance not enough" code (2049) and nothing charged is delivered; the order list is empty.
 */
public final class BillingOps {

    static final String NOT_PAID = "2049";

    public void subscribeContent(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void subscribeContent2(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void subscribeContent4(Call call) throws IOException {
        call.replyMultipart(NOT_PAID, "", new java.util.ArrayList<String[]>(), new java.util.ArrayList<byte[]>());
    }

    public void subscribeCatalog(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void subscribeFascicle(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void batchSubscribeChapter(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void batchSubscribeFascicle(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void submitMonthlyTicket(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void presentBook(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    public void bindPayMsisdn(Call call) throws IOException {
        call.reply(NOT_PAID, "");
    }

    /** No paying number is ever bound, so none is left bound. */
    public void unbindPayMsisdn(Call call) throws IOException {
        call.reply("0", "");
    }

    public void getBookOrder(Call call) throws IOException {
        call.reply("0", "");
    }
}
