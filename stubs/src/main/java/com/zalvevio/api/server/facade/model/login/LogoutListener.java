// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.model.login;

import com.zalvevio.client.thin.model.CLCClientSession;

public interface LogoutListener {
    LogOutVeto logoutImminent(CLCClientSession clientSession);

    void logoutSucceeded();

    void logoutFailed(Throwable caught);
}
