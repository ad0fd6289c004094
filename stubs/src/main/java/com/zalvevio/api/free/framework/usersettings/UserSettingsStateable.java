// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.usersettings;

import java.io.Serializable;

/** Something whose settings the workbench saves between sessions. */
public interface UserSettingsStateable {
    Serializable getUserState();

    void setUserState(Serializable state);
}
