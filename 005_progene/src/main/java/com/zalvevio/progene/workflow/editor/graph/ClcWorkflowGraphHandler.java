/*
 * Adapts the mxGraph drag handler for the workflow editor. It ignores drags at negative
 * coordinates, scrolls the view to follow the pointer when the component auto-extends, and picks a
 * cursor from the editor's current mouse mode. The package-private getCursor stores the mouse-mode
 * handler, then runs the cursor logic with a synthetic button-less mouse event at the given point.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.clc.graphics.AbstractGraphicsEditor;
import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.free.editors.framework.MouseMode;
import com.mxgraph.swing.handler.mxGraphHandler;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

@SuppressWarnings("serial")
final class ClcWorkflowGraphHandler extends mxGraphHandler {

   private BaseMouseModeHandler baseMouseMode;
    
    ClcWorkflowGraphHandler(ClcWorkflowGraphEditor.WorkflowGraphComponent workflowGraphComponent) {
        super(workflowGraphComponent);
    }

    // Handle auto scrolling while dragging
    @Override
    public void mouseDragged(MouseEvent e) {
        Point point = e.getPoint();
        // Points left of or above the control are ignored entirely, so no drag step or scroll
        // happens for them.
        if  (point.x < 0 || point.y < 0) {
            return;
        }
        
        if (graphComponent.isAutoExtend()) {
            graphComponent.getGraphControl().scrollRectToVisible(new Rectangle(e.getPoint()), true);
        }

        super.mouseDragged(e);
    }
    
     @Override
    protected Cursor getCursor(MouseEvent event) {
        
        // Drag, pan and zoom modes override mxGraph's cursor. In any other mode, or before a mode
        // handler is set, the base cursor is used, falling back to the default cursor when that is
        // null.
        if (baseMouseMode != null) {
            MouseMode mode = baseMouseMode.getBaseMouseMode();
            
            if (mode == MouseMode.DRAG_MODE) {
                    return AbstractGraphicsEditor.grabCursor;
            } else if (mode == MouseMode.PAN_MODE) {
                return AbstractGraphicsEditor.panCursor;
            } else if (mode == MouseMode.ZOOM_IN_MODE) {
                return AbstractGraphicsEditor.zoomInCursor;
            } else if (mode == MouseMode.ZOOM_OUT_MODE) {
                return AbstractGraphicsEditor.zoomOutCursor;
            }
        }

        Cursor cursor = super.getCursor(event);
        return cursor != null ? cursor : Cursor.getDefaultCursor();
    }
    
    Cursor getCursor(ClcWorkflowGraphEditor.WorkflowGraphComponent graphComponent, Point location, BaseMouseModeHandler baseMouseMode) {
        // The mode handler is kept in a field because the overriding getCursor receives only a
        // MouseEvent.
        this.baseMouseMode = baseMouseMode;
        
        MouseEvent mouseEvent = new MouseEvent(graphComponent, MouseEvent.NOBUTTON, 1L, 0, location.x, location.y, 0, 0, 0, false, MouseEvent.NOBUTTON);
        return getCursor(mouseEvent);
    }

}
