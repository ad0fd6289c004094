/*
 * Supplies the UI settings for workflow parameter ports under the "parameterport" style key. The
 * port has zero dimension and is drawn shifted upward by its height.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

final class WorkflowParameterPortUiSettings extends WorkflowElementUiSettings 
{
    WorkflowParameterPortUiSettings(ClcWorkflowGraphStyles style) {
        super(style, "parameterport");
    }
    
    @Override
    public DoubleDouble offset(double width, double height) {
        // Only the vertical axis moves, by the full height. For example, a height of 12 gives the
        // offset (0, -12).
        return DoubleDouble.with(0.0, -height);
    }
    
    @Override
    public DoubleDouble getDimension(EditableWorkflowElement input) {
        return DoubleDouble.with(0.0, 0.0);
    }
}
