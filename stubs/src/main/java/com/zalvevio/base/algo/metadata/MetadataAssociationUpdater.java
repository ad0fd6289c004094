// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Changes the metadata associations kept with a data element. */
public abstract class MetadataAssociationUpdater {
    /**
     * Gives the element the associations: an association in the role to one of the tables that is not
     * among the new ones is removed first, then the new ones are added (one per table). True when the
     * element's associations changed.
     */
    public static boolean addAssociations(ClcObject element, Collection<MetadataAssociation> associations, String role,
            Collection<MetadataTableReference> tableReferences, ApplicationContext context) {
        MetadataBridge bridge = MetadataBridge.instance();
        List<MetadataAssociation> before = new ArrayList<>(bridge.associationsOf(element));
        for (MetadataAssociation existing : before) {
            boolean inTables = tableReferences.contains(existing.rowReference().tableReference());
            boolean inRole = role == null || role.equals(existing.role().asString());
            if (inTables && inRole && !associations.contains(existing)) {
                bridge.dissociate(element, existing.rowReference().tableReference());
            }
        }
        for (MetadataAssociation a : associations) {
            if (!bridge.associationsOf(element).contains(a)) {
                bridge.associate(element, a);
            }
        }
        return !before.equals(bridge.associationsOf(element));
    }
}
