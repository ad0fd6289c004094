/*
 * Caches the WorkflowReferenceDataMapping built per workflow and calls the factory on a miss.
 * Dirty editable workflows bypass the cache entirely. Installable workflows use an unbounded map
 * that is cleared whenever any workflow is installed or uninstalled, through a listener registered
 * on the first installable lookup. Other workflows use an LRU map of 10 entries. Entries are keyed
 * by workflow id and stay valid while a change id still matches; for editable workflows this id
 * includes the save count, so each save invalidates the entry.
 */
package com.zalvevio.progene.workflow.execution.refdatamapping;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowChangeAdapter;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.map.LRUMap;

/**
 * Manager responsible for looking up {@link WorkflowReferenceDataMapping}.
 */
public class WorkflowReferenceDataMappings {

    /* --- members --- */

    private static final LRUMap<CacheKey, CacheEntry> EDITABLE_CACHE = new LRUMap<>(10);
    /**
     * Unbounded and only emptied by the install/uninstall listener, whereas the editable cache
     * evicts beyond 10 entries.
     */
    private static final Map<CacheKey, CacheEntry> INSTALLABLE_CACHE = new HashMap<>();

    /**
     * Read here without a lock; the synchronized registration method checks it again, so the
     * listener is added at most once.
     */
    private static boolean registeredInvalidator;



    /* --- methods --- */

    public static WorkflowReferenceDataMapping getMappingFor(final Workflow workflow) {
        return getMappingFor(workflow, NullActivity.INSTANCE);
    }

    /**
     * Only the get and the put are locked and the build runs outside the lock, so two threads
     * missing at the same time may each build a mapping, and the later put stays.
     */
    public static WorkflowReferenceDataMapping getMappingFor(final Workflow workflow, final Activity activity) {
        // A dirty workflow's unsaved edits do not change its save count, so a cached entry could
        // not detect them; the result is computed and not stored.
        if ((workflow instanceof EditableWorkflow) && ((EditableWorkflow) workflow).isDirty()) {
            // Perform calculation directly
            return createMappingFor(workflow, activity);
        }

        final Map<CacheKey, CacheEntry> cache;
        if (workflow instanceof InstallableWorkflow) {
            cache = INSTALLABLE_CACHE;
            if (!registeredInvalidator) {
                registerInvalidatorIfNotDone();
            }
        } else {
            cache = EDITABLE_CACHE;
        }

        final CacheKey cacheKey = new CacheKey(workflow);
        final CacheEntry cacheEntry;
        synchronized (cache) {
            cacheEntry = cache.get(cacheKey);
        }
        // A hit counts only when the change id stored with the entry equals the workflow's current
        // one; otherwise the mapping is rebuilt and replaces the entry.
        if ((cacheEntry != null) && cacheEntry.isStillValid(workflow)) {
            // A valid cached mapping completes the activity at once, without any intermediate
            // progress.
            activity.setProgress(1.0);
            return cacheEntry.getMapping();
        }

        final WorkflowReferenceDataMapping mapping = createMappingFor(workflow, activity);
        final CacheEntry newCacheEntry = new CacheEntry(workflow, mapping);
        synchronized (cache) {
            cache.put(cacheKey, newCacheEntry);
        }

        return mapping;
    }

    /**
     * Synchronized on the class and rechecks the flag, so concurrent first lookups register only
     * one listener.
     */
    private synchronized static void registerInvalidatorIfNotDone() {
        if (registeredInvalidator) {
            return;
        }

        final WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        manager.getWorkflowManager().addWorkflowChangeListener(new InvalidateInstalledCacheListener());

        registeredInvalidator = true;
    }

    private static WorkflowReferenceDataMapping createMappingFor(final Workflow workflow, final Activity activity) {
        final WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        final WorkflowReferenceDataMappingFactory factory = new WorkflowReferenceDataMappingFactory(manager);
        return factory.getWorkflowReferenceDataMapping(workflow, activity);
    }



    /* --- nested types --- */

    private static class CacheKey {

        private final String id;

        /**
         * Editable workflows are keyed by getId and all others by their unique id.
         */
        public CacheKey(final Workflow workflow) {
            if (workflow instanceof EditableWorkflow) {
                this.id = ((EditableWorkflow) workflow).getId();
            } else {
                this.id = workflow.getUniqueId();
            }
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof CacheKey) {
                final CacheKey that = (CacheKey) obj;
                return this.id.equals(that.id);
            }

            return false;
        }

        @Override
        public String toString() {
            return id;
        }

    }

    /**
     * Pairs a mapping with the change id it was built for. For an editable workflow with id "w"
     * and save count 3 the change id is "w-3"; after another save it becomes "w-4", and the entry
     * no longer matches.
     */
    private static class CacheEntry {

        private final String idReflectingChanges;
        private final WorkflowReferenceDataMapping mapping;

        public CacheEntry(final Workflow workflow, final WorkflowReferenceDataMapping mapping) {
            this.idReflectingChanges = constructIdReflectingChanges(workflow);
            this.mapping = mapping;
        }

        public WorkflowReferenceDataMapping getMapping() {
            return mapping;
        }

        public boolean isStillValid(final Workflow workflow) {
            final String thatIdReflectingChanges = constructIdReflectingChanges(workflow);
            return idReflectingChanges.equals(thatIdReflectingChanges);
        }

        private static String constructIdReflectingChanges(final Workflow workflow) {
            if (workflow instanceof EditableWorkflow) {
                final EditableWorkflow editable = (EditableWorkflow) workflow;
                return editable.getId() + "-" + editable.getSaveCount();
            }

            // For non-editable workflows the change id is just the unique id, which never changes,
            // so such entries stay valid until the listener clears the cache.
            return workflow.getUniqueId();
        }

    }

    /**
     * Clears the whole installable cache on any install or uninstall, not only the entry of the
     * affected workflow.
     */
    private static class InvalidateInstalledCacheListener extends WorkflowChangeAdapter {

        @Override
        public void workflowInstalled(final Workflow workflow) {
            synchronized (INSTALLABLE_CACHE) {
                INSTALLABLE_CACHE.clear();
            }
        }

        @Override
        public void workflowUninstalled(final Workflow workflow) {
            synchronized (INSTALLABLE_CACHE) {
                INSTALLABLE_CACHE.clear();
            }
        }

    }

}
