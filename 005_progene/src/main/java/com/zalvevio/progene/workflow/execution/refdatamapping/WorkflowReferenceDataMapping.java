/*
 * Holds every per-element reference data mapping of a workflow and answers lookups by scanning
 * them in order. hasAnyReferenceData is true as soon as one mapping's type requires data sets to
 * match. Element lookups match by unique id, and the parameter lookup returns the first match in
 * iteration order, or null if none matches.
 */
package com.zalvevio.progene.workflow.execution.refdatamapping;

import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.Collection;
import java.util.Iterator;

public class WorkflowReferenceDataMapping implements Iterable<WorkflowElementReferenceDataMapping>
{
	private final Collection<WorkflowElementReferenceDataMapping> elementMappings;
	
	public WorkflowReferenceDataMapping( Collection<WorkflowElementReferenceDataMapping> elementMappings )
	{
		// The collection is kept as passed, and getElementMappings and iterator expose it
		// directly, so later changes to it show through this object.
		this.elementMappings = elementMappings;
	}
	
	public boolean hasAnyReferenceData()
	{
		for ( WorkflowElementReferenceDataMapping elementMapping : elementMappings )
			if ( elementMapping.isDataSetMustMatch() ) return true;
		return false;
	}
	
	public Collection<WorkflowElementReferenceDataMapping> getElementMappings()
	{
		return elementMappings;
	}
	
	public boolean hasAnyElementMappingFor( WorkflowElement element )
	{
		for ( WorkflowElementReferenceDataMapping each : elementMappings ) 
			if ( each.isForElement( element ) ) return true;
		return false;
	}
	
	public WorkflowElementReferenceDataMapping getElementMappingFor( 
			WorkflowElement element, 
			String parameterName )
	{
		for ( WorkflowElementReferenceDataMapping each : elementMappings ) 
			if ( each.isForElementAndParameter( element, parameterName ) ) return each;
		return null;
	}
	
	@Override
	public Iterator<WorkflowElementReferenceDataMapping> iterator()
	{
		return elementMappings.iterator();
	}

}
