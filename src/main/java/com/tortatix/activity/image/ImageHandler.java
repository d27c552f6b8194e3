/*
 * Declares the operations a host forwards to an image job: choosing or uploading a picture for a
 * page call, and relaying activity results, pause and close.
 */
package com.tortatix.activity.image;

import android.content.Context;
import android.content.Intent;

import com.tortatix.activity.dialog.ActivityHost;
import com.tortatix.activity.models.ImageRequest;
import com.tortatix.jsbridge.JsCallback;

/**
 * Picks a picture for the web page, or uploads one to its server.
 */
public abstract class ImageHandler {

    /**
     * Every handler made here is an ImageChooser bound to the given host.
     */
    public static ImageHandler newInstance(ActivityHost host) {
        return new ImageChooser(host);
    }

    public abstract void close();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void openChooser(Context context, ImageRequest imgRequest, JsCallback callback);

    public abstract void onPause();

    public abstract void upload(Context context, ImageRequest imgRequest, JsCallback callback);
}
