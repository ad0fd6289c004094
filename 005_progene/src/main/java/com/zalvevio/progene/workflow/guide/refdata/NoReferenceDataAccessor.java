/*
 * Provides a ReferenceDataAccessor whose three lookups, by role, by role and item name, and by a
 * substring of the item name, each throw ReferenceDataAccessException with the same message. A
 * caller asking for reference data from a guide with no data set therefore gets a checked failure
 * and never a ClcUrlBean.
 */
package com.zalvevio.progene.workflow.guide.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessException;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

/**
 * Accessor used when the guide does not specify any reference data set.
 * Every lookup throws an exception.
 *
 */
public class NoReferenceDataAccessor implements ReferenceDataAccessor {
    /**
     * Shared instance that any caller can use, since the class has no fields.
     */
    public static final ReferenceDataAccessor NO_INSTANCE = new NoReferenceDataAccessor();
    @Override
    public ClcUrlBean getReferenceClcUrlBean(String workflowRole) throws ReferenceDataAccessException {
        throw new ReferenceDataAccessException("The guide does not specify any reference data set");
    }

    @Override
    public ClcUrlBean getReferenceClcUrlBean(String workflowRole, String itemName) throws ReferenceDataAccessException {
        throw new ReferenceDataAccessException("The guide does not specify any reference data set");
    }

    @Override
    public ClcUrlBean getReferenceClcUrlBeanContainingName(String workflowRole, String itemNameSubstring) throws ReferenceDataAccessException {
        throw new ReferenceDataAccessException("The guide does not specify any reference data set");
    }
}
