/*
 * Adds a timestamp and an MD5 signature to request JSON. getSignJson changes the object in place:
 * it removes any old sign, stamps the current time in seconds, then signs every remaining field,
 * so the timestamp is part of the signed text. getSignJsonAutoLogin is the same call.
 */
package com.lk.sdk.ut;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Request signing. The body gets "timestamp" (seconds) and "sign" = MD5 (lower-case hex) of its
 * other fields as key=value pairs sorted by key and joined with '&'. The given object is
 * completed and returned, so fields put after the call go out unsigned.
 */
public class JsonUtils {

    public static JSONObject getSignJson(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // Removing the old sign first stops an object that is signed again from hashing its
            // previous signature.
            json.remove("sign");
            json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            json.put("sign", sign(json));
        } catch (Exception e) {
            // Errors are only logged, so the object may come back without a sign field.
            LogUtil.e("JsonUtils", "getSignJson " + e);
        }
        return json;
    }

    /**
     * /login/auto_login is signed the same way; its token travels in the LK_TOKEN header.
     */
    public static JSONObject getSignJsonAutoLogin(JSONObject json) {
        return getSignJson(json);
    }

    private static String sign(JSONObject json) throws Exception {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Keys are sorted in String natural order; e.g. {b:2, a:1, timestamp:"100"} is hashed as
        // a=1&b=2&timestamp=100.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Each value goes in as its string form, so a nested object or array is hashed as its
            // JSON text.
            sb.append(key).append('=').append(json.opt(key));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff and %02x gives two lower-case hex digits per byte, 32 characters
            // for the 16-byte digest.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
