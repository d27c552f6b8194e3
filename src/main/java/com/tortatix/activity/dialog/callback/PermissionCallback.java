package com.tortatix.activity.dialog.callback;

import java.util.List;

public interface PermissionCallback {
    /**
     * @param denylist  the permissions denied
     * @param allowlist the permissions granted
     * @param blacklist the denied ones the system will not ask for again
     */
    void onResult(List<String> denylist, List<String> allowlist, List<String> blacklist);
}
