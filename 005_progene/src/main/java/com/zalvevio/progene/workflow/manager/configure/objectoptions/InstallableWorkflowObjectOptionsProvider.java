/*
 * Offers a choice of object URLs for a workflow element's object key, drawn from the reference
 * data of an installable workflow. getMultipleObjectOptions looks up the reference data that
 * matches the element and key. It returns options only when that data exists, its reference type
 * is not BUNDLE, and it lists at least two reference objects; every other case returns null. The
 * returned options turn each reference object's name and path into a ClcUrlBean and keep that list
 * until the reference data returns a different collection instance.
 */
package com.zalvevio.progene.workflow.manager.configure.objectoptions;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptions;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptionsProvider;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.ArrayList;
import java.util.Collection;

public class InstallableWorkflowObjectOptionsProvider implements WorkflowObjectOptionsProvider {

    /**
     * Held as given; every lookup filters this collection.
     */
    private final Collection<WorkflowReferenceData> referenceDatas;

    public InstallableWorkflowObjectOptionsProvider(Collection<WorkflowReferenceData> referenceDatas) {
        this.referenceDatas = referenceDatas;
    }

    public InstallableWorkflowObjectOptionsProvider(InstallableWorkflow workflow) {
        // Uses the workflow's own reference data as the source for all lookups.
        this(workflow.getReferenceData());
    }

    @Override
    public WorkflowObjectOptions getMultipleObjectOptions(WorkflowElement element, ClcObjectKey objectKey) {
        // The object key is passed through a raw Key cast; a null result means no reference data
        // matches this element and key.
        WorkflowReferenceData referenceData = WorkflowWorkbenchTool.filterReferenceData(referenceDatas, element,
                (Key) objectKey);

        if (null == referenceData) {
            return null;
        }

        // A BUNDLE reference type yields no options, however many reference objects it lists.
        if (Null.equals(referenceData.getReferenceTyp(), WorkflowReferenceDataMode.BUNDLE.toString())) {
            return null;
        }

        Collection<WorkflowReferenceObject> referenceObjects = referenceData.getReferenceObjects();
        // With zero or one reference object there is nothing to choose between, so null is
        // returned; two objects produce options.
        if (referenceObjects.size() <= 1) {
            return null;
        }

        return new InstallableWorkflowObjectOptions(referenceData);
    }

    /**
     * Non-static inner class, so each options object also keeps a reference to the provider that
     * created it.
     */
    private class InstallableWorkflowObjectOptions implements WorkflowObjectOptions {

        private final WorkflowReferenceData referenceData;

        private Collection<ClcUrlBean> cachedUrls;

        /**
         * Records which collection instance cachedUrls was built from, so the cache check can
         * compare instances.
         */
        private Collection<WorkflowReferenceObject> cachedForReferenceObjects;

        public InstallableWorkflowObjectOptions(
                WorkflowReferenceData referenceData) {
            this.referenceData = referenceData;
        }

        @Override
        public Collection<ClcUrlBean> getClcUrls() {
            Collection<WorkflowReferenceObject> referenceObjects = referenceData.getReferenceObjects();
            // On the first call cachedUrls is null, so the list is always built once.
            if (null == cachedUrls || cachedForReferenceObjects != referenceObjects) {
                // Rebuild the cache when the reference objects collection instance has changed
                Collection<ClcUrlBean> urls = new ArrayList<>(referenceObjects.size());
                for (WorkflowReferenceObject referenceObject : referenceObjects) {
                    // One URL bean per reference object, in the collection's iteration order, from
                    // its name and path.
                    urls.add(new ClcUrlBeanImpl(referenceObject.getName(), referenceObject.getPath()));
                }
                cachedUrls = urls;
                cachedForReferenceObjects = referenceObjects;
            }
            return cachedUrls;
        }
    }
}
