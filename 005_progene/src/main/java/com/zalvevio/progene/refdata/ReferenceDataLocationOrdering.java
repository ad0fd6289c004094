/*
 * Returns the given locations as a new list sorted by their natural ordering. The caller's
 * collection is left unchanged, and duplicates are kept.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReferenceDataLocationOrdering {

	public static List<ReferenceDataLocation> getInPreferredOrder(Collection<ReferenceDataLocation> locations) {
		List<ReferenceDataLocation> list = new ArrayList<ReferenceDataLocation>(locations);
		Collections.sort(list);
		return list;
	}
}
