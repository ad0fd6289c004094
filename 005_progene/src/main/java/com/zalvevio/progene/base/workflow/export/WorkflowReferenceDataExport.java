package com.zalvevio.progene.base.workflow.export;

public class WorkflowReferenceDataExport {
}
