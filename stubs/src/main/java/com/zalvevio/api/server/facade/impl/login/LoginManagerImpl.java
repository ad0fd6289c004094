// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.impl.login;

import com.zalvevio.api.server.facade.model.login.LoginListener;
import com.zalvevio.api.server.facade.model.login.LoginManager;
import com.zalvevio.api.server.facade.model.login.LogoutListener;
import com.zalvevio.client.thin.model.CLCClientSession;
import com.zalvevio.client.thin.model.ServerInformation;
import java.util.ArrayList;
import java.util.List;

// Sign-in is not rebuilt: nobody is ever logged in; listeners are kept.
public class LoginManagerImpl implements LoginManager {
    private static final LoginManagerImpl MANAGER = new LoginManagerImpl();
    private final List<LoginListener> loginListeners = new ArrayList<>();
    private final List<LogoutListener> logoutListeners = new ArrayList<>();
    private final List<Runnable> oneTimeLoginCallBacks = new ArrayList<>();

    public static LoginManagerImpl getManager() {
        return MANAGER;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public CLCClientSession getLoginSession() {
        return null;
    }

    public ServerInformation getServerInformation() {
        return null;
    }

    public void addListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public void addListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    public void addOneTimeLoginCallBack(Runnable callBack) {
        oneTimeLoginCallBacks.add(callBack);
    }
}
