// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.publickeys;

/** Class keys of the host's public actions. */
public final class PublicActionKeys {
    public static final String MOTIF_SEARCH = "motif_search_action";
    public static final String OPEN_ACTION = "open_action";
    public static final String SERVER_LOGIN_ACTION_KEY = "server_login_action";

    private PublicActionKeys() {
    }
}
