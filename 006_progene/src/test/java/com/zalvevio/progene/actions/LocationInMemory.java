package com.zalvevio.progene.actions;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.persistence.accesscontrol.Authenticator;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.base.persistence.model.VoidResultHandlerEventThread;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;

/**
 * A data location in memory, mounted in the host's list of locations: objects saved into it get ids and can be
 * fetched again; removing it through its parent unmounts it.
 */
class LocationInMemory implements PersistenceModel, Cleanupable {
    private final String id = "memory-" + UUID.randomUUID();
    private final List<ClcObject> objects = new ArrayList<>();
    boolean cleanedUp;

    /** The host's root of all locations. */
    private final PersistenceContainer root = new PersistenceContainer() {
        @Override
        public PersistenceStructure insertBefore(ClcObject object, PersistenceStructure before, Object requester) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PersistenceContainer createContainerBefore(String name, PersistenceStructure before, Object requester) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void remove(VoidResultHandlerEventThread handler, PersistenceStructure element, Object requester) {
            PersistenceModelManager.getInstance().removePersistenceModel((PersistenceModel) element);
            handler.done();
        }

        @Override
        public String getId() {
            return "locations";
        }

        @Override
        public String getName() {
            return "Locations";
        }

        @Override
        public PersistenceContainer getParent() {
            return null;
        }

        @Override
        public ClcObject getObject() {
            return null;
        }

        @Override
        public Class<?> getType() {
            return PersistenceContainer.class;
        }

        @Override
        public Icon getIcon() {
            return null;
        }
    };

    LocationInMemory() {
        PersistenceModelManager.getInstance().addPersistenceModel(this);
    }

    /** Saves the object here, as saving a wizard's output does. */
    String save(ClcObject object) {
        insertBefore(object, null, null);
        return object.getId();
    }

    @Override
    public PersistenceStructure insertBefore(ClcObject object, PersistenceStructure before, Object requester) {
        object.setId(UUID.randomUUID().toString());
        object.setPersistenceModel(this);
        objects.add(object);
        return object;
    }

    @Override
    public PersistenceContainer createContainerBefore(String name, PersistenceStructure before, Object requester) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(VoidResultHandlerEventThread handler, PersistenceStructure element, Object requester) {
        objects.remove(element);
        handler.done();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean exists(String wanted) {
        return findStructure(wanted) != null;
    }

    @Override
    public PersistenceStructure findStructure(String wanted) {
        for (ClcObject o : objects) {
            if (wanted.equals(o.getId())) {
                return o;
            }
        }
        return null;
    }

    @Override
    public Authenticator getAuthenticator() {
        return null;
    }

    @Override
    public CustomAttribute[] getAllAttributes() {
        return new CustomAttribute[0];
    }

    @Override
    public void insertAttribute(CustomAttribute attribute) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAttribute(CustomAttribute attribute) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<SearchResult> searchForProperties(String query, int offset, int count) {
        return Collections.emptyIterator();
    }

    @Override
    public void cleanup() {
        cleanedUp = true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return "Memory";
    }

    @Override
    public PersistenceContainer getParent() {
        return root;
    }

    @Override
    public ClcObject getObject() {
        return null;
    }

    @Override
    public Class<?> getType() {
        return PersistenceModel.class;
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}
