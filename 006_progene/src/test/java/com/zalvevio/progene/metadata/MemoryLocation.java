package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.persistence.accesscontrol.Authenticator;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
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
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;

/** A data location in memory for the tests: one folder holding the objects inserted into it. */
public class MemoryLocation implements PersistenceModel {
    private final String id = "memory-" + UUID.randomUUID();
    public final List<ClcObject> objects = new ArrayList<>();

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
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(VoidResultHandlerEventThread handler, PersistenceStructure element, Object requester) {
        objects.remove(element);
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
    public boolean exists(String id) {
        return findStructure(id) != null;
    }

    @Override
    public PersistenceStructure findStructure(String id) {
        for (ClcObject o : objects) {
            if (id.equals(o.getId())) {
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
    }

    @Override
    public void removeAttribute(CustomAttribute attribute) {
    }

    /** Understands the metadata-association expression: the objects associated with the row. */
    @Override
    public Iterator<SearchResult> searchForProperties(String query, int offset, int count) {
        List<SearchResult> hits = new ArrayList<>();
        if (query.startsWith(MetadataAssociationSearchTools.ASSOCIATED_WITH_ROW)) {
            String row = query.substring(MetadataAssociationSearchTools.ASSOCIATED_WITH_ROW.length());
            for (ClcObject o : objects) {
                for (MetadataAssociation a : MetadataBridge.instance().associationsOf(o)) {
                    if (a.rowReference().asString().equals(row)) {
                        SearchResult r = new SearchResult(o.getId(), o.getName(), "/" + o.getName());
                        for (MetadataAssociation each : MetadataBridge.instance().associationsOf(o)) {
                            r.metadataAssociations.add(new SearchResultMetadataAssociation(each.rowReference().asString(), each.role().asString()));
                        }
                        hits.add(r);
                    }
                }
            }
        }
        return hits.subList(Math.min(offset, hits.size()), Math.min(hits.size(), offset + count)).iterator();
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
        return null;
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
