/*
 * Base for values describing how one input element is batched. Equality only compares batchings of
 * exactly the same class.
 */
package com.zalvevio.progene.workflow.execution.batch;

abstract class InputElementBatching
{
    public boolean isSameAs ( InputElementBatching that )
    {
        if ( this == that )
        {
            return true;
        }
        // Compares getClass rather than using instanceof, so a subclass never matches its parent
        // class.
        if ( that.getClass() == this.getClass() )
        {
            return isSameAsWhenSameClass( that );
        }
        return false;
    }

    protected abstract boolean isSameAsWhenSameClass ( InputElementBatching that );


    /**
     * Null-safe form of isSameAs, which needs a non-null argument: two nulls are the same, and one
     * null is not.
     */
    public static boolean areSame ( InputElementBatching lhs, InputElementBatching rhs )
    {
        if ( lhs == null || rhs == null )
        {
            return lhs == null && rhs == null;
        }
        return lhs.isSameAs( rhs );
    }

}
