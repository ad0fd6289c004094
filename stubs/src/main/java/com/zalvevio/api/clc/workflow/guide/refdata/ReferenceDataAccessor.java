// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;

/** Finds the reference data items of the guide's reference data set by workflow role. */
public interface ReferenceDataAccessor {
    ClcUrlBean getReferenceClcUrlBean(String workflowRole) throws ReferenceDataAccessException;

    ClcUrlBean getReferenceClcUrlBean(String workflowRole, String itemName) throws ReferenceDataAccessException;

    ClcUrlBean getReferenceClcUrlBeanContainingName(String workflowRole, String itemNameSubstring)
        throws ReferenceDataAccessException;
}
