// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.model.login;

public interface LoginManager {
    boolean isLoggedIn();

    void addListener(LoginListener listener);

    void addListener(LogoutListener listener);
}
