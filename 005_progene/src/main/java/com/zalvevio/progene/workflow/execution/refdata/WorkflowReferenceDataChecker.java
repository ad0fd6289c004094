package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowElementReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks, by role and by URL, how a workflow's reference data mapping relates to a data set.
 */
public class WorkflowReferenceDataChecker {

	/**
	 * True when every mapping that must be matched has a data set element with the same role. Only
	 * roles are compared, not items. A mapping with no element mappings gives true.
	 */
	public static boolean canBeUsedWith(WorkflowReferenceDataMapping mapping, ReferenceDataSet referenceDataSet) {
		Collection<WorkflowElementReferenceDataMapping> elementMappings = mapping.getElementMappings();
		Collection<? extends ReferenceDataElement> refElements = referenceDataSet.getElements(NullActivity.INSTANCE );
		for (WorkflowElementReferenceDataMapping elementMapping : elementMappings) {
			// Unlocked mappings count only when the flag requires the data set to cover them.
			if ((WorkflowReferenceDataFlags.isRequireDataSetAlsoCoversUnlockedParameters() || elementMapping.isLocked())
					&& elementMapping.isDataSetMustMatch()) {
				// we require that the data set covers this - unless optional values are allowed and this mapping is optional
				if (WorkflowReferenceDataFlags.isAllowNoValueForOptionalInputsWithRoles() && !elementMapping.isMustBeSet()) {
					continue;
				}
				boolean canBeUsedWith = canBeUsedWithAnyIn(elementMapping, refElements);
				if (! canBeUsedWith) {
					return false;
				}
			}
		}
		return true;
	}
	
	private static boolean canBeUsedWithAnyIn(WorkflowElementReferenceDataMapping elementMapping, Collection<? extends ReferenceDataElement> refElements) {
		for (ReferenceDataElement refElement : refElements) {
			if (canBeUsedWithElement(elementMapping, refElement)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean canBeUsedWithElement(WorkflowElementReferenceDataMapping elementMapping, ReferenceDataElement refElement) {
		return elementMapping.getRole().equals(refElement.getRole());
	}
	
	/**
	 * Get the number of mappings in the workflow that are "soft", ie. not required
	 * to match the data set, and whose role is found in the data set.
	 */
	public static int getSoftMatchCount(WorkflowReferenceDataMapping mapping, ReferenceDataSet referenceDataSet) {
		Collection<WorkflowElementReferenceDataMapping> elementMappings = mapping.getElementMappings();
		Collection<? extends ReferenceDataElement> refElements = referenceDataSet.getElements(NullActivity.INSTANCE );
		int result = 0;
		for (WorkflowElementReferenceDataMapping elementMapping : elementMappings) {
			// Lock state is not considered here, unlike in canBeUsedWith.
			if (elementMapping.isDataSetMustMatch()) {
				continue;
			}
			boolean canBeUsedWith = canBeUsedWithAnyIn(elementMapping, refElements);
			if (! canBeUsedWith) {
				continue;
			}
			result++;
		}
		return result;
	}
	
	
	
	/**
	 * True when the applied URLs equal, as a set, the item URLs of the element at some known
	 * location. For example, applied {a, b} matches items {b, a} but not {a} or {a, b, c}.
	 * Duplicate URLs collapse.
	 */
	private static boolean isCurrentlyApplied(Set<ReferenceItemEqualityKey> applied, ReferenceDataElement refElement) {
		Collection<? extends ReferenceDataItem> refItems = refElement.getItems(NullActivity.INSTANCE );
		for (ReferenceDataLocation refDataLocation : ReferenceDataLocation.getAll()) {
			Set<ReferenceItemEqualityKey> inDataSet = new HashSet<ReferenceItemEqualityKey>();
			for (ReferenceDataItem refItem : refItems) {
				inDataSet.add(new ReferenceItemEqualityKey(refItem, refDataLocation));
			}
			if (applied.equals(inDataSet)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check that the reference data set matches the current data set selection for the workflow.
	 * As soon as an unlocked element (unless those must be covered) or an element not requiring
	 * a match is met, the set is assumed to be used.
	 */
	public static boolean isCurrentlyUsedWith(WorkflowReferenceDataMapping mapping, ReferenceDataSet referenceDataSet) {
		Collection<WorkflowElementReferenceDataMapping> elementMappings = mapping.getElementMappings();
		Collection<? extends ReferenceDataElement> refElements = referenceDataSet.getElements(NullActivity.INSTANCE );
		// Mappings are checked in order, and the early returns depend on it. A NO met first gives
		// false, while an unlocked or non-matching mapping met first gives true. With no mappings,
		// or only multi-select ones, the result is false.
		boolean isAnyUsed = false;
		for (WorkflowElementReferenceDataMapping elementMapping : elementMappings) {
			if (! WorkflowReferenceDataFlags.isRequireDataSetAlsoCoversUnlockedParameters()
					&&
					! elementMapping.isLocked()	) {
				// if we do not require unlocked elements to be explicitly matched, we just assume they are:
				return true;
			}
			if (! elementMapping.isDataSetMustMatch()) {
				// if we do not require explicit match, we just assume they are:
				return true;
			}
			IsCurrentlyUsedInOutcome currentlyUsedWithAny = isCurrentlyUsedWithAny(elementMapping, refElements);
			switch (currentlyUsedWithAny) {
			case YES:
				isAnyUsed = true;
				break;
			case NO:
				return false;
			case NO_BUT_IS_MULTI_SELECT:
				// just ignore
				break;
			}
		}
		return isAnyUsed;
	}
	
	/**
	 * NO_BUT_IS_MULTI_SELECT means nothing is applied yet, but the data set offers several items
	 * to choose from.
	 */
	private static enum IsCurrentlyUsedInOutcome {
		YES,NO,NO_BUT_IS_MULTI_SELECT
	}
	
	/**
	 * Only the first data set element with the mapping's role is checked. No element with that
	 * role gives NO.
	 */
	private static IsCurrentlyUsedInOutcome isCurrentlyUsedWithAny(WorkflowElementReferenceDataMapping elementMapping, Collection<? extends ReferenceDataElement> refElements) {
		for (ReferenceDataElement refElement : refElements) {
			String refElementRole = refElement.getRole();
			String elementRole = elementMapping.getRole();
			if (! refElementRole.equals(elementRole)) {
				continue;
			}
			return isCurrentlyUsedIn(elementMapping, refElement);
		}
		return IsCurrentlyUsedInOutcome.NO;
	}
	
	/**
	 * Builds the set of URLs currently applied for the mapping and compares it with the element's
	 * items.
	 */
	private static IsCurrentlyUsedInOutcome isCurrentlyUsedIn(WorkflowElementReferenceDataMapping elementMapping, ReferenceDataElement refElement) {
		Collection<WorkflowElementReferenceDataMapping.Item> items = elementMapping.getItems();
		Set<ReferenceItemEqualityKey> applied = new HashSet<ReferenceItemEqualityKey>();
		for (WorkflowElementReferenceDataMapping.Item item : items) {
			applied.add(new ReferenceItemEqualityKey(item));
		}
		if (isCurrentlyApplied(applied, refElement)) {
			return IsCurrentlyUsedInOutcome.YES;
		}
		// An empty selection is not held against a data set element offering more than one item,
		// since that needs a choice.
		if (items.isEmpty()) {
			Collection<? extends ReferenceDataItem> refItems = refElement.getItems(NullActivity.INSTANCE );
			if (refItems.size() > 1) {
				return IsCurrentlyUsedInOutcome.NO_BUT_IS_MULTI_SELECT;
			}
		}
		return IsCurrentlyUsedInOutcome.NO;
	}
	
	
	
	
	/**
	 * Like {@link #getSoftMatchCount(WorkflowReferenceDataMapping, ReferenceDataSet)}
	 * but for counting how many of the matched parameters (roles) that are currently
	 * applied from the data set.
	 */
	public static int getSoftUseCount(WorkflowReferenceDataMapping mapping, ReferenceDataSet referenceDataSet) {
		Collection<WorkflowElementReferenceDataMapping> elementMappings = mapping.getElementMappings();
		Collection<? extends ReferenceDataElement> refElements = referenceDataSet.getElements(NullActivity.INSTANCE );
		int result = 0;
		for (WorkflowElementReferenceDataMapping elementMapping : elementMappings) {
			if (elementMapping.isDataSetMustMatch()) {
				continue;
			}
			IsCurrentlyUsedInOutcome currentlyUsedOutcome = isCurrentlyUsedWithAny(elementMapping, refElements);
			if (IsCurrentlyUsedInOutcome.YES == currentlyUsedOutcome) {
				result++;
			}
		}
		return result;
	}
	
	
	
	/** 
	 * Key that compares reference items by their url only
	 */
	private static class ReferenceItemEqualityKey {
		/**
		 * Equality and hash use only the URL; item names and locations play no part.
		 */
		private final String url;
		public ReferenceItemEqualityKey(ReferenceDataItem refItem, ReferenceDataLocation refDataLocation) {
			this.url = refItem.getUrl(refDataLocation);
			// A data set item must resolve to a URL at the location; a null URL throws
			// IllegalArgumentException.
			if (url == null) {
				throw new IllegalArgumentException("Null path in " + refItem + " using " + refDataLocation);
			}
		}
		public ReferenceItemEqualityKey(WorkflowElementReferenceDataMapping.Item item) {
			this.url = item.getUrl();
		}
		@Override
		public int hashCode() {
			return url.hashCode();
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ReferenceItemEqualityKey) {
				return this.url.equals( ((ReferenceItemEqualityKey) obj).url);
			} else {
				return false;
			}
		}
		@Override
		public String toString() {
			return url;
		}
		
		
	}
	
}
