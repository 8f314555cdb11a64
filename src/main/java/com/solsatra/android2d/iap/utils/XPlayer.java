package com.solsatra.android2d.iap.utils;

import iap.feed.CarrierProxy;
import iap.feed.HttpTask;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One IAP connection: makes its HttpTask and keeps what the last request gave (response data and
 * its fields, code, in-app hash) and the nonce it sent.
 */
public class XPlayer {
    /** "TextHtml" or "TextPlain" asks the server for that format; anything else for its default. */
    public static String responseFormat = "";
    public static Device device;
    public static CarrierProxy carrier = new CarrierProxy();

    public HttpTask httpTask;
    public long requestStartTime = 0;
    public String responseData = null;
    public Hashtable<String, String> fields = new Hashtable<>();
    public int responseCode = 0;
    public String nonce = null;
    public String inAppHash = null;

    public XPlayer(Device d, boolean formEncoded, String acceptEncoding) {
        device = d;
        httpTask = new HttpTask(this, formEncoded, acceptEncoding);
    }

    public static Device getDevice() {
        return device;
    }

    public static CarrierProxy getCarrier() {
        return carrier;
    }

    /** A new random nonce for the request being made, kept until the next one. */
    public String getNonce() {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        nonce = sb.toString();
        return nonce;
    }

    public void setInAppHash(String hash) {
        inAppHash = hash;
    }

    /** Keeps the response and, when it is a JSON object, its fields. */
    public void setResponseData(String data) {
        responseData = data;
        fields.clear();
        try {
            JSONObject obj = new JSONObject(data);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, obj.getString(key));
            }
        } catch (Exception e) {
        }
    }

    /** The response's field of that name, or null. */
    public String getResponseField(String name) {
        return fields.get(name);
    }

    public void setResponseCode(int code) {
        responseCode = code;
    }
}
