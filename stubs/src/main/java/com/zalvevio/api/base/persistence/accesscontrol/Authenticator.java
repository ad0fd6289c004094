// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.accesscontrol;

import com.zalvevio.api.base.persistence.PersistenceException;

/** Checks the user's permissions on a location. */
public interface Authenticator {
    void checkAdminPermission() throws AuthenticationFailureException, PersistenceException;
}
