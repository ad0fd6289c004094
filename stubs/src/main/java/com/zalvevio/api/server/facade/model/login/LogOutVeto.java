// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.model.login;

public class LogOutVeto {
    private final boolean veto;
    private final String reason;

    public LogOutVeto(boolean veto, String reason) {
        this.veto = veto;
        this.reason = reason;
    }

    public boolean isVeto() {
        return veto;
    }

    public String getReason() {
        return reason;
    }
}
