/*
 * Builds a WorkflowReferenceDataMapping for one workflow by walking the elements that may carry
 * reference data and feeding each of their object keys into a WorkflowReferenceDataMappingBuilder.
 * For each key, a mapping is added for an explicitly set role. Depending on feature flags,
 * mappings are also added for reference selections, found either by URL or by resolving objects
 * stored under the CLC_References path, and for workflow input elements. For installable
 * workflows, the workflow's stored reference data of the reference type is then matched back to
 * elements and keys by id and added as well. One context, built per call from the workflow's
 * connection multiplicities, is shared by every key lookup, and progress is reported through
 * nested child activities.
 */
package com.zalvevio.progene.workflow.execution.refdatamapping;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowInputElementType;
import com.zalvevio.api.progene.workflow.WorkflowInputElementTypeDeterminer;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictorTool;
import com.zalvevio.api.progene.workflow.WorkflowTraverseContextProvider;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.plugins.workflow.InputWorkflowElement;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;
import com.zalvevio.progene.workflow.execution.refdata.ReferenceElementUrl;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataCommons;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchToolGetKeysContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Factory for creating a {@link WorkflowReferenceDataMapping}.
 */
class WorkflowReferenceDataMappingFactory {

    /* --- members --- */

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowReferenceDataMappingFactory.class);

    /**
     * Used to build the traverse context and to resolve selected objects, and returned by the
     * inner context to the key lookup.
     */
    private final WorkbenchManager manager;



    /* --- methods --- */

    public WorkflowReferenceDataMappingFactory(final WorkbenchManager manager) {
        this.manager = manager;
    }

    /**
     * Element keys are processed first and stored installable reference data second, all into one
     * builder. Progress counts only processed elements, so skipped ones leave the parent short of
     * full: with 4 elements and 1 skipped, the last call is setProgress(3, 4).
     */
    public WorkflowReferenceDataMapping getWorkflowReferenceDataMapping(final Workflow workflow, final Activity activity) {
        final WorkflowTraverseContext workflowTraverseContext = WorkflowTraverseContextProvider.forEditableOrInstalled(manager);
        // Built once here so the multiplicities are computed a single time and reused by every
        // getObjectKeys call during this build.
        final WorkflowReferenceDataMappingContext context = createContext(workflow, workflowTraverseContext);
        final WorkflowReferenceDataMappingBuilder builder = new WorkflowReferenceDataMappingBuilder(workflow);

        final Collection<WorkflowElement> workflowElements = WorkflowReferenceDataCommons.getElementsPossiblyHavingReferenceData(workflow);
        int index = 0;
        for (final WorkflowElement wfElement : workflowElements) {
            if (isSkipForReferenceData(wfElement, workflow, workflowTraverseContext)) {
                continue;
            }

            // Each processed element gets an equal share of the parent activity, 1/size, so with 4
            // candidate elements each child covers a quarter.
            final Activity childActivity = activity.getChildActivity(1.0 / workflowElements.size());
            addMappingsForElement(wfElement, builder, context, childActivity);

            index++;
            activity.setProgress(index, workflowElements.size());
        }

        // Only installable workflows carry stored reference data; other workflows get mappings
        // solely from their elements' keys.
        if (workflow instanceof InstallableWorkflow) {
            final Collection<WorkflowReferenceData> referenceDatas = ((InstallableWorkflow) workflow).getReferenceData();
            for (final WorkflowReferenceData wfReferenceData : referenceDatas) {
                addMappingsForReferenceData(workflow, wfReferenceData, builder, context);
            }
        }

        return builder.done();
    }

    /**
     * Returns true only for input actions whose determined input type cannot be reference data;
     * any element that is not an input action is never skipped.
     */
    private boolean isSkipForReferenceData(final WorkflowElement wfElement, final Workflow workflow,
                                           final WorkflowTraverseContext workflowTraverseContext) {
        if (WorkflowBaseTool.isInputAction(wfElement)) {
            final WorkflowInputElementType inputElementType = WorkflowInputElementTypeDeterminer.determineInputElementType(
                    wfElement, workflow, workflowTraverseContext);
            if (!inputElementType.isPotentialReferenceData()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports 30% of the element's activity before the key lookup and splits the remaining 70%
     * across the keys. With no keys the activity jumps straight to 1.0.
     */
    private void addMappingsForElement(final WorkflowElement wfElement, final WorkflowReferenceDataMappingBuilder builder,
                                       final WorkflowReferenceDataMappingContext context, final Activity activity) {
        activity.setCurrentActivity("Gathering mapping elements from " + wfElement.getName());
        final double getKeysRelativeProgress = 0.3;
        activity.setProgress(getKeysRelativeProgress);
        final Collection<ClcObjectKey> objectKeys = getObjectKeys(wfElement, context);
        // Null means the keys could not be looked up, which is distinct from an empty list; the
        // activity is left at 0.3 without reaching completion.
        if (objectKeys == null) {
            return;
        }
        if (objectKeys.size() > 0) {
            final Activity childActivity = activity.getChildActivity(1 - getKeysRelativeProgress);
            addMappingsForKeys(wfElement, objectKeys, builder, childActivity);
        }
        activity.setProgress(1.0);
    }

    private void addMappingsForKeys(final WorkflowElement wfElement, final Collection<ClcObjectKey> objectKeys,
                                    final WorkflowReferenceDataMappingBuilder builder, final Activity activity) {
        int index = 0;
        for (final ClcObjectKey objectKey : objectKeys) {
            addMappingsForKey(wfElement, objectKey, builder);
            index++;
            activity.setProgress(index, objectKeys.size());
        }
    }

    /**
     * Three independent sources may each add a mapping for the same key. The explicit role is
     * always tried, while path inference and input-name roles are each gated by their own flag.
     */
    private void addMappingsForKey(final WorkflowElement wfElement, final ClcObjectKey objectKey,
                                   final WorkflowReferenceDataMappingBuilder builder) {
        addMappingForExplicitlySetRole(wfElement, objectKey, builder);

        if (WorkflowReferenceDataFlags.isInferRoleByPathForEditableWorkflows()) {
            addMappingForReferenceDataSelection(wfElement, objectKey, builder);
        }

        if (WorkflowReferenceDataFlags.isSupportWorkflowInputNameAsRole()) {
            addMappingForWorkflowInput(wfElement, objectKey, builder);
        }
    }

    private void addMappingForExplicitlySetRole(final WorkflowElement wfElement, final ClcObjectKey objectKey,
                                                final WorkflowReferenceDataMappingBuilder builder) {
        final String role = objectKey.getRole();
        // A null or blank role adds nothing; otherwise the key's current selection is passed along
        // with the role.
        if (StringUtils.isNotBlank(role)) {
            final Collection<ClcUrlBean> existingSelection = objectKey.getAll();
            builder.addForExplicitlySetRole(wfElement, objectKey, role, existingSelection);
        }
    }

    /**
     * URL inspection is tried first, and objects are resolved through the manager only when no
     * selected URL yields a parsed reference.
     */
    private void addMappingForReferenceDataSelection(final WorkflowElement wfElement, final ClcObjectKey objectKey,
                                                     final WorkflowReferenceDataMappingBuilder builder) {
        if (tryAddMappingsForKeyWithoutResolvingObjects(wfElement, objectKey, builder)) {
            return;
        }

        addMappingsForKeyByResolvingObjects(wfElement, objectKey, builder);
    }

    /**
     * Returns true only when at least one reference URL parsed and was added. A reference URL that
     * fails to parse is logged at info level and skipped, so if every reference URL fails, the
     * method returns false and the caller falls back to resolving objects.
     */
    private boolean tryAddMappingsForKeyWithoutResolvingObjects(final WorkflowElement wfElement, final ClcObjectKey objectKey,
                                                                final WorkflowReferenceDataMappingBuilder builder) {
        boolean anyReference = false;
        final Collection<ClcUrlBean> urlBeans = objectKey.getAll();
        for (final ClcUrlBean urlBean : urlBeans) {
            final String url = urlBean.getUrl();
            if (WorkflowReferencePersistenceFacade.isReferenceUrl(url)) {
                final ReferenceElementUrl referenceElementUrl;
                try {
                    referenceElementUrl = ReferenceElementUrl.fromUrl(url);
                } catch (final IllegalArgumentException e) {
                    LOGGER.info("Unexpected reference element", e);
                    continue;
                }
                builder.addForExistingSelection(wfElement, objectKey, referenceElementUrl);
                anyReference = true;
            }
        }
        return anyReference;
    }

    private void addMappingsForKeyByResolvingObjects(final WorkflowElement wfElement, final ClcObjectKey objectKey,
                                                     final WorkflowReferenceDataMappingBuilder builder) {
        final Collection<ClcObject> clcObjects = objectKey.getClcObjects(manager);
        if (clcObjects.isEmpty()) {
            return;
        }

        for (final ClcObject clcObject : clcObjects) {
            final PersistenceContainer parent = clcObject.getParent();
            final String parentPath = PersistenceUtil.getPath(parent);

            // Only objects whose parent path starts with CLC_References count. The full path is
            // the parent path plus "/" plus the object name, so a parent "CLC_References/a" and
            // name "b" give "CLC_References/a/b".
            if (!parentPath.startsWith("CLC_References")) {
                continue;
            }

            final String path = parentPath + "/" + clcObject.getName();

            // A path that ReferenceElementUrl rejects is logged at info level and that object is
            // skipped, while the remaining objects are still processed.
            final ReferenceElementUrl referenceElementUrl;
            try {
                referenceElementUrl = ReferenceElementUrl.fromPath(path);
            } catch (final IllegalArgumentException e) {
                LOGGER.info("Unexpected reference element", e);
                continue;
            }

            builder.addForExistingSelection(wfElement, objectKey, referenceElementUrl);
        }
    }

    private void addMappingForWorkflowInput(final WorkflowElement wfElement, final ClcObjectKey objectKey,
                                            final WorkflowReferenceDataMappingBuilder builder) {
        // Only InputWorkflowElement instances get a mapping based on the workflow input; other
        // elements are ignored here.
        if (wfElement instanceof InputWorkflowElement) {
            builder.addForWorkflowInput((InputWorkflowElement) wfElement, objectKey);
        }
    }

    /**
     * Only entries whose type equals the REFERENCE mode's workflow-reference-data value are
     * processed. Each entry's object paths become element URLs, and the entry is attached to the
     * element and key matching its stored ids.
     */
    private void addMappingsForReferenceData(final Workflow workflow, final WorkflowReferenceData wfReferenceData,
                                             final WorkflowReferenceDataMappingBuilder builder,
                                             final WorkflowReferenceDataMappingContext context) {
        final String referenceTyp = wfReferenceData.getReferenceTyp();
        if (!WorkflowReferenceDataMode.REFERENCE.getForWorkflowReferenceData().equals(referenceTyp)) {
            return;
        }

        final Collection<WorkflowReferenceObject> referenceObjects = wfReferenceData.getReferenceObjects();

        WorkflowReferenceDataFlags.assertOnlyDownloadableReferenceDataInInstallableWorkflows();

        final Collection<ReferenceElementUrl> elementUrls = new ArrayList<>(referenceObjects.size());

        for (final WorkflowReferenceObject referenceObject : referenceObjects) {
            final String url = referenceObject.getPath();
            // Unlike the per-key path, parsing here is not wrapped in a try block, so an
            // IllegalArgumentException from fromUrl leaves getWorkflowReferenceDataMapping.
            final ReferenceElementUrl elementUrl = ReferenceElementUrl.fromUrl(url);
            elementUrls.add(elementUrl);
        }

        final String elementId = wfReferenceData.getElementId();
        // If no candidate element has the stored unique id, the miss is logged at warn level and
        // this entry is dropped.
        final WorkflowElement wfElement = findElementFor(workflow, elementId);
        if (wfElement == null) {
            LOGGER.warn("No workflow element corresponding to reference data " + elementId);
            return;
        }

        final String keyId = wfReferenceData.getKeyId();
        final ClcObjectKey objectKey = findObjectKeyFor(wfElement, keyId, context);
        // Null covers both a failed key lookup and a key id with no match; either way this entry
        // is dropped.
        if (objectKey == null) {
            return;
        }

        builder.addForInstallableReferenceDataElement(wfElement, objectKey, elementUrls);
    }

    /**
     * Searches the same candidate collection as the main loop, without the input-type skip, and
     * returns the first element whose unique id equals elementId, or null.
     */
    private WorkflowElement findElementFor(final Workflow workflow, final String elementId) {
        final Collection<? extends WorkflowElement> wfElements = WorkflowReferenceDataCommons.getElementsPossiblyHavingReferenceData(workflow);
        for (final WorkflowElement wfElement : wfElements) {
            if (wfElement.getUniqueId().equals(elementId)) {
                return wfElement;
            }
        }

        return null;
    }

    /**
     * Recomputes the element's object keys and returns the first whose unique key equals keyId. A
     * miss is logged at warn level and yields null.
     */
    private ClcObjectKey findObjectKeyFor(final WorkflowElement wfElement, final String keyId,
                                          final WorkflowReferenceDataMappingContext context) {
        final Collection<ClcObjectKey> objectKeys = getObjectKeys(wfElement, context);
        if (objectKeys == null) {
            return null;
        }
        for (final ClcObjectKey objectKey : objectKeys) {
            if (keyId.equals(objectKey.getUniqueKey())) {
                return objectKey;
            }
        }

        LOGGER.warn("No object key corresponding to reference data " + keyId);
        return null;
    }

    /**
     * Returns null when the filtered key lookup, which skips the server, gives null. Otherwise it
     * returns only the ClcObjectKey instances among the keys, which may be an empty list, and
     * callers treat empty and null differently.
     */
    private Collection<ClcObjectKey> getObjectKeys(final WorkflowElement wfElement, final WorkflowReferenceDataMappingContext context) {
        final AlgoParameters parameters = WorkflowBaseTool.toAlgoParameters(wfElement);
        final Collection<Key<?>> keys = WorkflowWorkbenchTool.getFilteredKeysSkipServer(wfElement, parameters, context);

        if (keys == null) {
            LOGGER.debug("Could not look up keys " + wfElement.getUniqueId());
            return null;
        }

        final Collection<ClcObjectKey> result = new ArrayList<>();
        for (final Key<?> key : keys) {
            if (key instanceof ClcObjectKey) {
                result.add((ClcObjectKey) key);
            }
        }

        return result;
    }

    /**
     * Multiplicities are determined from all of the workflow's connections, which lets the key
     * lookup ask for an input element's multiplicity through the context.
     */
    private WorkflowReferenceDataMappingContext createContext(final Workflow workflow,
                                                              final WorkflowTraverseContext workflowTraverseContext) {
        final Collection<? extends WorkflowConnection> allConnections = workflow.getWorkflowConnections();
        final Map<WorkflowElement, DoubleInt> inputElementToMultiplicity =
                WorkflowInputRestrictorTool.determineMultiplicities(allConnections, workflowTraverseContext);
        return new WorkflowReferenceDataMappingContext(inputElementToMultiplicity);
    }

    /**
     * An inner, non-static class, so getManager returns the enclosing factory's manager. It serves
     * as the key-lookup context passed to WorkflowWorkbenchTool.
     */
    private class WorkflowReferenceDataMappingContext implements WorkflowWorkbenchToolGetKeysContext {

        /* --- members --- */

        private final Map<WorkflowElement, DoubleInt> inputElementToMultiplicity;



        /* --- methods --- */

        public WorkflowReferenceDataMappingContext(final Map<WorkflowElement, DoubleInt> inputElementToMultiplicity) {
            this.inputElementToMultiplicity = inputElementToMultiplicity;
        }

        @Override
        public WorkbenchManager getManager() {
            return manager;
        }

        @Override
        public DoubleInt getWorkflowInputMultiplicity(final WorkflowElement wfInputElement) {
            // Returns null for any element that is absent from the multiplicity map.
            return inputElementToMultiplicity.get(wfInputElement);
        }

    }

}
