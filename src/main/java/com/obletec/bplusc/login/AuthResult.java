/*
 * Parses an XML authentication answer with Android's pull parser into a case-insensitive map of
 * leaf values plus a list of channel entries, and keeps the most recently built object in a static
 * field. The constructor parses first, then copies six values into public fields, then becomes the
 * shared instance; the getters read the map on each call. A malformed body is logged and keeps
 * whatever was read before the error.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.util.Xml;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.view.AdItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the server answered to an authentication: the body of the AuthenticateRsp response. Each
 * leaf element is read by its name (userID, loginName, nickName, sessionKey, sessionToken,
 * smsSwitch, userType, isForceUpdate, resultArg, imageURL, imageName, channelID, password, token,
 * freeTicket, purchaseTicket); each Channel element gives one entry of the channel list. The last
 * answer is kept for {@link #getInstance()}.
 */
public class AuthResult {

    private static final String TAG = "AuthResult";

    /**
     * Replaced by every construction, so the latest answer wins; nothing synchronizes access to
     * it.
     */
    private static AuthResult instance;

    /**
     * Keys are lower-cased on both put and get, so userID and USERID match; a repeated element
     * keeps its last text.
     */
    private final Map<String, String> values = new HashMap<String, String>();
    private final ArrayList<AdItem> channelList = new ArrayList<AdItem>();

    public String imageUrl;
    public String imageName;
    public String sessionKey;
    public String sessionToken;
    public String smsSwitch;
    public String userType;

    public AuthResult(Context context, String body) {
        parse(body);
        imageUrl = value("imageURL");
        imageName = value("imageName");
        sessionKey = value("sessionKey");
        sessionToken = value("sessionToken");
        smsSwitch = value("smsSwitch");
        userType = value("userType");
        instance = this;
    }

    /** The last authentication answer; an empty one before the first. */
    public static AuthResult getInstance() {
        // Builds an answer from a null body: every value is null and the channel list is empty.
        if (instance == null) {
            instance = new AuthResult(null, null);
        }
        return instance;
    }

    private void parse(String body) {
        if (body == null || body.length() == 0) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            AdItem channel = null;
            // The element whose text is awaited; it is cleared at every end tag so text after a
            // closing tag is not stored under that element's name.
            String tag = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("Channel".equalsIgnoreCase(tag)) {
                        channel = new AdItem();
                    }
                } else if (ev == XmlPullParser.TEXT && tag != null) {
                    // Whitespace between elements arrives as TEXT events and is dropped here.
                    String text = parser.getText().trim();
                    if (text.length() == 0) {
                        continue;
                    }
                    // Inside a Channel, channelID and channelIndex go to the entry; outside one,
                    // channelID lands in the map and is what getChannelId returns. Other elements
                    // inside a Channel still go to the map.
                    if (channel != null && "channelID".equalsIgnoreCase(tag)) {
                        channel.channelId = text;
                    } else if (channel != null && "channelIndex".equalsIgnoreCase(tag)) {
                        channel.channelIndex = text;
                    } else {
                        values.put(tag.toLowerCase(), text);
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("Channel".equalsIgnoreCase(parser.getName()) && channel != null) {
                        // A Channel without a channelID is discarded.
                        if (channel.channelId != null) {
                            channelList.add(channel);
                        }
                        channel = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "cannot parse authentication answer: " + e);
        }
    }

    private String value(String name) {
        return values.get(name.toLowerCase());
    }

    /** Whether the server offers a newer client. */
    public boolean isForceUpdate() {
        String v = value("isForceUpdate");
        // Accepts "1" or "true" in any case; anything else, including a missing value, gives
        // false.
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    public String getUserId() {
        return value("userID");
    }

    public String getLoginName() {
        return value("loginName");
    }

    public String getNickName() {
        return value("nickName");
    }

    /** "1" when the server allows logging in automatically next time. */
    public String getResultArg() {
        return value("resultArg");
    }

    public String getChannelId() {
        return value("channelID");
    }

    public ArrayList<AdItem> getChannelList() {
        return channelList;
    }

    public String getPassword() {
        return value("password");
    }

    public String getToken() {
        return value("token");
    }

    public String getFreeTicket() {
        return value("freeTicket");
    }

    public String getPurchaseTicket() {
        return value("purchaseTicket");
    }

    public String getMsisdn() {
        return value("msisdn");
    }
}
