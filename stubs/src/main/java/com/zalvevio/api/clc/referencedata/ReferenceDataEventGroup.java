// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

/** A batch of reference-data changes. */
public class ReferenceDataEventGroup {
}
