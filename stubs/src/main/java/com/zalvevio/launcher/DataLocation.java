// Stand-in for the absent workbench host: the plain data location the launcher mounts at start.
package com.zalvevio.launcher;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.persistence.accesscontrol.Authenticator;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.base.persistence.model.SearchResultMetadataAssociation;
import com.zalvevio.api.base.persistence.model.VoidResultHandlerEventThread;
import com.zalvevio.api.clc.base.metadata.MetadataAssociationSearchTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.Icon;

/**
 * A data location kept in memory: one folder holding the objects saved into it (they get ids and can be
 * fetched again), its custom attributes, and the metadata-association search. Its parent is the host's
 * root of all locations; removing it there unmounts it.
 */
public class DataLocation implements PersistenceModel, Cleanupable {
    private final String id = "memory-" + UUID.randomUUID();
    private final String name;
    public final List<ClcObject> objects = new ArrayList<>();
    private final Map<String, CustomAttribute> attributes = new LinkedHashMap<>();
    private boolean active = true;

    /** The host's root of all locations. */
    private static final PersistenceContainer LOCATIONS = new PersistenceContainer() {
        @Override
        public PersistenceStructure insertBefore(ClcObject object, PersistenceStructure before, Object requester) {
            throw new UnsupportedOperationException("Only locations stand at the top");
        }

        @Override
        public PersistenceContainer createContainerBefore(String name, PersistenceStructure before, Object requester) {
            throw new UnsupportedOperationException("Only locations stand at the top");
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

    public DataLocation(String name) {
        this.name = name;
    }

    @Override
    public PersistenceStructure insertBefore(ClcObject object, PersistenceStructure before, Object requester) {
        if (object.getId() == null) {
            object.setId(UUID.randomUUID().toString());
        }
        object.setParent(this);
        object.setPersistenceModel(this);
        objects.add(object);
        return object.getObjectHolder();
    }

    @Override
    public PersistenceContainer createContainerBefore(String name, PersistenceStructure before, Object requester) {
        throw new UnsupportedOperationException("The location holds no folders");
    }

    @Override
    public void remove(VoidResultHandlerEventThread handler, PersistenceStructure element, Object requester) {
        objects.remove(element);
        if (handler != null) {
            handler.done();
        }
    }

    @Override
    public boolean isActive() {
        return active;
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
        return attributes.values().toArray(new CustomAttribute[0]);
    }

    @Override
    public void insertAttribute(CustomAttribute attribute) {
        attributes.put(attribute.getId(), attribute);
    }

    @Override
    public void removeAttribute(CustomAttribute attribute) {
        attributes.remove(attribute.getId());
    }

    /** Understands the metadata-association expression: the objects associated with the row. */
    @Override
    public Iterator<SearchResult> searchForProperties(String query, int offset, int count) {
        List<SearchResult> hits = new ArrayList<>();
        if (query.startsWith(MetadataAssociationSearchTools.ASSOCIATED_WITH_ROW)) {
            String row = query.substring(MetadataAssociationSearchTools.ASSOCIATED_WITH_ROW.length());
            for (ClcObject o : objects) {
                List<MetadataAssociation> associations = MetadataBridge.instance().associationsOf(o);
                if (associations.stream().anyMatch(a -> a.rowReference().asString().equals(row))) {
                    SearchResult r = new SearchResult(o.getId(), o.getName(), "/" + o.getName());
                    for (MetadataAssociation each : associations) {
                        r.metadataAssociations.add(new SearchResultMetadataAssociation(each.rowReference().asString(), each.role().asString()));
                    }
                    hits.add(r);
                }
            }
        }
        return hits.subList(Math.min(offset, hits.size()), (int) Math.min(hits.size(), (long) offset + count)).iterator();
    }

    /** Once removed, the location lets go of what it held and is no longer active. */
    @Override
    public void cleanup() {
        objects.clear();
        attributes.clear();
        active = false;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PersistenceContainer getParent() {
        return LOCATIONS;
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
