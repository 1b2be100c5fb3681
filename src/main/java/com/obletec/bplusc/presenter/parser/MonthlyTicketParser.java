package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.MonthlyTicketInfo;

/**
 * Reads a monthly-ticket reply for the chapter list: the ticket's title and the line under it,
 * both for a vote that went through and for one refused for want of tickets (7107).
 */
public class MonthlyTicketParser {

    private static MonthlyTicketParser instance;

    public static synchronized MonthlyTicketParser getInstance() {
        if (instance == null) {
            instance = new MonthlyTicketParser();
        }
        return instance;
    }

    /** The ticket; null when the reply holds none. */
    public MonthlyTicketInfo parseSubmitResult(ResponseData data) {
        ResponseItem item = ItemBinder.first(data, "MonthlyTicket", "TicketInfo");
        if (item == null) {
            return null;
        }
        return new MonthlyTicketInfo(item.getChildText("title", "ticketTitle"),
                item.getChildText("subtitle", "ticketSubtitle"));
    }

    public MonthlyTicketInfo parseTicketShortage(ResponseData data) {
        return parseSubmitResult(data);
    }
}
