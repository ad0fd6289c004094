/*
 * Describes how one parameter of one workflow element is tied to reference data: the element, the
 * parameter's object key, a role label, a mapping type and the candidate items. Each static
 * factory fixes the mapping type, and the type decides whether data sets must match. The key's
 * multiplicity decides isMaxOneValue and isMustBeSet, and the element's per-parameter role decides
 * isLocked. Items come in two kinds, and each kind turns its URL into a URL on a given reference
 * data location.
 */
package com.zalvevio.progene.workflow.execution.refdatamapping;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.progene.workflow.execution.refdata.ReferenceElementUrl;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceUrlUtils;

import java.util.Collection;
import java.util.Collections;

public class WorkflowElementReferenceDataMapping
{
	private final WorkflowElement element;
	private final ClcObjectKey objectKey;
	private final String role;
	private final WorkflowElementReferenceMappingType mappingType;
	/**
	 * The collection is kept as passed and is not copied; forWorkflowInput supplies an empty set.
	 */
	private final Collection<Item> items;
	
	public WorkflowElementReferenceDataMapping( 
			WorkflowElement element,
			ClcObjectKey objectKey,
			String role, 
			WorkflowElementReferenceMappingType mappingType,
			Collection<Item> items )
	{
		this.element = element;
		this.objectKey = objectKey;
		this.role = role;
		this.mappingType = mappingType;
		this.items = items;
	}

	public WorkflowElement getElement()
	{
		return element;
	}

	public ClcObjectKey getObjectKey()
	{
		return objectKey;
	}

	public String getRole()
	{
		return role;
	}
	
	public WorkflowElementReferenceMappingType getMappingType()
	{
		return mappingType;
	}
	
	public boolean isDataSetMustMatch()
	{
		return mappingType.isDataSetMustMatch();
	}
	
	public boolean isMaxOneValue()
	{
		// Only the second number of the multiplicity is read here; isMustBeSet reads the first.
		DoubleInt multiplicity = objectKey.getMultiplicity();
		return multiplicity.n2 == 1;
	}

	public boolean isLocked()
	{
		String uniqueKey = objectKey.getUniqueKey();
		// The map is keyed by the parameter's unique key, and the cast assumes its values are
		// WorkflowRole.
		WorkflowRole role = (WorkflowRole) element.getParametersByRole().get( uniqueKey );
		// Compares references, so a parameter with no entry in the map (null) counts as locked, as
		// does any role other than ENDUSER.
		return WorkflowRole.ENDUSER != role;
	}
	

	/**
	 * Required when the first multiplicity number is above zero; for example, 1 gives true and 0
	 * gives false.
	 */
	public boolean isMustBeSet()
	{ return objectKey.getMultiplicity().n1 > 0; }
	
	public boolean isForElement( WorkflowElement elm )
	{
		// Matches by unique id rather than object identity, so a different element instance with
		// the same id counts as the same element.
		return this.element.getUniqueId().equals( elm.getUniqueId() );
	}
	
	public boolean isForElementAndParameter( WorkflowElement elm, String parameterName )
	{
		// The element is checked first; the name comparison then calls equals on this mapping's
		// key, so a null parameterName gives false.
		if ( !isForElement( elm ) ) return false;
		String thisParameterName = getParameterName();
		return thisParameterName.equals( parameterName );
	}

	public String getParameterName()
	{
		return objectKey.getUniqueKey();
	}
	
	public Collection<Item> getItems()
	{
		return items;
	}
	
	@Override
	public String toString()
	{ return role; }
	
	/**
	 * A candidate value for the mapping, made of a display name and a URL; each subclass decides
	 * how that URL resolves on a reference data location.
	 */
	public static abstract class Item
	{
		private final String name;
		private final String url;
		
		public Item( String name, String url )
		{
			this.name = name;
			this.url = url;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getUrl() 
		{
			return url;
		}
		
		public abstract String tryGetUrlOnLocation( ReferenceDataLocation rdl ) 
		throws IllegalArgumentException;		
		
		@Override
		public String toString()
		{
			return name + " at " + url;
		}
	}
	
	public static class ResolveToReferenceItem extends Item
	{
		public ResolveToReferenceItem( String name, String url )
		{
			super( name, url );
		}
		
		public ResolveToReferenceItem( ReferenceElementUrl elementUrl )
		{
			this( elementUrl.getName(), elementUrl.getUrl() );
		}		

		@Override
		public String tryGetUrlOnLocation( ReferenceDataLocation rdl )
		{
			// The stored URL is treated as canonical and is translated to the given location by
			// the shared URL utility.
			String canonicalUrl = getUrl();
			return WorkflowReferenceUrlUtils.getUrlOnLocation( canonicalUrl, rdl );
		}
	}
	
	public static class ResolveToNonReferenceItem extends Item
	{
		public ResolveToNonReferenceItem( String name, String url )
		{
			super( name, url );
		}
		
		@Override
		public String tryGetUrlOnLocation( ReferenceDataLocation rdl )
		throws IllegalArgumentException
		{
			String url = getUrl();
			// Non-reference URLs are never rewritten: the stored URL comes back unchanged when the
			// utility accepts it for the location, and null comes back otherwise.
			if ( WorkflowReferenceUrlUtils.isNonReferenceUrlOnLocation( url, rdl ) )
				return url;
			else
				return null;
		}
	}
	
	/**
	 * Each factory fixes one mapping type; only forWorkflowInput takes no items and passes an
	 * immutable empty set.
	 */
	public static WorkflowElementReferenceDataMapping forExplicitRole(
			WorkflowElement element,
			ClcObjectKey objectKey,
			String role, 
			Collection<Item> items )
	{
		return new WorkflowElementReferenceDataMapping( element, objectKey, role, WorkflowElementReferenceMappingType.ROLE_SELECTED, items );
	}
	
	public static WorkflowElementReferenceDataMapping forInstallableReferenceDataElements(
			WorkflowElement element,
			ClcObjectKey objectKey,			
			String role, 
			Collection<Item> items )
	{
		return new WorkflowElementReferenceDataMapping( element, objectKey, role, WorkflowElementReferenceMappingType.INSTALLABLE_REFERENCE_DATA, items );
	}
	
	public static WorkflowElementReferenceDataMapping forExistingSelection(
			WorkflowElement element,
			ClcObjectKey objectKey,			
			String role, 
			Collection<Item> items )
	{
		return new WorkflowElementReferenceDataMapping( element, objectKey, role, WorkflowElementReferenceMappingType.REFERENCE_DATA_SELECTED, items );
	}
	
	public static WorkflowElementReferenceDataMapping forWorkflowInput(
			WorkflowElement element,
			ClcObjectKey objectKey,			
			String role )
	{
		return new WorkflowElementReferenceDataMapping( element, objectKey, role, WorkflowElementReferenceMappingType.WORKFLOW_INPUT, Collections.emptySet() );
	}
	
	public static WorkflowElementReferenceDataMapping forWorkflowInputWithExistingSelection(
			WorkflowElement element,
			ClcObjectKey objectKey,			
			String role, 
			Collection<Item> items )
	{
		return new WorkflowElementReferenceDataMapping( element, objectKey, role, WorkflowElementReferenceMappingType.WORKFLOW_INPUT_REFERENCE_DATA_SELECTED, items );
	}
	

}
