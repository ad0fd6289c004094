// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

/** The parameter was set from the data set. */
public interface SetViaReferenceDataSelectionEvent extends ReferenceDataOptionEvent {
}
