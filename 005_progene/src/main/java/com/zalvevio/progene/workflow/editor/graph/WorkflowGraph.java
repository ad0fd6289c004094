/*
 * Declares the workflow editor's graph view. It covers cell lookup, layout, selection, structured
 * extraction, deletion, collapsing, path queries and graph listeners. It also extends the
 * validation, bulk-addition, side-panel and mouse-mode listener interfaces, so one graph object
 * receives all those callbacks.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.clc.workflow.validation.ValidationListener;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelListener;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.WorkflowLocatable;

import java.awt.Point;
import java.util.Collection;

public interface WorkflowGraph extends ValidationListener, BulkAdditionToWorkflowObjectListener, SidePanelListener, BaseMouseModeHandler {

    <T> T findCellById(String id);

    <T> T findCellById(WorkflowLocatable locatable);

    void enableExport(boolean enable);

    void layout(Object cell);

    void update(EditableWorkflow workflow);

    Collection<Object> getSelectedElements();

    WorkflowStructureCollector getElementsStructured(Collection<Object> cells, boolean includeHandler);

    void setClickPoint(Point point);

    void addGraphListener(WorkflowGraphListener listener);

    void deleteCells(Collection<Object> cells);

    void collapse(Object cell, boolean collapse);

    boolean isCollapsed(Object cell);

    /**
     * GraphHighlighting keeps exactly the cells returned here at full opacity.
     */
    Collection<Object> getPath(Collection<Object> start);
}
