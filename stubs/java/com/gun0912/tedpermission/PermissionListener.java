// Stand-in for the TedPermission library, which no registry serves: told whether every permission
// asked for through TedPermission is granted.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
