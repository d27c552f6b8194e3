/*
 * Sorts the permissions a camera or storage job needs into granted and denied, asks the system
 * once for all denied ones, and reports three lists to the callback straight away. The callback
 * therefore sees the state from before the user answers the prompt, so a permission that is still
 * being asked for counts as denied for the current job.
 */
package com.tortatix.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.tortatix.activity.dialog.ActivityHost;
import com.tortatix.activity.dialog.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions an image job needs and asks the system for the denied ones.
 */
public final class PermissionManager {
    private static final int REQUEST_CODE = 10002;
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestCameraPermission(ActivityHost host, PermissionCallback callback) {
        request(host, callback, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission(ActivityHost host, PermissionCallback callback) {
        request(host, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void request(ActivityHost host, PermissionCallback callback, String... permissions) {
        Activity activity = host.getActivity();
        List<String> denylist = new ArrayList<>();
        List<String> allowlist = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();
        for (String permission : permissions) {
            // For example, a camera request with CAMERA granted and storage not granted gives
            // allowlist [CAMERA] and denylist [WRITE_EXTERNAL_STORAGE], and prompts for storage
            // alone.
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                allowlist.add(permission);
            } else {
                denylist.add(permission);
                // A denied permission joins the blacklist whenever the activity reports no
                // rationale to show, which is also the case for a permission never asked before.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    blacklist.add(permission);
                }
            }
        }
        if (!denylist.isEmpty()) {
            activity.requestPermissions(denylist.toArray(new String[0]), REQUEST_CODE);
        }
        callback.onResult(denylist, allowlist, blacklist);
    }
}
