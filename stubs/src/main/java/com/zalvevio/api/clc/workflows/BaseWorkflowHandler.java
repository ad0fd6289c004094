// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflows.bean.WorkflowHandlerBean;

import java.util.List;
import java.util.Map;

// Handler (channel or parameter port) of a bean-backed workflow.
public class BaseWorkflowHandler implements WorkflowHandler {
    private final WorkflowHandlerBean bean;

    public BaseWorkflowHandler(WorkflowHandlerBean bean) {
        this.bean = bean;
    }

    @Override
    public String getClassKey() { return bean.getClassKey(); }

    @Override
    public String getName() { return bean.getName(); }

    @Override
    public String getDescription() { return bean.getDescription(); }

    @Override
    public boolean isModifying() { return bean.isModifying(); }

    @Override
    public Multiplicity getMultiplicity() {
        // The bean keeps bounds (no upper bound = any number); the nearest multiplicity is given.
        int lower = bean.getLowerBound();
        int upper = bean.getUpperBound() == null ? Integer.MAX_VALUE : bean.getUpperBound();
        if (upper <= 1) {
            return lower <= 0 ? Multiplicity.ZERO_OR_ONE : Multiplicity.ONE;
        }
        if (lower >= 2) {
            return Multiplicity.AT_LEAST_TWO;
        }
        return lower <= 0 ? Multiplicity.ZERO_OR_MORE : Multiplicity.AT_LEAST_ONE;
    }

    @Override
    public ConnectedType getConnectedType() {
        return bean.getConnectedType() == null ? ConnectedType.INPUT : ConnectedType.valueOf(bean.getConnectedType());
    }

    @Override
    public List<String> getTypes() { return bean.getTypes(); }

    @Override
    public Map<String, List<String>> getSubtypes() { return bean.getSubtypes(); }
}
