/*
 * Builds a Swing tree node for one reference data group and creates its whole subtree when the
 * node is constructed. It adds one data set node per set in the group, then one recursively built
 * node per sub-group. The node's label is the group's caption, which the default tree rendering
 * shows.
 */
package com.zalvevio.progene.workflow.execution.refdata.tree;

import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSet;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSetGroup;

import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;

public class WorkflowReferenceDataGroupNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;
	private final WorkflowReferenceDataSetGroup group;	
	
	public WorkflowReferenceDataGroupNode( WorkflowReferenceDataSetGroup wfRefDataSetGroup )
	{
		this.group = wfRefDataSetGroup;
		
		{ // Add group data sets as nodes
			// Data sets are added before sub-groups, so under each group the sets come first in
			// child order.
			Collection<WorkflowReferenceDataSet> dataSets = group.getDataSets();
			for ( WorkflowReferenceDataSet each : dataSets )
				add( new WorkflowReferenceDataSetNode( each ) );
		}
		
		{ // Recursively add group sub-groups as nodes
			Collection<WorkflowReferenceDataSetGroup> subGroups = group.getSubGroups();
			for ( WorkflowReferenceDataSetGroup subGroup : subGroups )
				add( new WorkflowReferenceDataGroupNode( subGroup ) );
		}
		
	}
	

	@Override
	public String toString() 
	{
		return group.getCaption();
	}
}
