/*
 * Holds a replaceable DistributeIterateLookup that starts as NULL_INSTANCE. The step model fetches
 * it through getLookup on every query, so a later setLookup affects all subsequent lookups.
 */
package com.zalvevio.progene.workflow.execution.control.distribute;

public class DistributeIterateLookupProvider {
    
    private DistributeIterateLookup lookup = DistributeIterateLookup.NULL_INSTANCE;
    
    public DistributeIterateLookup getLookup() {
        return lookup;
    }
    
    public void setLookup(DistributeIterateLookup lookup) {
        this.lookup = lookup;
    }
    
}
