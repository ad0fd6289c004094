package com.zalvevio.progene.workflow.execution.refdatamapping;

/**
 * dataSetMustMatch is false only for WORKFLOW_INPUT.
 * WorkflowReferenceDataMapping.hasAnyReferenceData relies on this flag.
 */
public enum WorkflowElementReferenceMappingType 
{
	/** Reference data selected by user in role selection dialog */
	ROLE_SELECTED( "Role selected", true ),
	
	/** Reference data replace element as defined by installer script */
	INSTALLABLE_REFERENCE_DATA( "Selected as reference in installer", true ),
	
	/** Defaults to existing reference data */
	REFERENCE_DATA_SELECTED( "Defaults to reference data", true ),
	
	/** Element unmapped - considered  user input to workflow */
	WORKFLOW_INPUT( "Workflow input", false ),
	
	/** User input that defaults to existing reference data */
	WORKFLOW_INPUT_REFERENCE_DATA_SELECTED( "Workflow input defaulting to reference data", true );
	
	private final String description;
	private final boolean dataSetMustMatch;
	
	private WorkflowElementReferenceMappingType( String description, boolean dataSetMustMatch )
	{
		this.description = description;
		this.dataSetMustMatch = dataSetMustMatch;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public boolean isDataSetMustMatch()
	{
		return dataSetMustMatch;
	}	
}
