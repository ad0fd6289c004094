/*
 * Turns the data parameters of one workflow element into export entries. For each object key with
 * values it resolves the objects through the workbench, decides whether every url lies in
 * reference data, and only then asks the persistence facade to build reference objects. The same
 * facade answers both the location check and the building step.
 */
package com.zalvevio.progene.base.workflow.reference;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.export.WorkflowReferenceDataExport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Finds the data that the parameters of a workflow element refer to, for a workflow installer.
 */
public class WorkflowReferenceDataHandler {

    /**
     * Used both to locate a url's data and to build reference objects for found data.
     */
    private final WorkflowReferencePersistenceFacade persistenceFacade;

    public WorkflowReferenceDataHandler(WorkflowReferencePersistenceFacade persistenceFacade) {
        this.persistenceFacade = persistenceFacade;
    }

    /**
     * One entry per data parameter (object key) that has a value. Its data is null when not every
     * value can be found. It counts as downloaded reference data when every value lies in the
     * references folder.
     */
    public Collection<WorkflowReferenceDataExport> createReferenceDataForKeys(Collection<Key<?>> keys, EditableWorkflowElement element,
                                                                            WorkbenchManager manager) {
        List<WorkflowReferenceDataExport> result = new ArrayList<>();
        for (Key<?> each : keys) {
            // Non-data parameters give no entry at all.
            if (!(each instanceof ClcObjectKey)) {
                continue;
            }
            ClcObjectKey key = (ClcObjectKey) each;
            List<ClcUrlBean> urls = key.getAll();
            // A data key without any value gives no entry either.
            if (urls == null || urls.isEmpty()) {
                continue;
            }
            List<ClcObject> objects = key.getClcObjects(manager);
            // Fewer objects than urls means some url could not be resolved, so the whole list is
            // dropped rather than exported partially: 3 urls with 2 found objects gives null data.
            if (objects.size() < urls.size()) {
                objects = null;
            }
            // Starts true and is and-ed with each url, so a single non-reference url makes the key
            // OTHER; an empty list cannot reach here.
            boolean references = true;
            for (ClcUrlBean url : urls) {
                references &= isReference(url);
            }
            WorkflowReferenceDataExport.ObjectsType type = references
                    ? WorkflowReferenceDataExport.ObjectsType.DOWNLOADED_REFERENCES
                    : WorkflowReferenceDataExport.ObjectsType.OTHER;
            // Reference objects come only from complete, all-reference data; otherwise the entry
            // gets an empty list, never null.
            List<WorkflowReferenceObject> referenceObjects = references && objects != null
                    ? persistenceFacade.createReferenceData(objects) : Collections.<WorkflowReferenceObject>emptyList();
            result.add(new WorkflowReferenceDataExport(element, key, objects, type, referenceObjects));
        }
        return result;
    }

    private boolean isReference(ClcUrlBean bean) {
        // A missing bean or url never counts as reference data.
        String url = bean == null ? null : bean.getUrl();
        if (url == null) {
            return false;
        }
        // The url prefix alone decides the common case without parsing the url.
        if (WorkflowReferencePersistenceFacade.isReferenceUrl(url)) {
            return true;
        }
        try {
            // Other urls are parsed and the facade is asked whether they point into a references
            // location.
            return persistenceFacade.getReferenceDataLocation(ClcUrlFactory.createClcUrl(url)) != WorkflowReferencePersistenceFacade.DataLocation.NONE;
        } catch (InvalidClcUrlException e) {
            // A url that cannot be parsed counts as not reference data.
            return false;
        }
    }
}
