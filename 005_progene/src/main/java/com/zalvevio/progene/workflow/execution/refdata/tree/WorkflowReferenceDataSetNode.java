/*
 * Wraps one reference data set as a tree node with no children of its own, labelled by the set's
 * caption. isForDataSet lets callers find the node that shows a given set.
 */
package com.zalvevio.progene.workflow.execution.refdata.tree;

import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSet;

import javax.swing.tree.DefaultMutableTreeNode;

public class WorkflowReferenceDataSetNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;
	private final WorkflowReferenceDataSet dataSet;
	
	public WorkflowReferenceDataSetNode( WorkflowReferenceDataSet dataSet )
	{
		this.dataSet = dataSet;
	}
	
	public WorkflowReferenceDataSet getDataSet()
	{
		return dataSet;
	}
	
	public boolean isForDataSet( WorkflowReferenceDataSet thatDs )
	{
		// Delegates to the stored set's equals, so the stored set must not be null or this throws
		// NullPointerException.
		return this.dataSet.equals( thatDs );
	}
	
	@Override
	public String toString() 
	{
		return dataSet.getCaption();
	}	
}
