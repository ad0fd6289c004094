/*
 * Captures the reference-data mapping of a workflow when the snapshot is taken, then either writes
 * it back into shared algorithm parameters or sorts its items by whether they can be found on a
 * given list of data locations. Both paths go through tryResolveUrl. It maps each item's url to a
 * url on the first location where an existing, non-recycled object is found, and caches the
 * outcome in resolvedUrlMap for the life of the snapshot. The three element lists are built
 * together, lazily, by the first getter call and dropped again by restoreSnapshot, so they reflect
 * the locations passed to the first getter after construction or after the last restore.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.AuthenticationFailureException;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.ClcObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowElementReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;

class WorkflowReferenceDataSnapshot {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, WorkflowReferenceDataSnapshot.class);

    /**
     * Resolution cache keyed by item url plus location list; a null value records that no location
     * yielded an object, so misses are remembered as well as hits.
     */
    private final Map<ResolvedObjectKey, String> resolvedUrlMap = new HashMap<>();
    /**
     * Context handed to ClcUrlFactory when looking up the persistence structure behind a candidate
     * url.
     */
    private final ApplicationContext applicationContext = WorkbenchManager.getSharedInstance();

    /**
     * Obtained once at construction and iterated by both restoreSnapshot and updateElementLists.
     */
    private final WorkflowReferenceDataMapping mapping;
    /**
     * These three lists are null until updateElementLists fills all of them at once; null means
     * not yet computed, or invalidated by restoreSnapshot.
     */
    private Collection<WorkflowReferenceDataSnapshotUnsetElement> unsetElements;
    private Collection<WorkflowReferenceDataSnapshotElement> missingElements;
    private Collection<WorkflowReferenceDataSnapshotElement> existingElements;

    private WorkflowReferenceDataSnapshot(Workflow workflow) {
        // Take the current "snapshot" of used references in the used algo parameters
        mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);
        unsetElements = null;
        missingElements = null;
        existingElements = null;
    }

    /**
     * The mapping is read right away, while url resolution is deferred until restoreSnapshot or
     * one of the getters.
     */
    public static WorkflowReferenceDataSnapshot takeSnapshot(Workflow workflow) {
        return new WorkflowReferenceDataSnapshot(workflow);
    }

    /**
     * Applies each element's items as url beans on its algorithm parameters, inside a begin/done
     * bracket on the target. If any item has no resolvable url on validDataLocations,
     * resolveUrlOrFail throws WorkflowReferenceDataSnapshotException out of the loop, so elements
     * after the failing one are not applied.
     */
    public void restoreSnapshot(SharedAlgoParametersSource target, List<ReferenceDataLocation> validDataLocations) throws
            WorkflowReferenceDataSnapshotException {
        target.beginSetViaReferenceDataSelection();
        for (final WorkflowElementReferenceDataMapping elementMapping : mapping) {
            final WorkflowElement element = elementMapping.getElement();
            final String parameterName = elementMapping.getParameterName();
            final Collection<WorkflowElementReferenceDataMapping.Item> items = elementMapping.getItems();

            // Apply the resolved urls to the workflow element
            final List<ClcUrlBean> urlBeans = toUrlBeans(items, validDataLocations);
            // Force creation of the workflow element algo parameters
            AlgoParameters algoParameters = target.getOrCreate(element);
            WorkflowReferenceDataApplier.setParameterWithBeans(algoParameters, element, parameterName, urlBeans);

            // Mark this element as "never touch again" if the flag is set
            if (WorkflowReferenceDataFlags.isSelectNoDataSetOverridesLastUsed()) {
                // The element and parameter pair is recorded on the target only when the flag is
                // on.
                target.markSetViaReferenceDataSelection(element, parameterName);
            }
        }
        target.doneSetViaReferenceDataSelection();

        // Clears the cached lists so the next getter call reclassifies the items; the url cache in
        // resolvedUrlMap is kept.
        unsetElements = null;
        missingElements = null;
        existingElements = null;
    }

    /**
     * All three getters follow one rule: if their own list is null they rebuild all three with the
     * given locations, otherwise they return the existing list whatever locations are passed now.
     */
    public Collection<WorkflowReferenceDataSnapshotUnsetElement> getUnsetLockedElements(List<ReferenceDataLocation> validDataLocations) {
        if (null == unsetElements) {
            updateElementLists(validDataLocations);
        }
        return unsetElements;
    }

    public Collection<WorkflowReferenceDataSnapshotElement> getMissingElements(List<ReferenceDataLocation> validDataLocations) {
        if (null == missingElements) {
            updateElementLists(validDataLocations);
        }
        return missingElements;
    }

    public Collection<WorkflowReferenceDataSnapshotElement> getExistingElements(List<ReferenceDataLocation> validDataLocations) {
        if (null == existingElements) {
            updateElementLists(validDataLocations);
        }
        return existingElements;
    }

    /**
     * Elements with no items that are both locked and must-be-set go to unsetElements; each item
     * of every element goes to missingElements or existingElements, depending on whether
     * tryResolveUrl finds it. Example: an element with two items, one resolvable, adds one entry
     * to each of those two lists. Unlike restoreSnapshot, a failed resolution is recorded, not
     * thrown.
     */
    private void updateElementLists(List<ReferenceDataLocation> validDataLocations) {
        this.unsetElements = new ArrayList<>();
        this.missingElements = new ArrayList<>();
        this.existingElements = new ArrayList<>();

        for (final WorkflowElementReferenceDataMapping elementMapping : mapping) {
            final WorkflowElement element = elementMapping.getElement();
            final Collection<WorkflowElementReferenceDataMapping.Item> items = elementMapping.getItems();
            // Only "locked" unset parameters that must be set are reported
            if ((items.size() == 0) && elementMapping.isLocked() && elementMapping.isMustBeSet()) {
                final ClcObjectKey objectKey = elementMapping.getObjectKey();
                unsetElements.add(new WorkflowReferenceDataSnapshotUnsetElement(element, objectKey));
            }

            for (final WorkflowElementReferenceDataMapping.Item item : items) {
                final String resolvedUrl = tryResolveUrl(item, validDataLocations);
                if (resolvedUrl == null) {
                    missingElements.add(new WorkflowReferenceDataSnapshotElement(element, elementMapping.getObjectKey(), item));
                } else {
                    existingElements.add(new WorkflowReferenceDataSnapshotElement(element, elementMapping.getObjectKey(), item));
                }
            }
        }
    }

    /**
     * Will create a list of {@code ClcUrlBean}s for the given {@code items}.
     * An {@code item} which cannot be resolved to be present on one of the {@code validDataLocations} causes a
     * {@code WorkflowReferenceDataSnapshotException}.
     */
    private List<ClcUrlBean> toUrlBeans(Collection<WorkflowElementReferenceDataMapping.Item> items, List<ReferenceDataLocation> validDataLocations) {
        ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
        List<ClcUrlBean> urlBeans = new ArrayList<>(items.size());
        for (final WorkflowElementReferenceDataMapping.Item item : items) {
            final String name = item.getName();
            final String resolvedUrl = resolveUrlOrFail(item, validDataLocations);
            // The bean keeps the item's name but points at the location-specific url rather than
            // the item's stored url.
            final ClcUrlBean urlBean = pf.createClcUrl(name, resolvedUrl);
            urlBeans.add(urlBean);
        }
        return urlBeans;
    }

    /**
     * Will find a url for an item which is present on one of the {@code validDataLocations}.
     * The locations are tried in the order given and the first url that resolves to an existing,
     * non-recycled object is used. Results are cached per url and list of locations.
     *
     * @return The url for an item which resolved to an existing object, or {@code null}.
     */
    private String tryResolveUrl(WorkflowElementReferenceDataMapping.Item item, List<ReferenceDataLocation> validDataLocations) {
        // Url equality is taken to mean object equality.
        String url = item.getUrl();

        // The key compares the location list by content and order, so the same url checked against
        // [LOCAL, SERVER] and against [SERVER, LOCAL] is resolved and cached separately.
        final ResolvedObjectKey key = new ResolvedObjectKey(url, validDataLocations);
        // containsKey is used rather than a null check on get, because a cached null stands for an
        // earlier miss.
        if (resolvedUrlMap.containsKey(key)) {
            return resolvedUrlMap.get(key);
        }

        for (final ReferenceDataLocation location : validDataLocations) {
            // A null here means the item has no url form for this location, so the location is
            // skipped.
            final String urlOnLocation = item.tryGetUrlOnLocation(location);
            if (urlOnLocation == null) {
                continue;
            }

            ClcObjectUrl clcUrl;
            try {
                // Unparseable urls are logged at debug level and skipped, so the next location can
                // still be tried.
                clcUrl = (ClcObjectUrl) ClcUrlFactory.createClcUrl(urlOnLocation);
            } catch (InvalidClcUrlException e) {
                LOGGER.debug("Failed to create url for " + urlOnLocation, e);
                continue;
            }

            PersistenceStructure ps;
            try {
                // Lookup and authentication failures are likewise logged and skipped rather than
                // aborting the search.
                ps = ClcUrlFactory.getPersistenceStructureFrom(applicationContext, clcUrl);
            } catch (PersistenceException | AuthenticationFailureException e) {
                LOGGER.debug("Failed to resolve " + urlOnLocation, e);
                continue;
            }

            // Only a found, non-recycled object counts; the first such location wins and is
            // cached.
            if (ps != null && !PersistenceUtil.isRecycled(ps)) {
                resolvedUrlMap.put(key, urlOnLocation);
                return urlOnLocation;
            } else {
                LOGGER.debug("Failed to resolve " + urlOnLocation);
                continue;
            }

        }
        // Did not manage to resolve any of the urls on present locations
        String urlWhenFailedToResolve = null;
        // Caching the miss lets later calls with the same url and locations skip all lookups.
        resolvedUrlMap.put(key, urlWhenFailedToResolve);
        return urlWhenFailedToResolve;
    }

    /**
     * Strict variant used by restoreSnapshot that turns a null result into
     * WorkflowReferenceDataSnapshotException naming the item and its stored url.
     */
    private String resolveUrlOrFail(WorkflowElementReferenceDataMapping.Item item, List<ReferenceDataLocation> validDataLocations) {
        final String resolvedUrl = tryResolveUrl(item, validDataLocations);
        if (resolvedUrl == null) {
            throw new WorkflowReferenceDataSnapshotException("Failed to resolve " + item.getName() + " with url " + item.getUrl());
        }
        return resolvedUrl;
    }

    /**
     * Cache key pairing an item url with the location list it was checked against; equals and
     * hashCode use both fields by value, so keys built from equal lists match even when the list
     * instances differ.
     */
    private static class ResolvedObjectKey {
        private final String canonicalUrl;
        private final List<ReferenceDataLocation> validDataLocations;

        public ResolvedObjectKey(String canonicalUrl, List<ReferenceDataLocation> validDataLocations) {
            this.canonicalUrl = canonicalUrl;
            this.validDataLocations = validDataLocations;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                    .append(canonicalUrl)
                    .append(validDataLocations)
                    .toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ResolvedObjectKey that) {
                return new EqualsBuilder()
                        .append(this.canonicalUrl, that.canonicalUrl)
                        .append(this.validDataLocations, that.validDataLocations)
                        .isEquals();
            } else {
                return false;
            }
        }
    }
}
