package com.obletec.bplusc.drm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.network.listener.ProgressListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The client hash the server checks at login: SHA-256 (hex) of the package name, its signing
 * certificates and the device id. Also fetches the client's own DRM ticket, whose certificate id
 * is that hash.
 */
public class ClientHashProvider {

    private static ClientHashProvider instance;

    private byte[] hash;

    private ClientHashProvider() {
    }

    public static synchronized ClientHashProvider getInstance() {
        if (instance == null) {
            instance = new ClientHashProvider();
        }
        return instance;
    }

    public synchronized byte[] getHash() {
        if (hash == null) {
            hash = compute();
        }
        return hash;
    }

    private static byte[] compute() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            Context context = HttpStorageUtils.getContext();
            String pkg = context != null ? context.getPackageName() : "com.beldetix.client";
            md.update(pkg.getBytes("UTF-8"));
            if (context != null) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                    if (info.signatures != null) {
                        for (Signature s : info.signatures) {
                            md.update(s.toByteArray());
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // the package name alone identifies the client then
                }
            }
            String deviceId = HttpStorageUtils.getDeviceId();
            if (deviceId != null) {
                md.update(deviceId.getBytes("UTF-8"));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fetches the client's ticket (from the server when forced or when none is stored) and
     * returns its text, or null when the server gave none.
     */
    public String computeHash(ProgressListener listener, boolean needForceUpdate) {
        if (listener != null) {
            listener.onProgress(0);
        }
        String certId;
        try {
            certId = new String(getHash(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            certId = new String(getHash());
        }
        byte[] ticket = DrmTicketService.getInstance().getDrmData(certId, needForceUpdate);
        if (listener != null) {
            listener.onProgress(100);
        }
        if (ticket == null || ticket.length == 0) {
            return null;
        }
        DrmTicketService.saveDrmFile(certId, ticket);
        return new String(ticket);
    }
}
