package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.clc.graphics.Zoomable;
import com.zalvevio.api.clc.workflow.validation.ValidationListener;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelListener;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * Editor view of a workflow graph. Through its superinterfaces it also receives execution,
 * validation, side panel, zoom and mouse-mode callbacks.
 */
public interface WorkflowGraphEditor
extends WorkflowExecutionListener, ValidationListener, SidePanelListener, Zoomable, BaseMouseModeHandler {
    
    /**
     * @return the UI component which represents the graph.
     */
    JComponent getComponent();
    
    
    /**
     * Registers a mouse listener on the underlying component.
     */
    void addMouseListener(final MouseListener mouseListener);
    
    /**
     * Updates the graphical components.
     */
    void updateComponents();
    
    
    /**
     * Selects everything on the graph.
     * Equivalent to CONTROL+A / COMMAND+A
     */
    void selectAll();
    
    /**
     * @param <T> The expected cell type
     * @param x coordinate
     * @param y coordinate
     * @return the graphical element at pixel location (x,y) 
     */
    <T> T getCellAt(int x, int y);
    
    /**
     * Prints the graph to a printer.
     */
    void print();
    
    /**
     * Highlights a list of elements.
     */
    void highlightPath(Collection<Object> cells);    
    
    /**
     * @return true if there's a highlight in the graph.
     */
    boolean isHighlighted();    
    
    
    /**
     * Deletes the selected elements
     */
    void deleteSelection(Collection<Object> selection);

    /**
     * Selects a specific cell in the graph
     */
    void setSelection(EditableWorkflowElement elementToShow);

    /**
     * Navigates to the given element in the graph.
     */
    void navigateTo(EditableWorkflowElement element);

    /**
     * The listener is told when a highlight is made, and whether a path and errors were found.
     */
    void addGraphEditorListener(WorkflowGraphEditorListener listener);
    /**
     * Called when the zoom level has changed, so the editor can update its view.
     */
    void zoomChanged();
    
}
