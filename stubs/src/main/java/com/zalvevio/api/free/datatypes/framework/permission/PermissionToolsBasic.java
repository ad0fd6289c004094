// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.permission;

import com.zalvevio.api.free.datatypes.ClcObject;

public final class PermissionToolsBasic {
    private PermissionToolsBasic() {
    }

    // The part of the wanted permissions that other controllers of the object reserve or deny; null when none.
    public static Permissions getReservations(ClcObject object, Permissions wanted, Object permissionSeeker) {
        Permissions taken = Permissions.NO_PERMISSIONS;
        for (PermissionController c : object.getPermissionControllers()) {
            if (c == permissionSeeker) {
                continue;
            }
            taken = Permissions.union(taken, c.getReservedPermissions(object, permissionSeeker).intersection(wanted));
        }
        return taken.isEmpty() ? null : taken;
    }

    static Permissions getDenied(ClcObject object, Permissions wanted, Object permissionSeeker) {
        Permissions denied = Permissions.NO_PERMISSIONS;
        for (PermissionController c : object.getPermissionControllers()) {
            if (c == permissionSeeker) {
                continue;
            }
            denied = Permissions.union(denied, c.getDeniedPermissions(object, permissionSeeker).intersection(wanted));
        }
        return denied;
    }
}
