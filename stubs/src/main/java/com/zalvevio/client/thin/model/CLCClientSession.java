// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model;

import com.zalvevio.client.thin.model.modules.PrivilegedModuleName;
import java.util.HashSet;
import java.util.Set;

public class CLCClientSession {
    private final String serverName;
    private final Set<PrivilegedModuleName> sessionPrivilegedModules = new HashSet<>();

    public CLCClientSession(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public Set<PrivilegedModuleName> getSessionPrivilegedModules() {
        return sessionPrivilegedModules;
    }
}
