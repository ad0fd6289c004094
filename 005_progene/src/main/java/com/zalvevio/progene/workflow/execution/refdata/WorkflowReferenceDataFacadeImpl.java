/*
 * Implements the facade by applying a reference data set to a workflow at a single location, using
 * the default applier settings.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataApplyCallback;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFacade;

import java.util.Collections;
import java.util.List;

public class WorkflowReferenceDataFacadeImpl implements WorkflowReferenceDataFacade {

	@Override
	public void apply(Workflow workflow, ReferenceDataSet referenceDataSet, ReferenceDataLocation refDataLocation,
			WorkflowReferenceDataApplyCallback applyCallback) {
		// With only one location there is nothing to fall back to; under DEFAULT settings, an
		// element unavailable there makes apply throw WorkflowReferenceDataApplyException.
		List<ReferenceDataLocation> refDataLocations = Collections.singletonList(refDataLocation);
		WorkflowReferenceDataApplier.apply(workflow, referenceDataSet, refDataLocations, WorkflowReferenceDataApplierSettings.DEFAULT, applyCallback);
	}
}
