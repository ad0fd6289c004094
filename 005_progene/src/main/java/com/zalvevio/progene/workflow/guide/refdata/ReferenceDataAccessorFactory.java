/*
 * Hands out ReferenceDataAccessor objects through a replaceable static provider. Until setProvider
 * is called, each request yields a new BasicWorkflowGuideReferenceDataAccessor, which throws on
 * every lookup.
 */
package com.zalvevio.progene.workflow.guide.refdata;

import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

public class ReferenceDataAccessorFactory {
    private static ReferenceDataAccessorProvider provider = new BasicWorkflowGuidePopulatorContextProvider();

    /**
     * Affects only later createReferenceDataAccessor calls; accessors created earlier are kept
     * unchanged.
     */
    public static void setProvider(ReferenceDataAccessorProvider provider) {
        ReferenceDataAccessorFactory.provider = provider;
    }

    public static ReferenceDataAccessor createReferenceDataAccessor(ReferenceDataAccessorProviderInput input) {
        return provider.newReferenceDataAccessor(input);
    }

    private static class BasicWorkflowGuidePopulatorContextProvider implements ReferenceDataAccessorProvider {
        @Override
        public ReferenceDataAccessor newReferenceDataAccessor(ReferenceDataAccessorProviderInput input) {
            return new BasicWorkflowGuideReferenceDataAccessor();
        }
    }
}
