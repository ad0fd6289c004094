// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import java.util.ArrayList;
import java.util.List;

/** The registry of data locations. */
public final class PersistenceModelManager {
    private static final PersistenceModelManager INSTANCE = new PersistenceModelManager();
    private final List<PersistenceModel> models = new ArrayList<>();
    private final List<PersistenceModelMountListener> listeners = new ArrayList<>();

    private PersistenceModelManager() {
    }

    public static PersistenceModelManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addPersistenceModel(PersistenceModel model) {
        models.add(model);
        fireMountChanged();
    }

    public synchronized void removePersistenceModel(PersistenceModel model) {
        models.remove(model);
        fireMountChanged();
    }

    public synchronized List<PersistenceModel> getPersistenceModels() {
        return new ArrayList<>(models);
    }

    /** The location with the id, or null. */
    public synchronized PersistenceModel getPersistenceModel(String id) {
        for (PersistenceModel m : models) {
            if (m.getId() != null && m.getId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** True when some location holds an element with the id. */
    public synchronized boolean exists(String id) {
        for (PersistenceModel m : models) {
            if (m.exists(id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addMountListener(PersistenceModelMountListener l) {
        listeners.add(l);
    }

    public synchronized void removeMountListener(PersistenceModelMountListener l) {
        listeners.remove(l);
    }

    private void fireMountChanged() {
        for (PersistenceModelMountListener l : new ArrayList<>(listeners)) {
            l.mountChanged();
        }
    }
}
