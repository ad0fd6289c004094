package com.zalvevio.progene.workflow.execution.refdata;

import java.util.List;

/**
 * Adds nothing to its superclass; the constructor passes the group and entries straight through.
 */
class FilteredReferenceDataStyledListGroupModel extends ReferenceDataStyledListGroupModel {

	FilteredReferenceDataStyledListGroupModel(
			WorkflowReferenceDataSetGroup group,
			List<ReferenceDataStyledListEntryModel> entries) {
		super(group, entries);
	}

}
