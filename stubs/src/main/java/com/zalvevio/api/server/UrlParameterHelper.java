// Stand-in for the absent workbench host.
package com.zalvevio.api.server;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import java.util.ArrayList;
import java.util.List;

// Turns data-store locations into URL parameters for server commands.
public abstract class UrlParameterHelper {
    public static ClcUrlParameter createFrom(PersistenceStructure structure) {
        if (structure == null) {
            return null;
        }
        String s = String.valueOf(structure);
        return new ClcUrlParameter(s, s);
    }

    public static List<ClcUrlParameter> createFrom(PersistenceStructure[] structures) {
        List<ClcUrlParameter> result = new ArrayList<>();
        if (structures != null) {
            for (PersistenceStructure s : structures) {
                result.add(createFrom(s));
            }
        }
        return result;
    }
}
