/*
 * Metadata column selection key tied to a batch unit node, which the base class keeps, and to one
 * workflow input element. Matching by element or by origin ignores the node. Equality and hashing
 * need both the base equality and the element.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.Objects;

public abstract class InputElementLinkedColumnSelectionKey extends MetadataColumnSelectionKey
{
    protected final WorkflowElement inputElement;


    public InputElementLinkedColumnSelectionKey ( BatchUnitGraph.Node batchUnitNode, WorkflowElement inputElement )
    {
        super( batchUnitNode );
        this.inputElement = inputElement;
    }


    public WorkflowElement getInputElement ()
    {
        return inputElement;
    }


    @Override
    public boolean isForInputElement ( WorkflowElement inputElement )
    {
        return this.inputElement.equals( inputElement );
    }


    /**
     * Two keys from different nodes but the same input element share an origin. A key not linked
     * to an input element never shares an origin with this one.
     */
    @Override
    public boolean isForSameOriginAs ( MetadataColumnSelectionKey that )
    {
        if ( that instanceof InputElementLinkedColumnSelectionKey )
        {
            WorkflowElement thatInputElement = ((InputElementLinkedColumnSelectionKey)that).getInputElement();
            return inputElement.equals( thatInputElement );
        }
        return false;
    }


    @Override
    public String getInputName ()
    {
        return inputElement.getName();
    }


    @Override
    public int hashCode ()
    {
        // Mixes the base hash with the element's, in line with equals, so equal keys hash alike.
        return Objects.hash( ( super.hashCode() ), inputElement.hashCode() );
    }


    @Override
    public boolean equals ( Object obj )
    {
        if ( !super.equals( obj ) )
        {
            return false;
        }
        // The cast relies on super.equals having returned true.
        InputElementLinkedColumnSelectionKey that = (InputElementLinkedColumnSelectionKey)obj;
        return getInputElement().equals( that.getInputElement() );
    }
}
