package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.ResponseParser;
import com.obletec.bplusc.presenter.model.ResponseData;

import java.util.Hashtable;
import java.util.Map;

/**
 * Reads the settings the server sends with a login (for example downloadCodeRate).
 */
public final class LoginDataStore {

    private static final LoginDataStore INSTANCE = new LoginDataStore();

    private LoginDataStore() {
    }

    public static LoginDataStore getInstance() {
        return INSTANCE;
    }

    /** Each setting's name and value; empty when the answer holds none. */
    public Hashtable<String, Object> parseConfig(ResponseData response) {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        if (response == null) {
            return table;
        }
        Map<String, String> values = new ResponseParser().parse(response);
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    table.put(e.getKey(), e.getValue());
                }
            }
        }
        return table;
    }
}
