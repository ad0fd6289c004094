package com.zalvevio.progene.base.workflow.reference;

public class WorkflowReferenceDataHandler {
}
