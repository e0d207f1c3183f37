// Stand-in for XXPermissions' OnPermissionCallback: onGranted(granted, all) when permissions are granted,
// onDenied(denied, never) when some are denied (empty by default).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> granted, boolean all);

    default void onDenied(List<String> denied, boolean never) {
    }
}
