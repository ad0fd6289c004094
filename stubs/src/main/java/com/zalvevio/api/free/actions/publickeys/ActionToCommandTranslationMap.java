// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.publickeys;

import java.util.LinkedHashMap;
import java.util.Map;

/** Maps action class keys to the command (algo) ids they run, and back. */
public final class ActionToCommandTranslationMap {
    private static final Map<String, String> ACTION_TO_COMMAND = new LinkedHashMap<>();

    private ActionToCommandTranslationMap() {
    }

    public static synchronized void registerCommandIDforAction(String actionClassKey, String commandId) {
        ACTION_TO_COMMAND.put(actionClassKey, commandId);
    }

    public static synchronized void unregisterCommandIDforAction(String actionClassKey) {
        ACTION_TO_COMMAND.remove(actionClassKey);
    }

    public static synchronized String getCommandIDForAction(String actionClassKey) {
        return ACTION_TO_COMMAND.get(actionClassKey);
    }

    /** The action registered for commandId; the id itself where none is. */
    public static synchronized String getActionForCommandID(String commandId) {
        for (Map.Entry<String, String> e : ACTION_TO_COMMAND.entrySet()) {
            if (e.getValue() != null && e.getValue().equals(commandId)) {
                return e.getKey();
            }
        }
        return commandId;
    }
}
