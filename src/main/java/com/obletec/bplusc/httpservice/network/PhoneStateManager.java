package com.obletec.bplusc.httpservice.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.crypto.Crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The SIM card side of the SMS login: which operator the SIM belongs to, the hash of its IMSI,
 * the token the server issued for it (kept as received, encrypted), the request counter that
 * goes into each stoken, and the verification SMS.
 */
public class PhoneStateManager {

    /** Operator numbers and SMS settings the login reads from the server's SIM table. */
    public static int defaultSimState;
    public static int defaultSmsMode;
    public static int defaultRetryCount;
    public static String primaryNumber;
    public static String secondaryNumber;
    public static String tertiaryNumber;
    /** 2: every SMS login asks the user first, as it is charged. */
    public static int smsMode;

    private static final String PREFS = "phone_state";

    private static PhoneStateManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private boolean sending;
    private String random;
    private int signalLevel = -1;

    private PhoneStateManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PhoneStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneStateManager(context);
        }
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String imsi() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 1 for China Mobile, 2 for China Unicom, 3 for China Telecom, 0 when unknown; from the given
     * IMSI, or from the SIM's operator code when it is null.
     */
    public int getOperatorType(String imsi) {
        String code = imsi;
        if (code == null) {
            TelephonyManager tm = telephony();
            code = tm == null ? null : tm.getSimOperator();
        }
        if (code == null || code.length() < 5) {
            return 0;
        }
        String mccMnc = code.substring(0, 5);
        if ("46000".equals(mccMnc) || "46002".equals(mccMnc) || "46007".equals(mccMnc) || "46008".equals(mccMnc)) {
            return 1;
        }
        if ("46001".equals(mccMnc) || "46006".equals(mccMnc) || "46009".equals(mccMnc)) {
            return 2;
        }
        if ("46003".equals(mccMnc) || "46005".equals(mccMnc) || "46011".equals(mccMnc)) {
            return 3;
        }
        return 0;
    }

    /** True when the SIM's operator is not the one of the network the phone is on. */
    public boolean isOperatorMismatch() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return false;
        }
        return getOperatorType(tm.getSimOperator()) != getOperatorType(tm.getNetworkOperator());
    }

    public boolean isSimReady() {
        TelephonyManager tm = telephony();
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The phone's device id (IMEI), else its Android id; "" when neither can be read. */
    public String getDeviceId() {
        String id = null;
        try {
            TelephonyManager tm = telephony();
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null) {
            id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public String getPhoneNumber() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Follows the signal strength, so that a request is not tried without coverage. */
    public void startSignalListener() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return;
        }
        tm.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                signalLevel = signalStrength.getLevel();
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /** True when a request may go out now: the network is there and, if known, so is a signal. */
    public boolean checkNetworkSwitch() {
        return NetworkManager.getInstance(context).isNetworkAvailable() && signalLevel != 0;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The hash of the current SIM's IMSI, or "" without a SIM. */
    public String getSimsi() {
        String imsi = imsi();
        return imsi == null ? "" : md5(imsi);
    }

    /** Remembers the current SIM, so that a later change of card can be seen. */
    public void storeImsiHash() {
        prefs.edit().putString("imsi_hash", getSimsi()).commit();
    }

    public String getCachedImsiHash() {
        return prefs.getString("imsi_hash", "");
    }

    public boolean hasSimChanged() {
        return !getSimsi().equals(getCachedImsiHash());
    }

    /** Keeps the token the server issued for this SIM, as it came ("" forgets it). */
    public void saveSimSerial(String token) {
        prefs.edit().putString("token", token == null ? "" : token).commit();
    }

    public String getStoredSerial() {
        return prefs.getString("token", "");
    }

    public String getDecryptedStored() {
        return Crypto.decrypt(getStoredSerial());
    }

    public void saveCounter(int counter) {
        prefs.edit().putInt("counter", counter).commit();
    }

    /** Sets the request counter to the server's value. */
    public void setCounter(int counter) {
        saveCounter(counter);
    }

    public void setCounterInfo(String info) {
        prefs.edit().putString("counter_info", info == null ? "" : info).commit();
    }

    /** Forgets the token and the counter, as the server no longer knows them. */
    public void reset() {
        prefs.edit().remove("token").remove("counter").remove("counter_info").commit();
    }

    /** Moves the request counter on and returns its new value. */
    public synchronized int incrementCounter() {
        int counter = prefs.getInt("counter", 0) + 1;
        saveCounter(counter);
        return counter;
    }

    /** The stoken of a request: the hash of the token, the SIM and the request counter. */
    public String buildCountedStoken(String token, int counter) {
        if (token == null) {
            return null;
        }
        return md5(token + getCachedImsiHash() + counter);
    }

    public String buildStoken(String token) {
        if (token == null) {
            return null;
        }
        return md5(token + getCachedImsiHash());
    }

    /** The random code of the last verification SMS. */
    public String getRandom() {
        return random;
    }

    public boolean isSending() {
        return sending;
    }

    public void resetSending() {
        sending = false;
    }

    /** Sends the login verification SMS, with a new random code, to the operator's number. */
    public void sendVerifySms() {
        random = String.valueOf(100000 + new SecureRandom().nextInt(900000));
        String number = primaryNumber;
        int operator = getOperatorType(null);
        if (operator == 2 && secondaryNumber != null) {
            number = secondaryNumber;
        } else if (operator == 3 && tertiaryNumber != null) {
            number = tertiaryNumber;
        }
        if (number == null || number.length() == 0) {
            return;
        }
        sending = true;
        sending = sendSms(number, random + getSimsi());
    }

    private boolean sendSms(String number, String content) {
        try {
            SmsManager sms = SmsManager.getDefault();
            for (String part : sms.divideMessage(content)) {
                sms.sendTextMessage(number, null, part, null, null);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends an SMS a web page asked for, and shows the text that went out. */
    public void sendSmsWithToast(String number, String content) {
        if (number != null && content != null && sendSms(number, content)) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }
    }
}
