// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

/** The data set offers one data element (or none) for the parameter. */
public interface SingleOptionEvent extends ReferenceDataOptionEvent {
}
