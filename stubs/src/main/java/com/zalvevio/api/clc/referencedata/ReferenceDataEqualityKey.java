// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

/** Identifies a reference-data node across refreshes (by equals/hashCode). */
public interface ReferenceDataEqualityKey {
}
