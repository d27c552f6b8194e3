package com.tortatix.activity.dialog;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.activity.models.ActivityConfig;

/**
 * The caller's dialog that the image jobs run in.
 */
public interface ActivityHost {
    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);

    ActivityConfig getConfig();

    boolean isShowing();

    void dismiss();

    void pause();
}
