// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.model.login;

import com.zalvevio.api.server.facade.model.SecurityWarnings;
import com.zalvevio.client.thin.model.CLCClientSession;
import com.zalvevio.client.thin.model.exceptions.ServiceException;

public interface LoginListener {
    void loginSucceeded(CLCClientSession clientSession, SecurityWarnings warnings);

    void loginFailedServiceException(ServiceException serviceException);

    void loginFailedNotAuthorized(ServiceException serviceException);
}
