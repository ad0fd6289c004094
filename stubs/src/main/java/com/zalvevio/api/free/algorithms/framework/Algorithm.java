// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

// A computation on input objects: set the objects, calculate, read the output.
public interface Algorithm {
    boolean acceptsObject(Class<?> type);

    void setObjects(ClcObject[] objects);

    void setToDefault();

    void setActivity(Activity activity);

    void calculate() throws PersistenceException, AlgorithmException, InterruptedException;

    ClcObject[] getOutputObjects();

    boolean mayModifyInput();

    void addHistoryInfo(HistoryEntry entry);

    void cleanup();
}
