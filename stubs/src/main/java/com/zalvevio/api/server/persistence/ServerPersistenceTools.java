// Stand-in for the absent workbench host.
package com.zalvevio.api.server.persistence;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.server.facade.model.CLCServerFacade;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import java.util.Collection;
import java.util.List;

// Server-side data stores are not reachable here.
public abstract class ServerPersistenceTools {
    public static Collection<Pair<String, SearchResult>> searchForPropertiesBulk(CLCServerFacade facade,
            List<String> persistenceModelIds, String query, int offset, int limit) throws ServiceException {
        throw new ServiceException("Not logged in to a server");
    }

    public static List<Boolean> existsBulk(CLCServerFacade facade, List<Pair<String, String>> persistenceIds) throws ServiceException {
        throw new ServiceException("Not logged in to a server");
    }
}
