/*
 * Settings for input ports, drawn from the input port style. offset moves a port by minus its
 * height on the y axis, and the reported minimum size is zero.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

final class WorkflowInputPortUiSettings extends WorkflowElementUiSettings{

	WorkflowInputPortUiSettings(ClcWorkflowGraphStyles style) {
		super(style, WorkflowGraphConstants.INPUT_PORT);
	}
	@Override
	public final DoubleDouble offset(double width, double height) {
		return DoubleDouble.with(0, -height);
	}
	@Override
	public final DoubleDouble getDimension(EditableWorkflowElement input) {
		return DoubleDouble.with(0d, 0d);
	}

}
