// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.permission;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.awt.Component;
import java.util.Collection;

public final class PermissionToolsUi {
    private PermissionToolsUi() {
    }

    // Asks the object's permission controllers; granted when none of them denies the wanted permissions.
    public static boolean seekPermission(Object object, Permissions wanted, Object permissionSeeker, Component parent) {
        return !(object instanceof ClcObject)
                || PermissionToolsBasic.getDenied((ClcObject) object, wanted, permissionSeeker).isEmpty();
    }

    public static boolean seekPermission(Collection<? extends ClcObject> objects, Permissions wanted, Object permissionSeeker, Component parent) {
        for (ClcObject o : objects) {
            if (!seekPermission(o, wanted, permissionSeeker, parent)) {
                return false;
            }
        }
        return true;
    }
}
