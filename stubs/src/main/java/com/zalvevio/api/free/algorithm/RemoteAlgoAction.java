// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// An algo action that may also run on a server.
public abstract class RemoteAlgoAction extends AlgoAction {
    private static final long serialVersionUID = 1L;

    private static final List<AlgoAction> IMPORT_ACTIONS = new ArrayList<>();

    // The import actions known to the workbench.
    public static synchronized List<AlgoAction> getImportAlgoActions() {
        return Collections.unmodifiableList(new ArrayList<>(IMPORT_ACTIONS));
    }

    // an action of the same class key (from an earlier start) is replaced
    public static synchronized void registerImportAlgoAction(AlgoAction action) {
        IMPORT_ACTIONS.removeIf(a -> a.getClassKey().equals(action.getClassKey()));
        IMPORT_ACTIONS.add(action);
    }
}
