/*
 * Supplies the UI settings for workflow output ports under the "outputport" style key. Both the
 * drawing offset and the reported dimension are zero for every input.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

final class WorkflowOutputPortUiSettings extends WorkflowElementUiSettings 
{
    WorkflowOutputPortUiSettings(ClcWorkflowGraphStyles style) {
        super(style, "outputport");
    }
    
    @Override
    public DoubleDouble offset(double width, double height) {
        // The port is drawn at the anchor point itself, so the width and height are ignored.
        return DoubleDouble.with(0.0, 0.0);
    }

    @Override
    public DoubleDouble getDimension(EditableWorkflowElement input) {
        return DoubleDouble.with(0.0, 0.0);
    }
}
