/*
 * Checks for an active, connected network and for a parseable http or https URL.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.HttpUrl;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return whether url is an http or https URL
     */
    public static boolean isValidUrl(String url) {
        // HttpUrl.parse returns null for other schemes, such as ftp, and for malformed text.
        return url != null && HttpUrl.parse(url) != null;
    }
}
