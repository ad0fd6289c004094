/*
 * Gives acquire options equality and hash codes based on their description text, so distinct
 * option objects with the same description act as one key in hash-based collections.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireOption;

/**
 * Simple wrapper to use descriptions of {@link ReferenceDataAcquireOption}s
 * for equality and hash codes.
 */
public class ReferenceDataAcquireOptionEqualityWrapper  {

    private final ReferenceDataAcquireOption option;

    public ReferenceDataAcquireOptionEqualityWrapper(ReferenceDataAcquireOption option) {
	super ();
	this.option = option;
    }

    @Override
    public int hashCode() {
	// Options with equal descriptions give equal hashes, which keeps hashCode consistent with
	// equals.
	return option.getDescription ().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
	if (obj instanceof ReferenceDataAcquireOptionEqualityWrapper) {
	    ReferenceDataAcquireOptionEqualityWrapper that = (ReferenceDataAcquireOptionEqualityWrapper) obj;
	    // Any object that is not a wrapper compares unequal.
	    return this.option.getDescription ().equals (that.option.getDescription ());
	}
	return false;
    }

    @Override
    public String toString() {
	return option.getDescription ();
    }


}
