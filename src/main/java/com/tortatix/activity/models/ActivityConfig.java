package com.tortatix.activity.models;

import java.util.HashMap;

/**
 * The host's settings for the image jobs.
 */
public class ActivityConfig {
    // sign key name to its secret
    public HashMap<String, String> mSignatureInfo = new HashMap<>();
    // extra HTTP headers of an upload
    public HashMap<String, String> mHeaderInfo = new HashMap<>();
    public String mChannelId;
    public String mMediaId;
}
