/*
 * Forms the top of the reference data tree, with one group node per supplied group in the
 * collection's iteration order. Each group node builds its own subtree, and an empty collection
 * gives a root with no children.
 */
package com.zalvevio.progene.workflow.execution.refdata.tree;

import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSetGroup;

import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;

public class WorkflowReferenceDataRoot extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	public WorkflowReferenceDataRoot( Collection<WorkflowReferenceDataSetGroup> wfRefDataSetGroups )
	{
		for ( WorkflowReferenceDataSetGroup each : wfRefDataSetGroups )
			add( new WorkflowReferenceDataGroupNode( each ) );
	}
}
