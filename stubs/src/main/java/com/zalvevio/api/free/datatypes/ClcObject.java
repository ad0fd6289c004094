// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.framework.history.History;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.lazyreference.ClcObjectHolder;

import javax.swing.Icon;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Base of every data object: name, description, id, history, annotations, listeners, locks.
public abstract class ClcObject implements PersistenceStructure, java.io.Serializable {
    private String name = "";
    private String description = "";
    private String id;
    private boolean dirty;
    private int usage;
    private History history = new History();
    private final Map<String, Object> annotations = new LinkedHashMap<>();
    // Listeners, locks, undo and the place in a store are not saved with the object.
    private transient List<ObjectListener> listeners = new CopyOnWriteArrayList<>();
    private transient List<ClcObjectListener> clcObjectListeners = new CopyOnWriteArrayList<>();
    private transient List<PermissionController> permissionControllers = new CopyOnWriteArrayList<>();
    private transient UndoManager undoManager = new UndoManager();
    private transient ClcObjectLockOwner owner;
    private ClcObject containerObject;
    private transient PersistenceContainer parent;
    private transient PersistenceModel persistenceModel;
    private transient ClcObjectHolder objectHolder;

    protected ClcObject() {
    }

    protected ClcObject(String name) {
        this.name = name == null ? "" : name;
    }

    // Objects are saved with Java serialization; what is not saved starts empty again.
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new CopyOnWriteArrayList<>();
        clcObjectListeners = new CopyOnWriteArrayList<>();
        permissionControllers = new CopyOnWriteArrayList<>();
        undoManager = new UndoManager();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Class<? extends ClcObject> getType() {
        return getClass();
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public String getSizeDescription() {
        return "";
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        boolean changed = this.dirty != dirty;
        this.dirty = dirty;
        if (changed) {
            for (ClcObjectListener l : clcObjectListeners) {
                l.dirtyChanged(this, dirty);
            }
        }
    }

    // Stores the object where it lives; without a workbench store nothing is written.
    public boolean save() throws PersistenceException {
        setDirty(false);
        return true;
    }

    public History getHistory() {
        return history;
    }

    public void addHistory(HistoryEntry entry) {
        history.addEntry(entry);
    }

    public void clearHistory() {
        history.clear();
    }

    public Object getAnnotation(String key) {
        return annotations.get(key);
    }

    public void addAnnotation(String key, Object value) {
        annotations.put(key, value);
    }

    public boolean hasAnnotation(String key) {
        return annotations.containsKey(key);
    }

    public void removeAnnotation(String key) {
        annotations.remove(key);
    }

    public Map<String, Object> getAnnotations() {
        return Collections.unmodifiableMap(annotations);
    }

    public void increaseUsage() {
        usage++;
    }

    public void decreaseUsage() {
        usage--;
    }

    public int getUsage() {
        return usage;
    }

    public void addListener(ObjectListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ObjectListener listener) {
        listeners.remove(listener);
    }

    public ObjectListener[] getListeners() {
        return listeners.toArray(new ObjectListener[0]);
    }

    public void fireEvent(ObjectEvent event) {
        for (ObjectListener l : listeners) {
            l.eventOccurred(event);
        }
        for (ClcObjectListener l : clcObjectListeners) {
            l.objectChanged(this);
        }
    }

    public void addClcObjectListener(ClcObjectListener listener) {
        clcObjectListeners.add(listener);
    }

    public void removeClcObjectListener(ClcObjectListener listener) {
        clcObjectListeners.remove(listener);
    }

    public ClcObjectListener[] getClcObjectListeners() {
        return clcObjectListeners.toArray(new ClcObjectListener[0]);
    }

    public void addPermissionController(PermissionController controller) {
        permissionControllers.add(controller);
    }

    public void removePermissionController(PermissionController controller) {
        permissionControllers.remove(controller);
    }

    public List<PermissionController> getPermissionControllers() {
        return new ArrayList<>(permissionControllers);
    }

    public synchronized boolean requestLock(ClcObjectLockOwner newOwner) {
        if (owner != null && owner != newOwner) {
            return false;
        }
        owner = newOwner;
        return true;
    }

    public synchronized void unlock() {
        owner = null;
    }

    public synchronized ClcObjectLockOwner getOwner() {
        return owner;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void postEdit(UndoableEdit edit) {
        undoManager.addEdit(edit);
    }

    // Undo and event blocks group changes in the workbench; here changes apply at once.
    public void startUndoBlock(String name) {
    }

    public void endUndoBlock() {
    }

    public void startUndoAndEventBlock(String name) {
    }

    public void endUndoAndEventBlock() {
        fireEvent(new ObjectEvent(this));
    }

    public void startNoUndoBlock() {
    }

    public void endNoUndoBlock() {
    }

    public void startNoChildHistoriesBlock() {
    }

    public void endNoChildHistoriesBlock() {
    }

    public ClcObject getContainerObject() {
        return containerObject;
    }

    public void setContainerObject(ClcObject containerObject) {
        this.containerObject = containerObject;
    }

    public List<? extends ClcObject> getContainedObjects() {
        return Collections.emptyList();
    }

    @Override
    public PersistenceContainer getParent() {
        return parent;
    }

    public void setParent(PersistenceContainer parent) {
        this.parent = parent;
    }

    public PersistenceModel getPersistenceModel() {
        return persistenceModel;
    }

    public void setPersistenceModel(PersistenceModel persistenceModel) {
        this.persistenceModel = persistenceModel;
    }

    // As an element of a data location, an object stands for itself.
    @Override
    public ClcObject getObject() {
        return this;
    }

    public ClcObjectHolder getObjectHolder() {
        if (objectHolder == null) {
            objectHolder = new ClcObjectHolder(this);
        }
        return objectHolder;
    }

    // A copy of the object: same data, fresh history.
    public abstract ClcObject createObject();

    // Copies the common fields into a new copy.
    protected <T extends ClcObject> T copyBaseInto(T copy) {
        ClcObject c = copy;
        c.name = name;
        c.description = description;
        c.annotations.putAll(annotations);
        for (HistoryEntry e : history.getEntries()) {
            c.history.addEntry(e);
        }
        c.history.setConstructEntry(history.getConstructEntry());
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
