/*
 * Carries copied or dragged graph cells through Swing data transfer. Beside the cells, bounds and
 * preview icon held by the mxGraph transferable, it keeps the workflow model objects that go with
 * those cells, so code in this package can read them directly from the final fields once a
 * transfer ends.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.util.mxRectangle;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

class WorkflowTransferable extends mxGraphTransferable {
	private static final long serialVersionUID = 1L;
	/**
	 * All six fields hold the references given to the constructor, so later changes to a passed
	 * map or collection show through here.
	 */
	final Map<String, double[]> coords;
	final Collection<EditableWorkflowConnection> connections;
	final Collection<EditableWorkflowElement> elements;
	final Set<EditableWorkflowGroup> groups;
	final Collection<EditableWorkflowElement> inputs;
	final Collection<EditableWorkflowElement> outputs;

	public WorkflowTransferable(Object[] cloneCells, mxRectangle boundry, ImageIcon icon, Map<String, double[]> coords, Collection<EditableWorkflowConnection> connections, Collection<EditableWorkflowElement> elements, Set<EditableWorkflowGroup> groups, Collection<EditableWorkflowElement> inputs, Collection<EditableWorkflowElement> outputs) {
		super(cloneCells, boundry, icon);
		this.coords = coords;
		this.connections = connections;
		this.elements = elements;
		this.groups = groups;
		this.inputs = inputs;
		this.outputs = outputs;
	}

}
