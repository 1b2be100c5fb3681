package com.obletec.bplusc.reader;

/**
 * The monthly ticket the server offers when a vote finds too few tickets: the ticket's title (its
 * code) and the price line shown under it on the purchase page.
 */
public class MonthlyTicketInfo {
    private final String ticketTitle;
    private final String ticketSubtitle;

    public MonthlyTicketInfo(String ticketTitle, String ticketSubtitle) {
        this.ticketTitle = ticketTitle;
        this.ticketSubtitle = ticketSubtitle;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public String getTicketSubtitle() {
        return ticketSubtitle;
    }
}
