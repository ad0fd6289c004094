// Stand-in for the absent workbench host.
package com.zalvevio.api.server.transformation;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import java.util.Collection;

// Asks the server for the parameter keys of a server command.
public class ClientAlgoKeyFactory {
    private final AlgoParameters parameters;

    public ClientAlgoKeyFactory(AlgoParameters parameters) {
        this.parameters = parameters;
    }

    public Collection<Key<?>> createParameterKeys(String commandId, Object version) throws ServiceException {
        throw new ServiceException("Not logged in to a server");
    }
}
