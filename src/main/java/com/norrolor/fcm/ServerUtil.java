package com.norrolor.fcm;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import my.com.pelviza.android.callertune.model.Device;
import my.com.pelviza.android.util.URLConst;

/**
 * Registers this device and its push token with the server.
 */
public class ServerUtil {

    private static final String TAG = "ServerUtil";

    /**
     * Posts {"DeviceId":…,"DeviceType":…,"Token":token}. Blocks until the answer arrives, so
     * it must run off the main thread; the answer is ignored and failures are only logged.
     */
    public static void register(Context context, String token) {
        JsonObject jsonObject = new Gson().toJsonTree(new Device(context)).getAsJsonObject();
        jsonObject.addProperty("Token", token);

        try {
            Ion.with(context)
                    .load(URLConst.registerDevice())
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .get();
        } catch (Exception e) {
            Log.w(TAG, "Device registration failed", e);
        }
    }
}
