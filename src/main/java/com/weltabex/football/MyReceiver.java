/*
 * Turns each Wi-Fi state broadcast into a JSON callback message with code 1 and hands it to an
 * overridable send hook.
 */
package com.weltabex.football;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes each Wi-Fi state change to Unity; MainActivity's subclass sends the message on.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject data = new JSONObject();
            // A broadcast without the extra reports WIFI_STATE_UNKNOWN instead of failing; the
            // platform's int constant is passed through unchanged.
            data.put("state", intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            JSONObject msg = new JSONObject();
            msg.put("callbackType", "OnWifiStateChanged");
            msg.put("code", 1);
            msg.put("data", data);
            unity3dSendMessage(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty here, so only an overriding subclass decides where the JSON text goes.
     */
    protected void unity3dSendMessage(String msg) {
    }
}
