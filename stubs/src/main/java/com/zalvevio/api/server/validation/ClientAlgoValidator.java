// Stand-in for the absent workbench host.
package com.zalvevio.api.server.validation;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;
import com.zalvevio.client.thin.model.exceptions.ServiceException;

// Asks the server to validate the parameters of a server command.
public class ClientAlgoValidator {
    private final AlgoParameters parameters;
    private final String commandId;

    public ClientAlgoValidator(AlgoParameters parameters, String commandId) {
        this.parameters = parameters;
        this.commandId = commandId;
    }

    public AlgoParameterValidationBeans validate() throws ServiceException {
        throw new ServiceException("Not logged in to a server");
    }
}
