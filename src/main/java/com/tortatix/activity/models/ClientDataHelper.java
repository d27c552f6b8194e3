/*
 * Collects the channel and media ids from the host's config, together with the package name, app
 * version, OS release and device model, into one JSON object.
 */
package com.tortatix.activity.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tortatix.activity.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's description, sent with an upload as the X-Client-Data header.
 */
public final class ClientDataHelper {
    private static final ClientDataHelper INSTANCE = new ClientDataHelper();

    private ClientDataHelper() {
    }

    public static ClientDataHelper getInstance() {
        return INSTANCE;
    }

    public JSONObject build(Context context, String channelId, String mediaId) {
        JSONObject json = new JSONObject();
        // Fields are put in order. If the package lookup fails, the object keeps channelId,
        // mediaId and packageName and lacks the rest. A null id leaves its key out, since
        // JSONObject.put with null removes the mapping.
        try {
            json.put("channelId", channelId);
            json.put("mediaId", mediaId);
            json.put("packageName", context.getPackageName());
            json.put("versionName", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
        }
        return json;
    }
}
