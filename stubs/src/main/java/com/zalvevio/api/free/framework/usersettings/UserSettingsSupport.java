// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.usersettings;

import java.io.Serializable;

/** A settings holder registered with the UserSettingsManager under its own key. */
public interface UserSettingsSupport extends UserSettingsStateable {
    Serializable getUserStateKey();
}
