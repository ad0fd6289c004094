package com.zalvevio.progene.refdata;

/**
 * Chooses which level of the reference data tree is the lowest one shown.
 */
public enum ReferenceDataLeafLevel {
	/**
	 * Don't even show the category.
	 */
	DATASET,
	/**
	 * Don't show the element in the tree, just the items.
	 */
	ELEMENT,
	/**
	 * Show the items.
	 */
	ITEM
}
