package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/**
 * Reads the token out of the server's answer to a token request (Response.GetTokenRsp.token).
 */
class TokenParser {

    /** The token, or "" when the answer holds none. */
    String parseToken(ResponseData response) {
        if (response == null) {
            return "";
        }
        ArrayList<ResponseItem> items = response.select("Response.GetTokenRsp.token");
        if (items == null || items.isEmpty() || items.get(0).getText() == null) {
            return "";
        }
        return items.get(0).getText().trim();
    }
}
