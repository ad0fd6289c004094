// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.accesscontrol;

/** Checks the user's permissions on a location. */
public interface Authenticator {
    void checkAdminPermission() throws AuthenticationFailureException;
}
