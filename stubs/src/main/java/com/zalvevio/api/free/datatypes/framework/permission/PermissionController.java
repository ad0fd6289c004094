// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.permission;

import com.zalvevio.api.free.datatypes.ClcObject;

public interface PermissionController {
    Permissions getDeniedPermissions(ClcObject clcObject, Object permissionSeeker);

    Permissions getNotifyPermissions(ClcObject clcObject, Object permissionSeeker);

    Permissions getReservedPermissions(ClcObject clcObject, Object permissionSeeker);

    Permissions getWarnPermissions(ClcObject clcObject, Object permissionSeeker);

    String getReason();
}
