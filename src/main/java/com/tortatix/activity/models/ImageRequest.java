/*
 * Holds the fields of one page call as strings, read once in the constructor; the getters return
 * them unchanged.
 */
package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * The web page's request, read from the JSON object it passes.
 */
public class ImageRequest {
    private final String url;
    private final String fileKey;
    private final String params;
    private final String signKey;
    private final String appId;
    private final String clientDataFlag;
    /**
     * width, height and angle stay text here, so turning them into numbers is left to whoever
     * reads them.
     */
    private final String width;
    private final String height;
    private final String angle;
    private final String image;
    private final String funcname;

    public ImageRequest(JSONObject json) {
        // Each field uses optString with a null fallback. An absent key gives null, while a number
        // is turned into text, so "width":100 and "width":"100" both give "100".
        url = json.optString("url", null);
        fileKey = json.optString("fileKey", null);
        params = json.optString("params", null);
        signKey = json.optString("signKey", null);
        appId = json.optString("appId", null);
        clientDataFlag = json.optString("clientDataFlag", null);
        width = json.optString("width", null);
        height = json.optString("height", null);
        angle = json.optString("angle", null);
        image = json.optString("image", null);
        funcname = json.optString("funcname", null);
    }

    public String getUrl() {
        return url;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getParams() {
        return params;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientDataFlag() {
        return clientDataFlag;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getAngle() {
        return angle;
    }

    public String getImage() {
        return image;
    }

    public String getFuncname() {
        return funcname;
    }
}
