package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.TtsVoiceConfig;

import java.util.ArrayList;

/**
 * Reads a monthly-ticket reply (submitMonthlyTicket). The readers keep the result in a
 * TtsVoiceConfig: the content id as its id, the ticket's title and subtitle as its language and
 * label, the tickets given and those left as its speed and volume.
 */
public class TicketParser {

    private static TicketParser instance;

    public static synchronized TicketParser getInstance() {
        if (instance == null) {
            instance = new TicketParser();
        }
        return instance;
    }

    /** The ticket of a successful submit; null when the reply holds none. */
    public TtsVoiceConfig parse(ResponseData data) {
        if (data == null) {
            return null;
        }
        ArrayList<ResponseItem> found = data.selectAll("MonthlyTicket");
        if (found == null) {
            found = data.selectAll("TicketInfo");
        }
        if (found == null) {
            return null;
        }
        ResponseItem item = found.get(0);
        TtsVoiceConfig ticket = new TtsVoiceConfig();
        ticket.setVoiceId(item.getChildText("contentID", "contentId"));
        ticket.setLanguage(item.getChildText("title", "ticketTitle"));
        ticket.setLabel(item.getChildText("subtitle", "ticketSubtitle"));
        ticket.setSpeed(item.getChildInt(0, "count", "ticketCount"));
        ticket.setVolume(item.getChildInt(0, "remainCount", "leftCount"));
        return ticket;
    }

    public TtsVoiceConfig parseSubmitResult(ResponseData data) {
        return parse(data);
    }

    /** The ticket details a refused submit (7107, no tickets left) carries for the buy dialog. */
    public TtsVoiceConfig parseError(ResponseData data) {
        return parse(data);
    }

    public TtsVoiceConfig parseOrderedResult(ResponseData data) {
        return parse(data);
    }

    public TtsVoiceConfig parseTicketCodeResult(ResponseData data) {
        return parse(data);
    }

    public TtsVoiceConfig parseMonthTicket(ResponseData data) {
        return parse(data);
    }

    public TtsVoiceConfig parseBuyTicket(ResponseData data) {
        return parse(data);
    }
}
