// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.populate;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Runs a mutator on each element whose unique id it names. */
public class GivenElementsWorkflowPopulator extends WorkflowPopulator {
    private final List<GivenElementMutator> mutators;

    public GivenElementsWorkflowPopulator(Collection<? extends GivenElementMutator> mutators) {
        this.mutators = new ArrayList<>(mutators);
    }

    public Collection<? extends GivenElementMutator> getMutators() {
        return Collections.unmodifiableList(mutators);
    }

    @Override
    public boolean modifyParameters(WorkflowElement element, AlgoParameters parameters, WorkflowPopulatorContext context) {
        boolean modified = false;
        for (GivenElementMutator each : mutators) {
            if (each.getElementUniqueId().equals(element.getUniqueId())) {
                modified |= each.modify(parameters, context);
            }
        }
        return modified;
    }

    /** Changes the parameters of one element. */
    public abstract static class GivenElementMutator {
        private final String elementUniqueId;

        protected GivenElementMutator(String elementUniqueId) {
            this.elementUniqueId = elementUniqueId;
        }

        public String getElementUniqueId() {
            return elementUniqueId;
        }

        public abstract boolean modify(AlgoParameters parameters, WorkflowPopulatorContext context);
    }

    /** Puts the reference data item of a workflow role (optionally by item name) into one parameter. */
    public static class GivenElementMutatorSelectingReferenceDataItem extends GivenElementMutator {
        private final String parameterKey;
        private final String workflowRole;
        private final String itemName;

        public GivenElementMutatorSelectingReferenceDataItem(String elementUniqueId, String parameterKey,
                                                             String workflowRole, String itemName) {
            super(elementUniqueId);
            this.parameterKey = parameterKey;
            this.workflowRole = workflowRole;
            this.itemName = itemName;
        }

        public String getWorkflowRole() {
            return workflowRole;
        }

        public String getItemName() {
            return itemName;
        }

        @Override
        public boolean modify(AlgoParameters parameters, WorkflowPopulatorContext context) {
            try {
                ClcUrlBean url = itemName == null
                    ? context.getReferenceDataAccessor().getReferenceClcUrlBean(workflowRole)
                    : context.getReferenceDataAccessor().getReferenceClcUrlBean(workflowRole, itemName);
                Key<ClcUrlBean> key = new Key<>(parameterKey, ClcUrlBean.class);
                key.bindTo(parameters);
                key.put(url);
                return true;
            } catch (ReferenceDataAccessException e) {
                return false;
            }
        }
    }
}
