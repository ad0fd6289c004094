/*
 * Builds a ReferenceDataAccessor from a guide's reference data set and state.
 */
package com.zalvevio.progene.workflow.guide.refdata;

import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

public interface ReferenceDataAccessorProvider {
    ReferenceDataAccessor newReferenceDataAccessor(ReferenceDataAccessorProviderInput input);
}
