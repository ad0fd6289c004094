// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.role;

import com.zalvevio.api.free.datatypes.ClcObject;

/** Names the role an object plays (e.g. reference data). */
public interface RoleFromObjectTranslator {
    String getRole(ClcObject clcObject);
}
