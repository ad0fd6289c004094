/*
 * Wraps a ReferenceDataSet with the elements a workflow needs from it and a soft-match count, and
 * builds a display caption from the two. Two sets count as the same when their unique identifiers
 * match. Availability checks come in two strengths: every relevant element on at least one of
 * several locations, or every one on a single location. Acquire options in progress sit in a
 * mutable set that callers fill and empty through the mark and done methods, so whether an option
 * is found depends on the equality of the wrapper it is stored in.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireOption;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WorkflowReferenceDataSet {

    private final ReferenceDataSet referenceDataSet;
    private final Collection<ReferenceDataElement> relevantElements;
    private final int softMatchCount;
    private final String caption;

    /**
     * Entries are wrappers rather than raw options; marking and lookup both build a fresh wrapper,
     * so a match relies on the wrapper's equals and hashCode.
     */
    private final Set<ReferenceDataAcquireOptionEqualityWrapper> currentlyAcquiring = new HashSet<ReferenceDataAcquireOptionEqualityWrapper>();

    public WorkflowReferenceDataSet(ReferenceDataSet referenceDataSet, Collection<ReferenceDataElement> relevantElements,
                                    int softMatchCount) {
        this.referenceDataSet = referenceDataSet;
        this.relevantElements = relevantElements;
        this.softMatchCount = softMatchCount;

        // For a set named X with softMatchCount 3 this gives "X (+ matches 3 workflow inputs)"; a
        // count of zero or less leaves just the name.
        if(softMatchCount>0) {
            caption = referenceDataSet.getName() + " (+ matches " + softMatchCount + " workflow inputs)";
        } else {
            caption = referenceDataSet.getName();
        }
    }

    public ReferenceDataSet getReferenceDataSet() {
        return referenceDataSet;
    }

    public Collection<ReferenceDataElement> getRelevantElements() {
        return relevantElements;
    }

    public int getSoftMatchCount() {
        return softMatchCount;
    }

    public String getCaption() {
        return caption;
    }
    
    String getIdentifier() {
        return referenceDataSet.getUniqueIdentifier();
    }

    /**
     * Compares unique identifiers, so two distinct wrapper objects around the same data set count
     * as the same.
     */
    public boolean isSameAs(WorkflowReferenceDataSet that) {
        return getIdentifier().equals(that.getIdentifier());
    }

	/**
	 * Matches on element equality keys, not on element identity; an empty relevantElements
	 * collection always yields false.
	 */
	public boolean isElementRelevant(ReferenceDataElement element) {
		ReferenceDataElement.ElementEqualityKey equalityKey = element.getEqualityKey();
		for (ReferenceDataElement relevantElement : relevantElements) {
			ReferenceDataElement.ElementEqualityKey thatEqualityKey =
				relevantElement.getEqualityKey();
			if(equalityKey.equals(thatEqualityKey)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Different elements may be found on different locations. With no relevant elements this
     * returns true; with no locations and at least one element it returns false.
     */
    public boolean areRelevantElementsAvailableOnAny(Collection<ReferenceDataLocation> refDataLocations) {
        for (ReferenceDataElement relevantElement : relevantElements) {

            boolean availableOnAny = false;

            for (ReferenceDataLocation refDataLocation : refDataLocations) {
                if(relevantElement.isAvailable(refDataLocation)) {
                    availableOnAny = true;
                    break;
                }
            }

            if(!availableOnAny)
                return false;
        }
        return true;
    }
    
    /**
     * Stricter than areRelevantElementsAvailableOnAny: every relevant element must be at this one
     * location. It returns true when relevantElements is empty.
     */
    public boolean areRelevantElementsAvailable(ReferenceDataLocation refDataLocation) {
    	for (ReferenceDataElement relevantElement : relevantElements) {
    		if(!relevantElement.isAvailable(refDataLocation)) {
    			return false;
    		}
		}
    	return true;
    }

    public void markCurrentlyAcquiring(ReferenceDataAcquireOption option) {
        ReferenceDataAcquireOptionEqualityWrapper wrapper =
                new ReferenceDataAcquireOptionEqualityWrapper(option);
        // Marking an option equal to one already in the set leaves a single entry.
        currentlyAcquiring.add(wrapper);
    }
    
    public void doneCurrentlyAcquiring(ReferenceDataAcquireOption option) {
        ReferenceDataAcquireOptionEqualityWrapper wrapper =
                new ReferenceDataAcquireOptionEqualityWrapper(option);
        // Removing an option that was never marked changes nothing.
        currentlyAcquiring.remove(wrapper);
    }

    public boolean isCurrentlyAcquiring(ReferenceDataAcquireOption option) {
        ReferenceDataAcquireOptionEqualityWrapper wrapper =
                new ReferenceDataAcquireOptionEqualityWrapper(option);
        return currentlyAcquiring.contains(wrapper);

    }

    public boolean isCurrentlyAcquiring() {
        // True while any marked option has not yet been passed to doneCurrentlyAcquiring.
        return currentlyAcquiring.size()>0;
    }

    @Override
    public String toString() {
        return getCaption();
    }
}
