package com.zalvevio.progene.workflow.guide.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessException;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

/**
 * Reference data accessor for workbenches without reference data support.
 * This throws an exception for all reference data, because those features are only
 * supported in the Genomics workbench.
 *
 */
public class BasicWorkflowGuideReferenceDataAccessor implements ReferenceDataAccessor {
    /**
     * Shared instance. The class holds no state, so one instance can serve every caller.
     */
    public static final ReferenceDataAccessor BASIC_INSTANCE = new BasicWorkflowGuideReferenceDataAccessor();

    @Override
    public ClcUrlBean getReferenceClcUrlBean(String workflowRole) throws ReferenceDataAccessException {
        // Every lookup fails the same way whatever the role or item name, so callers must handle
        // ReferenceDataAccessException rather than expect a result.
        throw new ReferenceDataAccessException("Reference data is only supported in the Genomics workbench");
    }

    @Override
    public ClcUrlBean getReferenceClcUrlBean(String workflowRole, String itemName) throws ReferenceDataAccessException {
        throw new ReferenceDataAccessException("Reference data is only supported in the Genomics workbench");

    }


    @Override
    public ClcUrlBean getReferenceClcUrlBeanContainingName(String workflowRole, String itemNameSubstring) throws ReferenceDataAccessException {
        throw new ReferenceDataAccessException("Reference data is only supported in the Genomics workbench");

    }
}
