/*
 * Batching of an input element by an explicit collection of input objects, compared through the
 * collections' own equals.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.Collection;

class InputElementBatchingWithoutMetadata extends InputElementBatching
{
    private final Collection< ? extends WorkflowInputObject > inputObjects;


    public InputElementBatchingWithoutMetadata ( Collection< ? extends WorkflowInputObject > inputObjects,
                                                 WorkflowElement inputElement )
    {
        this.inputObjects = inputObjects;
    }


    @Override
    protected boolean isSameAsWhenSameClass ( InputElementBatching that )
    {
        InputElementBatchingWithoutMetadata thatCast = (InputElementBatchingWithoutMetadata)that;
        // Equality follows the collection type: two lists must hold equal objects in the same
        // order, two sets ignore order, and a list never equals a set. The field must be non-null.
        return inputObjects.equals( thatCast.inputObjects );
    }

}
