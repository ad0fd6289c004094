// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.usersettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's settings: named values, "do not show again" flags and registered settings holders. */
public class UserSettingsManager {
    private final Map<String, Object> objects = new HashMap<>();
    private final Map<String, Boolean> dialogFlags = new HashMap<>();
    private final Map<Serializable, Serializable> states = new HashMap<>();
    private final List<UserSettingsSupport> supports = new ArrayList<>();

    public synchronized Object getObject(String key) {
        return objects.get(key);
    }

    public synchronized void putObject(String key, Object value) {
        if (value == null) {
            objects.remove(key);
        } else {
            objects.put(key, value);
        }
    }

    public synchronized boolean shouldDialogShow(String key) {
        return dialogFlags.getOrDefault(key, Boolean.TRUE);
    }

    public synchronized void setDialogShouldShow(String key, boolean show) {
        dialogFlags.put(key, show);
    }

    /** Registers a holder and hands it the state saved under its key, if any. */
    public synchronized void addUserSettingsSupportObj(UserSettingsSupport support) {
        supports.add(support);
        Serializable state = states.get(support.getUserStateKey());
        if (state != null) {
            support.setUserState(state);
        }
    }

    /** Collects the current state of every registered holder. */
    public synchronized void storeUserSettings() {
        for (UserSettingsSupport s : supports) {
            states.put(s.getUserStateKey(), s.getUserState());
        }
    }
}
