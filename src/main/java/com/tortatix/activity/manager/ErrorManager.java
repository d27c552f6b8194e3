/*
 * Turns a negative result code into the JSON error text handed to the page, through one shared
 * instance.
 */
package com.tortatix.activity.manager;

import com.tortatix.activity.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error results handed to the web page.
 */
public final class ErrorManager {
    private static final ErrorManager INSTANCE = new ErrorManager();

    private ErrorManager() {
    }

    public static ErrorManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return {"code":code,"message":text}
     */
    public String getErrorMessage(int code) {
        // For example, getErrorMessage(-6) gives {"code":-6,"message":"Permission denied"}. A code
        // with no text of its own, such as -1, keeps its number but gets "Unknown error".
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", getText(code));
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result.toString();
    }

    private static String getText(int code) {
        // Only -2, -3, -5 and -6 have their own text.
        switch (code) {
            case -2:
                return "The request lacks a valid url, fileKey or image";
            case -3:
                return "No network, or the upload failed";
            case -5:
                return "Cancelled, no picture";
            case -6:
                return "Permission denied";
            default:
                return "Unknown error";
        }
    }
}
