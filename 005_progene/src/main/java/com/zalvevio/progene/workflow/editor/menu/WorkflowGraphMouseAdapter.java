/*
 * Turns mouse events on the workflow graph editor into zoom steps, element or group configuration,
 * and context menus. Every handler first returns early when the editor component is disabled. In a
 * zoom mouse mode a click zooms, and presses and releases do nothing more. Otherwise the cell
 * under the pointer is resolved and sorted into background, edge, element, group or port, and a
 * matching popup is built and shown at the pointer. Clicks and popup triggers first remove the
 * connectable input and output action filters from the manager.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.editors.framework.MouseMode;
import com.zalvevio.api.free.editors.framework.ZoomType;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterFactory;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public final class WorkflowGraphMouseAdapter extends MouseAdapter {
	/**
	 * Message shown when a double-clicked element reports that it cannot be configured.
	 */
	static final String NO_CONFIGURATION = "This element does not require configuration";

	private final EditableWorkflowManager workflowManager;
	private final WorkflowGraphEditor workflowUI;
	private final EditableWorkflow workflow;
	private final WorkflowGraph workflowGraph;
	private final WorkbenchManager workbenchManager;
	private final BaseMouseModeHandler baseMouseModeHandler;
	/**
	 * Supplies the action group whose popup is the base of the background menu; it is queried
	 * again for every such menu.
	 */
	private final Source<ActionGroup> actionGroupSource;

	public WorkflowGraphMouseAdapter(WorkflowGraphEditor workflowUI,
			EditableWorkflow workflow,
			EditableWorkflowManager workflowManager,
			WorkflowGraph workflowGraph,
			WorkbenchManager workbenchManager,
			BaseMouseModeHandler baseMouseModeHandler,
			Source<ActionGroup> actionGroupSource) {
		this.workflowUI = workflowUI;
		this.workflow = workflow;
		this.workflowManager = workflowManager;
		this.workflowGraph = workflowGraph;
		this.workbenchManager = workbenchManager;
		this.baseMouseModeHandler = baseMouseModeHandler;
		this.actionGroupSource = actionGroupSource;
	}

	/**
	 * Resolves the cell under the given editor coordinates, or null over empty canvas; the result
	 * is cast to mxICell.
	 */
	private mxICell getCell(int x, int y){
		return (mxICell)workflowUI.getCellAt(x, y);
	}

	public void mouseClicked(MouseEvent e) {
		if (!workflowUI.getComponent().isEnabled())
			return;
		// Zoom modes take over the plain click: each click zooms one step, with no popup or
		// configuration handling.
		if(baseMouseModeHandler.getBaseMouseMode() == MouseMode.ZOOM_IN_MODE){
			workflowUI.doZoom(ZoomType.ZOOM_IN);
			return;
		}
		if(baseMouseModeHandler.getBaseMouseMode() == MouseMode.ZOOM_OUT_MODE) {
			workflowUI.doZoom(ZoomType.ZOOM_OUT);
			return;
		}
		mxICell cell = getCell(e.getX(), e.getY());
		// Filters left from an earlier interaction are dropped on every non-zoom click, before the
		// double-click or popup branch runs.
		clearPreviousEvent();
		// Only a left double click on a vertex configures. A double click on an edge, or a right
		// click, goes to the popup check instead, which does nothing unless the event is a popup
		// trigger.
		if (isDoubleClick(e) && cell != null && cell.isVertex()) {
			reactOnDoubleClick(cell);
		} else
			displayPopup(e, cell);
	}

	private void reactOnDoubleClick(mxICell cell) {
		EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, cell);
		// An element behind the cell takes priority over a group, and a cell that maps to neither
		// is ignored.
		if(element != null)
			if(element.canBeConfigured())
				workflowManager.configure(element);
			else
				ClcMessages.showInformation(
						workflowUI.getComponent(),
						NO_CONFIGURATION,
						"Configuration");
		else
			if(WorkflowGraphTool.isGroup(cell)){
				final EditableWorkflowGroup group = WorkflowGraphTool.getWorkflowGroup(workflow, cell);
				if(group != null)
					workflowManager.configureGroup(group, WorkflowGraphTool.getSameGroups(workflow, group));
			}
	}

	/**
	 * The press location is stored on the graph before any popup, so later readers of the click
	 * point see where this gesture began.
	 */
	public void mousePressed(MouseEvent e) {
		workflowGraph.setClickPoint( e.getPoint());
		mouseEvent(e);
	}

	/**
	 * Shared by press and release because platforms differ in which of the two reports the popup
	 * trigger, so checking both lets the context menu open on either. Any zoom mode suppresses
	 * popups here.
	 */
	private void mouseEvent(MouseEvent e) {
		if (!workflowUI.getComponent().isEnabled())
			return;
		if(baseMouseModeHandler.getBaseMouseMode().isAnyZoomMode()){
			return;
		}
		mxICell cell = getCell(e.getX(), e.getY());
		displayPopup(e, cell);
	}


	public void mouseReleased(MouseEvent e) {
		mouseEvent(e);
	}

	/**
	 * Exactly two clicks are required, so a left triple click is not treated as a double click.
	 */
	private boolean isDoubleClick(MouseEvent e) {
		return e.getClickCount() == 2 &&
		e.getButton() == MouseEvent.BUTTON1 &&
		!e.isPopupTrigger();
	}

	private void clearPreviousEvent() {
		workflowManager.removeActionFilter(
				WorkflowActionFilterFactory.getConnectableOutputFilter());
		workflowManager.removeActionFilter(
				WorkflowActionFilterFactory.getConnectableInputFilter());
	}

	/**
	 * Cell kinds are tested in this order. Anything that is not null, not an edge, not an element
	 * and not a group goes to the port menu.
	 */
	private void displayPopup(MouseEvent e, mxICell cell) {
		if (e.isPopupTrigger()) {
			clearPreviousEvent();
			if (cell == null)
				showPopup(e,
						createEditorPopup());
			else if (cell.isEdge())
				showPopup(e,
						createEdgePopup(cell));
			else if (WorkflowGraphTool.isElement(cell))
				showPopup(e,
						createElementPopup(cell));
			else if (WorkflowGraphTool.isGroup(cell))
				showPopup(e,
						createGroupPopup(cell));
			else
				showPopup(e,
						createPortPopup((mxICell)cell));
		}
	}

	/**
	 * A null menu, returned when the cell no longer maps to a model object, shows nothing. The
	 * point is converted from the event's source component to the editor component that anchors
	 * the menu.
	 */
	private void showPopup(MouseEvent e, JPopupMenu menu) {
		if (menu != null) {
			JComponent component = workflowUI.getComponent();
			Point pt = SwingUtilities.convertPoint(
					e.getComponent(),
					e.getPoint(),
					component);
			menu.show(component, pt.x, pt.y);
		}
	}


	// Core creation methods

	private JPopupMenu createGroupPopup(mxICell cell) {
		EditableWorkflowGroup group = WorkflowGraphTool.getWorkflowGroup(workflow, cell);
		if(group != null)
			return new WorkflowGroupPopup(group, workflow, workflowGraph, workflowUI, workflowManager);
		return null;
	}

	private JPopupMenu createElementPopup(mxICell cell) {
		EditableWorkflowElement element =
			workflow.getElementById(cell.getId());
		if(element != null){
			if(element.isInput()){
				return new WorkflowInputElementPopup(
					element, workflowManager, workflow, workflowUI, workflowGraph);
			}
			else
				return new WorkflowElementPopup(
					element, workflowManager, workflow, workflowUI, workflowGraph);
		}
		return null;
	}

	private JPopupMenu createEdgePopup(mxICell edge) {
		EditableWorkflowConnection connection =
			WorkflowGraphTool.getWorkflowConnectionFromEdge(workflow, (mxCell)edge);
		if(connection != null)
			return new WorkflowEdgePopup(connection, workflowManager, workflow, workflowGraph, workflowUI);
		return null;
	}

	/**
	 * The menu comes from the action group. The WorkflowEditorPopup is constructed with it and not
	 * kept, and the same menu object is returned.
	 */
	private JPopupMenu createEditorPopup() {
		JPopupMenu result = actionGroupSource.get().getPopup();
		new WorkflowEditorPopup(workflow, workflowGraph, workflowUI, workflowManager, workbenchManager, result);
		return result;
	}

	// ports and handler

	private JPopupMenu createPortPopup(mxICell cell) {
		EditableWorkflowElement element =
			WorkflowGraphTool.getElement(workflow, cell);
		if(element == null || !element.isValid())
			return null;
		if(WorkflowGraphTool.isParameterPort(cell))
			return createParameterPortPopup(cell, element);
		if(WorkflowGraphTool.isOutputPort(cell))
			return createOutputPortPopup(cell, element);
		if(WorkflowGraphTool.isInputPort(cell))
			return createInputPortPopup(cell, element);
		return null;
	}

	/**
	 * Port cells are matched to handlers by cell id; without a handler there is no menu.
	 */
	private JPopupMenu createInputPortPopup(mxICell cell, EditableWorkflowElement element) {
		EditableWorkflowHandler inHandler = element.findInputHandler(cell.getId());
		if(inHandler != null) {
			return new WorkflowInputPortPopup(
					workbenchManager.getMainFrame(),
					element,
					workflowManager,
					inHandler,
					workflow,
					workflowUI).buildMenu();
		}
		return null;
	}

	private JPopupMenu createOutputPortPopup(mxICell cell, EditableWorkflowElement element) {
		EditableWorkflowHandler outpuHandler = element.findOutputHandler(cell.getId());
		if(outpuHandler != null) {
			return new WorkflowOutputPortPopup(
					workbenchManager.getMainFrame(),
					element,
					workflowManager,
					outpuHandler,
					workflow).buildMenu();
		}
		return null;
	}

	/**
	 * Parameter ports are looked up among the input handlers, like plain input ports, but get
	 * their own menu class.
	 */
	private JPopupMenu createParameterPortPopup(mxICell cell, EditableWorkflowElement element) {
		EditableWorkflowHandler inHandler = element.findInputHandler(cell.getId());
		if(inHandler != null) {
			return new WorkflowParameterPortPopup(
					workbenchManager.getMainFrame(),
					element,
					workflowManager,
					inHandler,
					workflow,
					workflowUI).buildMenu();
		}
		return null;
	}
}
