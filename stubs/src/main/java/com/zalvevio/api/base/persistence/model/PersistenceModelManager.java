// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import com.zalvevio.api.base.persistence.PersistenceException;

import java.util.ArrayList;
import java.util.Iterator;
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

    /** The element with the id in any location. */
    public synchronized PersistenceStructure fetch(String id) throws PersistenceException {
        for (PersistenceModel m : models) {
            if (m.exists(id)) {
                return m.findStructure(id);
            }
        }
        throw new PersistenceException("No element with id " + id);
    }

    /** Up to count elements matching the search expression in all locations, skipping the first offset. */
    public synchronized Iterator<PersistenceStructure> search(String query, int offset, int count) throws PersistenceException {
        List<PersistenceStructure> result = new ArrayList<>();
        int skipped = 0;
        for (PersistenceModel m : models) {
            Iterator<SearchResult> it = m.searchForProperties(query, 0, Integer.MAX_VALUE);
            while (it.hasNext() && result.size() < count) {
                SearchResult r = it.next();
                if (skipped < offset) {
                    skipped++;
                } else {
                    PersistenceStructure s = m.findStructure(r.id);
                    if (s != null) {
                        result.add(s);
                    }
                }
            }
        }
        return result.iterator();
    }

    public synchronized void addListener(PersistenceModelMountListener l) {
        listeners.add(l);
    }

    public synchronized void removeListener(PersistenceModelMountListener l) {
        listeners.remove(l);
    }

    private void fireMountChanged() {
        for (PersistenceModelMountListener l : new ArrayList<>(listeners)) {
            l.mountChanged();
        }
    }
}
