/*
 * Keeps a JGraphX graph in step with an editable workflow. Elements become top-level vertices with
 * port child cells, and helper handlers manage edges, ports, groups, paths and channel changes.
 * Building either fills an empty model from the workflow or reconciles a model the workflow
 * already holds, then reports any elements that had to be re-placed. After that, workflow events
 * drive cell changes, and cell moves made in the graph are written back as workflow locations
 * inside undo blocks. Shared state carries collapse flags, the last clicked point, a bulk-addition
 * switch, a move-echo guard and an export flag for labels.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.NamedTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.free.datatypes.framework.listener.NameChangedEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.editors.framework.MouseMode;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.event.SidePanelEvent;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.editor.ElementState;
import com.zalvevio.progene.base.workflow.editor.WorkflowLocatable;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.base.workflow.event.WorkflowSelectionEvent;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.WorkflowEditor;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;
import com.zalvevio.progene.workflow.editor.sidepanel.CollapseChangeEvent;
import com.zalvevio.progene.workflow.editor.sidepanel.GridChangeEvent;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowBooleanChangeEvent;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * This graph is a concrete implementation of the
 * {@link com.zalvevio.progene.workflow.editor.graph.WorkflowGraph}.
 */
final class ClcWorkflowGraph extends mxGraph implements WorkflowGraph {
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, ClcWorkflowGraph.class.getSimpleName());

	/**
	 * Heading of the HTML message that buildErrorText returns when stored elements had no cell and
	 * had to be added again; it is wrapped at 80 characters before the element names are listed.
	 */
	private static final String RESTORE_COMPONENTS_TEXT = "Something unexpected happened the last time your workflow was saved. " +
			"The workflow was restored but the layout is corrupt and some of the workflow elements " +
			"are not correctly positioned. To solve the problem, either adjust the layout with the auto layout function " +
			"or move the following workflow elements to the right place in the workflow";

	/**
	 * Added to the running y position once per element in addElements: the first element gets 20,
	 * the second 45, the third 70.
	 */
	private static final int ELEMENT_Y_POS_INCREASE = 25;
	private static final double DEFAULT_ELEMENT_Y_POS = 20;
	private static final double DEFAULT_ELEMENT_X_POS = 75;
	/**
	 * True only while update() runs; it makes convertValueToString return element and handler
	 * names instead of the plain cell values.
	 */
	private boolean forExport;
	/**
	 * Remember which cells are collapsed and which are not. Default is expanded.
	 */
	private final Map<Object, Boolean> collapsedCells = CreateMap.of();

	/**
	 * listener that is notified when cells are moved. Stored so that it can be removed..
	 */
	private mxEventSource.mxIEventListener moveListener;
	private final EditableWorkflow workflow;
	private final WorkflowEdgeValidation edgeValidation;
	/**
	 * Replaced as a whole by validationChanged and read only by getToolTipForCell; it starts
	 * empty, so until a validation arrives element tooltips come from the element itself.
	 */
	private Collection<WorkflowValidationObject.WorkflowElementValidation> failedValidations;
	/**
	 * If the workflow graph was clicked, the point where it was clicked is saved. If there is no selection mx().getSelectionCell() returns null
	 * and we need to remember the click.
	 */
	private Point clickedPoint;
	/**
	 * Set while changeLocation moves cells to match workflow locations, so afterCellMoved does not
	 * write those same positions back as a new undoable change.
	 */
	private boolean ignoreMoveEvent = false;

	/**
	 * Toggled by the side panel's Layout switch; when true, checkAutoLayout re-runs the layout
	 * after elements are added or removed and after connections change.
	 */
	private boolean autoLayout = false;
	/**
	 * Set through setBaseMouseMode; isCellMovable allows moves only when this is null or select
	 * mode.
	 */
	private MouseMode mode;
	/**
	 * False between startBulkAddition and allElementsAdded; eventOccurred drops every event in
	 * that window, including the forwarding to graph listeners.
	 */
	private boolean enable = true;
	/**
	 * A copy-on-write list, so a listener may register while informListeners is iterating;
	 * iteration runs over the snapshot taken when it started.
	 */
	private final Collection<WorkflowGraphListener> graphListeners = new CopyOnWriteArrayList<WorkflowGraphListener>();
	private final ClcWorkflowGraphEdgeHandler edgeHandler;
	private final ClcWorkflowGraphPortHandler portHandler;
	private final ClcWorkflowGraphGroupHandler groupHandler;
	private final ClcWorkflowGraphPathHandler pathHandler;
	private final ChannelModificationHandler channelModificationHandler;
	private final WorkflowDesign design;
	/**
	 * The editor's mouse mode, not the mode field, decides whether isCellsMovable and
	 * isCellConnectable allow anything in zoom modes.
	 */
	private final BaseMouseModeHandler baseMouseModeHandler;

	/**
	 * The handlers are created before buildGraph because building adds ports, groups and edges
	 * through them. buildGraph replaces the model, so the path handler is created afterwards with
	 * the new model. The loading error text, empty when nothing was re-placed, goes to the editor.
	 */
	ClcWorkflowGraph(final EditableWorkflow workflow, WorkflowEdgeValidation edgeValidation, EditableWorkflowManager workflowManager, WorkflowDesign design, WorkflowEditor workflowEditor) {
		super();
		this.edgeValidation = edgeValidation;
		this.workflow = workflow;
		this.design = design;
		baseMouseModeHandler = workflowEditor;
		edgeHandler = new ClcWorkflowGraphEdgeHandler(this, workflow, design, workflowManager);
		workflow.addListener(edgeHandler);
		portHandler = new ClcWorkflowGraphPortHandler(this, design);
		groupHandler = new ClcWorkflowGraphGroupHandler(this, design);
		workflow.addListener(groupHandler);
		failedValidations = CreateList.of();
		setGraphProperties();
		workflowEditor.addLoadingError(buildGraph());
		// Records the default parent as expanded so later collapse checks find an explicit entry
		// for the top level.
		collapsedCells.put(getDefaultParent(), false);
		// JGraphX fires "cellsMoved" after cells are moved; the moved cells go to afterCellMoved.
		// The listener object is kept so getMoveListener can hand it out.
		addListener("cellsMoved", moveListener = new mxEventSource.mxIEventListener() {
			@Override
			public void invoke(Object sender, mxEventObject evt) {
				afterCellMoved((Object[]) evt.getProperty("cells"));
			}
		});
		workflow.addListener(this);

		pathHandler = new ClcWorkflowGraphPathHandler(model, getDefaultParent());
		channelModificationHandler = new ChannelModificationHandler(workflow, workflowManager, portHandler);
		workflow.addListener(channelModificationHandler);
		// Each selection change is turned into the workflow elements behind the selected cells and
		// fired as a workflow selection event, so other views follow the graph's selection.
		getSelectionModel().addListener("change", new mxEventSource.mxIEventListener() {
			@Override
			public void invoke(Object sender, mxEventObject evt) {
				List<EditableWorkflowElement> filteredList = WorkflowGraphTool.getElements(workflow, getSelectedElements());
				workflow.fireEvent(new WorkflowSelectionEvent(workflow, filteredList));
			}
		});
	}



	@Override
	public boolean isValidDropTarget(Object cell, Object[] cells) {
		// Returning false for every candidate also means dragged cells are never dropped into
		// another cell by JGraphX's drop-target logic.
		return false; //Do not allow any kind of highlighting
	}

	@Override
	public void addGraphListener(WorkflowGraphListener listener) {
		graphListeners.add(listener);
	}

	@Override
	public void validationChanged(WorkflowValidationObject validation) {
		failedValidations = validation.getValidations();
	}

	@Override
	public void validationStarts() {
		// nothing for now
	}

	/**
	 * Applies the general connection rule before edge validation is asked. A null cell passes only
	 * when dangling edges are allowed, which setGraphProperties turns off. Edge cells also need
	 * connectable edges, and isCellConnectable here also fails in zoom modes.
	 */
	private boolean isValidConnectionCell(Object cell) {
		return (cell == null && isAllowDanglingEdges())
				|| (cell != null
						&& ((!model.isEdge(cell)) || isConnectableEdges())
						&& isCellConnectable(cell));
	}

	/**
	 * Works like the JGraphX version but with its own clamping for vertices. For example, a
	 * top-level vertex at (10, 30) moved by (-20, -15) lands at (0, 24), while a vertex inside a
	 * group lands at (0, 15).
	 */
	@Override
	public void translateCell(Object cell, double dx, double dy) {
		mxGeometry geo = model.getGeometry(cell);

		if (geo != null) {
			// The geometry is cloned and set back through the model, so the change is recorded as
			// a model edit instead of mutating the stored geometry.
			geo = (mxGeometry) geo.clone();
			geo.translate(dx, dy);

			if (!geo.isRelative() && model.isVertex(cell)
					&& !isAllowNegativeCoordinates()) {
				geo.setX(Math.max(0, geo.getX()));
				// hasCellDefaultParent is true when the cell's parent is not the default parent,
				// that is, when it sits inside a group. Such cells keep a y of at least 0;
				// top-level cells keep a y of at least 24, so the input ports drawn above them
				// stay on the canvas.
				double y = hasCellDefaultParent(cell) ?
						Math.max(0, geo.getY()) : Math.max(24, geo.getY());
					geo.setY(y);

			}

			// Relative non-edge geometries keep their anchor, and the move builds up in the
			// offset, starting from (dx, dy) when no offset exists yet.
			if (geo.isRelative() && !model.isEdge(cell)) {
				if (geo.getOffset() == null) {
					geo.setOffset(new mxPoint(dx, dy));
				} else {
					mxPoint offset = geo.getOffset();

					offset.setX(offset.getX() + dx);
					offset.setY(offset.getY() + dy);
				}
			}
			model.setGeometry(cell, geo);
		}
	}

	@Override
	public void setClickPoint(Point point) {
		// Read by getCoordinates to place elements that have no location; add, remove, connect and
		// unconnect events reset it to null.
		clickedPoint = point;
	}

	@Override
	public void startBulkAddition() {
		enable = false;
	}

	@Override
	public void allElementsAdded(final Collection<? extends EditableWorkflowElement> elements) {
		List<EditableWorkflowElement> elementsAsList = CreateList.from(elements);
		Collections.sort(elementsAsList, ELEMENTS_COMPARATOR);
		addElements(elementsAsList, true);
		checkAutoLayout();
		enable = true;
	}

	@Override
	public void endBulkAddition() {

	}

	@Override
	public void eventOccurred(final ObjectEvent event) {
		if(!enable) {
			return;
		}
		if(event instanceof NameChangedEvent && event.getObject() instanceof EditableWorkflowElement) {
			EditableWorkflowElement object = (EditableWorkflowElement) event.getObject();
			afterRename(CreateList.of(object));
		}
		else if (event instanceof WorkflowChangeEvent) {
			WorkflowChangeEvent changeEvent = (WorkflowChangeEvent) event;
			WorkflowChangeEvent.ChangeType changeType = changeEvent.getChangeType();
			Collection<? extends EditableWorkflowElement> workflowElements = changeEvent.getWorkflowElements();
			switch (changeType) {
				case CONFIGURED:
					afterConfiguration(workflowElements);
					break;
				case CELL_MOVE:
					changeLocation(changeEvent.getLocatables());
					break;
				case ADD:
					addElements(workflowElements, false);
					setClickPoint(null);
					checkAutoLayout();
					break;
				case REMOVE:
					deleteElements(workflowElements);
					setClickPoint(null);
					checkAutoLayout();
					break;
				case CONNECTED:
				case UNCONNECTED:
					checkAutoLayout();
					setClickPoint(null);
					break;
				case MIGRATION:
					// Re-runs the reconciliation of ports and locations used at load time; the
					// error text it returns is not used here.
					initializeElementsInGraph();
					break;
				case INPUT_ORDER:
					refreshRanks(workflowElements);
					break;
				default:
					//not covered
			}
		}
		postEvent(event);
	}

	/**
	 * Wraps the automatic layout in a no-undo block so it does not become a separate undo step
	 * after the user's change.
	 */
	private void checkAutoLayout() {
		if (autoLayout) {
			workflow.startNoUndoBlock();
			layout(getDefaultParent());
			workflow.endNoUndoBlock();
		}
	}

	/**
	 * Recomputes size and port placement of each renamed element's cell; elements without a cell
	 * are skipped. The empty set only collects ids, which matter only during update().
	 */
	private void afterRename(Collection<? extends EditableWorkflowElement> workflowElements) {
		for (EditableWorkflowElement each : workflowElements) {
			mxICell cell = (mxICell) findCellById(each);
			if(cell != null) {
				updateSizeOfCells(each, cell, CreateSet.<String>of());
			}
		}
	}

	/**
	 * Applies the design's current style string to the cell of each configured element.
	 */
	private void afterConfiguration(Collection<? extends EditableWorkflowElement> workflowElements) {
		for (EditableWorkflowElement each : workflowElements) {
			mxCell cell = (mxCell) findCellById(each);
			if (cell != null) {
				getModel().setStyle(cell, design.getElementSettings(each).getStylesAsString());
			}
		}
	}

	/**
	 * Recomputes size and port geometry after input order changes, all in one model update so
	 * listeners see a single batch.
	 */
	private void refreshRanks(Collection<? extends EditableWorkflowElement> workflowElements) {
		model.beginUpdate();
		try {
			for (EditableWorkflowElement workflowElement : workflowElements) {
				mxCell cell = (mxCell) findCellById(workflowElement);
				if (cell != null) {
					updateSizeOfCells(workflowElement, cell, CreateSet.<String>of());
				}
			}
		}
		finally {
			model.endUpdate();
		}
	}

	void postEvent(ObjectEvent changeEvent) {
		informListeners(changeEvent);
	}

	/**
	 * Workflow locations are absolute, so each cell is moved by the difference to its absolute
	 * position. Example: a cell at (100, 40) in a group at (20, 10) sits at (120, 50); a target of
	 * (150, 50) gives dx 30 and dy 0. The guard is cleared in finally even if a move fails.
	 */
	private void changeLocation(Collection<? extends WorkflowLocatable> locatables) {
		model.beginUpdate();
		ignoreMoveEvent = true;
		try {
			for (WorkflowLocatable each : locatables) {
				Object cell = findCellById(each);
				if(cell != null) {
					DoubleDouble cellCoordinate = getCoordinates((mxICell) cell);
					DoubleDouble elementCoordinate = each.getLocation();
					double dx = elementCoordinate.d1 - cellCoordinate.d1;
					double dy = elementCoordinate.d2 - cellCoordinate.d2;
					moveCells(new Object[] {cell}, dx, dy);
				}
			}
		}
		finally {
			model.endUpdate();
			ignoreMoveEvent = false;
		}
	}

	private void informListeners(Object changeEvent) {
		for (WorkflowGraphListener each : graphListeners) {
			each.graphChanged(changeEvent);
		}

	}

	@Override
	public boolean isCellFoldable(Object cell, boolean collapse) {
		return WorkflowGraphTool.isGroup(cell);
	}

	@Override
	public void modelChanged(SidePanelModel model, SidePanelEvent event) {
		if(event instanceof CollapseChangeEvent) {
			CollapseChangeEvent theEvent = (CollapseChangeEvent) event;
			collapse(null, theEvent.isSet());
		}
		else if(event instanceof GridChangeEvent) {
			GridChangeEvent theEvent = (GridChangeEvent) event;
			boolean gridEnabled = theEvent.isSet();
			setGridEnabled(gridEnabled);
			if(gridEnabled) {
				setGridSize(theEvent.getGridSize());
			}
		}
		else if(event instanceof WorkflowBooleanChangeEvent) {
			WorkflowBooleanChangeEvent ev = (WorkflowBooleanChangeEvent) event;
			switch (ev.getChangeType()) {
				case Layout:
					autoLayout = ev.isSet();
					break;
				case Edges:
					break;
				case Ruler:
					break;
				case Highlight:
					break;
				default:
					throw new IllegalArgumentException(ev.getChangeType() + " not handled");
			}
		}
	}

	@Override
	public void collapse(Object parent, boolean compact) {
		innerCollapse(getParent(parent), compact, false);
	}

	@Override
	public boolean isCollapsed(Object parent) {
		return Null.valueOf(collapsedCells.get(parent));
	}

	/**
	 * Collapse the cells only if they are not already collapsed (or expanded).
	 * @param parent the parent to collapse or expand
	 * @param compact true if the cells should be collapsed
	 * @param overrule if true, the cells will be collapsed regardless of the current state.
	 */
	private void innerCollapse(Object parent, boolean compact, boolean overrule) {
		// An absent key always proceeds, so the first request for a parent is carried out even
		// when it matches the default.
		if(collapsedCells.containsKey(parent) && collapsedCells.get(parent) == compact && !overrule) {
			return;
		}
		collapsedCells.put(parent, compact);
		Object[] childVertices = mxGraphModel.getChildVertices(getModel(), parent);
		doCollapse(compact, childVertices);
		// Listeners learn the new state and whether the top level was the parent affected.
		informListeners(new CollapseChangeEvent(compact, parent == getDefaultParent()));
	}

	/**
	 * Each non-group child gets a copy of its current geometry as alternate bounds, so the bounds
	 * JGraphX swaps in while folding have the same size as the current ones. Groups are folded
	 * without this step.
	 */
	private void doCollapse(boolean compact, Object[] childVertices) {
		for (Object object : childVertices) {
			if(!WorkflowGraphTool.isGroup(object)) {
				mxGeometry geometry = model.getGeometry(object);
				geometry.setAlternateBounds((mxRectangle) geometry.clone());
			}
		}
		foldCells(compact, false, childVertices);
	}

	@Override
	public mxRectangle getBoundsForGroup(Object group, Object[] children, double border) {
		mxRectangle boundsForGroup = super.getBoundsForGroup(group, children, border);
		return groupHandler.getBoundsForGroup(boundsForGroup);
	}

	/**
	 * Fixes the editing rules: no dangling edges, loops or parallel edges, no resizing, label
	 * editing or cloning, no parent growth, no negative coordinates (used by translateCell), and
	 * edges stay attached when cells move.
	 */
	private void setGraphProperties() {
		setAllowDanglingEdges(false);
		setAutoSizeCells(true);
		setAllowLoops(false);
		setCellsResizable(false);
		setCellsEditable(false);
		setCellsCloneable(false);
		setExtendParents(false);
		setExtendParentsOnAdd(false);
		setAllowNegativeCoordinates(false);
		setMultigraph(false);
		setCellsDisconnectable(false);
		setDisconnectOnMove(false);
	}

	@Override
	public boolean isCellLocked(Object cell) {
		// Locks all cells but bendable edges
		return !model.isEdge(cell) || !design.isBendableEdge();
	}

	@Override
	public void cellSizeUpdated(Object cell, boolean ignoreChildren) {
		if(cell == null) {
			return;
		}
		model.beginUpdate();
		try {
			EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, cell);
			if(element != null) {
				WorkflowElementUiSettings elementSettings = design.getElementSettings(element);
				DoubleDouble dimension = elementSettings.getDimension(element);
				mxGeometry geometry = getModel().getGeometry(cell);
				geometry.setWidth(dimension.d1);
				geometry.setHeight(dimension.d2);
				cellsResized(new Object[] {cell}, new mxRectangle[] {geometry});
			}
		}
		finally {
			model.endUpdate();
		}
	}

	@Override
	public WorkflowStructureCollector getElementsStructured(Collection<Object> cells, boolean includeConnectionsForElements) {
		WorkflowStructureCollector collector = new WorkflowStructureCollector(model, workflow);
		collector.collect(cells, includeConnectionsForElements);
		return collector;
	}

	@Override
	public String getToolTipForCell(Object cell) {
		if(model.isEdge(cell)) {
			return edgeHandler.getEdgeToolTip(cell);
		}
		if(WorkflowGraphTool.isGroup(cell)) {
			return StringTools.getTooltipText(String.valueOf(model.getValue(cell)));
		}
		if(WorkflowGraphTool.isElement(cell)) {
			EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, cell);
			if(element == null) {
				return null;
			}
			for (WorkflowValidationObject.WorkflowElementValidation validation : failedValidations) {
				if(validation.getElement().equals(element) && !validation.isValid()) {
					return IterableTools.toString(validation.getErrors(), ", ");
				}
			}
			return StringTools.getTooltipText(element.getToolTip());

		}
		return portHandler.getPortTooltip(workflow, (mxICell) cell);
	}


	@Override
	public Object[] getMovableCells(Object[] cells) {
		Object[] movableCells = super.getMovableCells(cells);
		for (int i = 0; i < movableCells.length; i++) {
			if(WorkflowGraphTool.isInputPort(movableCells[i])) {
				movableCells[i] = model.getParent(movableCells[i]);
			}
		}
		return movableCells;
	}

	@Override
	public boolean canDoMode(MouseMode mode) {
		return false; //nothing is possible
	}

	@Override
	public MouseMode getBaseMouseMode() {
		return mode;
	}

	@Override
	public void setBaseMouseMode(MouseMode mode) {
		this.mode = mode;
	}

	@Override
	public boolean isCellSelected(Object cell) {
		Object toTest = cell;
		if(WorkflowGraphTool.isInputPort(cell)) {
			toTest = model.getParent(toTest);
		}
		return super.isCellSelected(toTest);
	}

	@Override
	public boolean isCellMovable(Object cell) {
		if(model.isEdge(cell) || (mode != null && mode != MouseMode.SELECT_MODE)) {
			return false;
		}
		if(WorkflowGraphTool.isElement(cell)) {
			return !hasCellDefaultParent(cell);
		}
		if(WorkflowGraphTool.isInputPort(cell)) {
			return !hasCellDefaultParent(model.getParent(cell));
		}
		return WorkflowGraphTool.isGroup(cell);
	}

	private boolean hasCellDefaultParent(Object cell) {
		return model.getParent(cell) != getDefaultParent();
	}

	@Override
	public void layout(final Object cell) {
		final ClcWorkflowGraphLayout layout = new ClcWorkflowGraphLayout(this);

		boolean layoutCollapsed = false;

		final Object parent = getParent(cell);
		try {
			if (!Null.valueOf(collapsedCells.get(parent))) {
					innerCollapse(parent, true, false);
					layoutCollapsed = true;
			}
			getModel().beginUpdate();
			layout.execute(parent);
			if (layoutCollapsed) {
				innerCollapse(parent, false, false);
			}
			afterCellMoved(layout.getMovedCells().toArray());
		}
		catch (Exception e) {
			if (layoutCollapsed) {
				innerCollapse(parent, false, false);
			}
			LOGGER.error("", e);
		}
		finally  {
			getModel().endUpdate();
		}
	}

	/**
	 * Null stands for the top level: the default parent.
	 */
	private Object getParent(Object cell) {
		return cell == null ? getDefaultParent() : cell;
	}

	/**
	 * The workflow hands back the model to use, starting from a fresh one. A model whose default
	 * parent already has children was stored before and is reconciled. An empty one is filled with
	 * elements, inputs, outputs and groups, and connections come last once every vertex exists.
	 * Returns an empty string when nothing needed restoring.
	 */
	private String buildGraph() {
		final DefaultWorkflowGraphModel wfGraphModel = new DefaultWorkflowGraphModel();
		model = (mxIGraphModel) workflow.initialiseModel(wfGraphModel);
		setModel(model);
		model.beginUpdate();
		try {
			if(model.getChildCount(getDefaultParent()) > 0) {
				return initializeElementsInGraph();
			}

			addElements(workflow.getWorkflowElements(), false);
			addElements(workflow.getWorkflowInputs(), false);
			addElements(workflow.getWorkflowOutputs(), false);

			groupHandler.addGroups(workflow.getWorkflowGroups());
			edgeHandler.createEdge(workflow.getWorkflowConnections());
			return "";
		}
		finally {
			model.endUpdate();
		}
	}

	/**
	 * Links stored cells to elements and groups, copying cell coordinates into their locations.
	 * Elements and groups without a cell are added again and named in the returned HTML text, and
	 * all connection edges are then created.
	 */
	private String initializeElementsInGraph() {
		Set<EditableWorkflowElement> hiddenElements = initializeElements();

		Set<EditableWorkflowGroup> hiddenGroups = initializeGroups();
		String errorText = "";
		if(restoreHiddenElements(hiddenElements, hiddenGroups)) {
			errorText = buildErrorText(hiddenElements);
		}
		edgeHandler.createEdge(workflow.getWorkflowConnections());
		return errorText;
	}

	/**
	 * Builds an HTML message: the wrapped heading, then one list item per re-placed element name,
	 * in the set's iteration order.
	 */
	private String buildErrorText(Set<EditableWorkflowElement> hiddenElements) {
		StringBuilder text = new StringBuilder();
		text.append("<html>").append(StringTools.wrapWholeWord(RESTORE_COMPONENTS_TEXT, 80, "<br>"));
		text.append("<ol>");
		for (EditableWorkflowElement each : hiddenElements) {
			text.append("<li>" + each.getName() + "</li>");
		}
		text.append("</ol></html>");
		return text.toString();
	}

	private Set<EditableWorkflowGroup> initializeGroups() {
		Set<EditableWorkflowGroup> hiddenGroups = CreateSet.of();
		for (EditableWorkflowGroup group : workflow.getWorkflowGroups()) {
			mxICell cell = (mxICell) findCellById(group);
			if(cell != null) {
				group.setLocation(getCoordinates(cell));
			}
			else {
				hiddenGroups.add(group);
			}
		}
		return hiddenGroups;
	}

	/**
	 * Inputs and outputs are handled the same way as elements. The non-short-circuit "|=" makes
	 * initElement run for every element even after a rename was seen, and a rename is logged once.
	 */
	private Set<EditableWorkflowElement> initializeElements() {
		Set<EditableWorkflowElement> hiddenElements = CreateSet.of();
		boolean renamedOutputElements = false;
		for (EditableWorkflowElement each : workflow.getWorkflowElements()) {
			renamedOutputElements |= initElement(hiddenElements, each);
		}

		for (EditableWorkflowElement each : workflow.getWorkflowInputs()) {
			renamedOutputElements |= initElement(hiddenElements, each);
		}

		for (EditableWorkflowElement each : workflow.getWorkflowOutputs()) {
			renamedOutputElements |= initElement(hiddenElements, each);
		}
		if(renamedOutputElements) {
			LOGGER.info("Renamed output elements in " + workflow.getName());
		}
		return hiddenElements;
	}

	/**
	 * A collapsed cell marks its parent as collapsed. Input action cells are made unconnectable
	 * and must have an output port as first child; it is added or replaced when missing or of
	 * another kind. Other cells get their ports adjusted when the ids differ. Then the output name
	 * is ensured and the cell's absolute coordinates become the element's location.
	 */
	private boolean initElement(Set<EditableWorkflowElement> hiddenElements, EditableWorkflowElement each) {
		boolean renamedOutputElements = false;
		mxICell cell = (mxICell) findCellById(each);
		if (cell != null) {
			if(getModel().isCollapsed(cell)) {
				collapsedCells.put(cell.getParent(), true);
			}
			if (WorkflowGraphTool.isInputAction(cell)) {
				((mxCell) cell).setConnectable(false);
				if (cell.getChildCount() == 0) {
					portHandler.addInputActionPort(cell);
				} else {
					mxICell oldPort = (mxICell) cell.getChildAt(0);
					if (!WorkflowIdTool.isOutputPort(oldPort.getId())) {
						deleteCell(new mxICell[]{oldPort}, true);
						portHandler.addInputActionPort(cell);     // restore it
					}
				}
			} else {
				// The two id collections are compared with containsAll in both directions, so
				// order and duplicates are ignored. Example: graph {a, b} and element {a, b, c}
				// differ, so ports are adjusted.
				Collection<String> handlerIdsInGraph = getHandlerIdsInGraph(cell);
				Collection<String> handlerIdsInElement = getHandlerIdsInElement(each);
				// Also test for ids in elements. If elements have updated since last edit of workflow,
				// new handlers may have appeared and these should be added as ports
				if(!handlerIdsInGraph.containsAll(handlerIdsInElement) || !handlerIdsInElement.containsAll(handlerIdsInGraph)) {
					adjustHandlerCells(each, cell);
				}
			}
			renamedOutputElements |= WorkflowGraphTool.ensureOutputNameSet(each, workflow);
			each.setLocation(getCoordinates(cell));
		}
		else {
			hiddenElements.add(each);
		}
		return renamedOutputElements;
	}

	/**
	 * Collects the id of every child cell, whatever kind of child it is.
	 */
	private Collection<String> getHandlerIdsInGraph(mxICell cell) {
		int childCount = model.getChildCount(cell);
		Collection<String> result = new ArrayList<String>(childCount);
		for (int i = 0; i < childCount; i++) {
			mxICell child = (mxICell) model.getChildAt(cell, i);
			result.add(child.getId());
		}
		return result;
	}

	/**
	 * Inputs and parameters get ids built with the output flag false, outputs with true, matching
	 * how ports are keyed in the graph.
	 */
	private Collection<String> getHandlerIdsInElement(EditableWorkflowElement element) {
		Collection<String> result = new ArrayList<String>();

		List<EditableWorkflowHandler> inputHandlers = element.getInputHandlers();
		for (EditableWorkflowHandler inputHandler : inputHandlers) {
			String id = WorkflowIdTool.toUniqueId(element, inputHandler, false);
			result.add(id);
		}
		Collection<EditableWorkflowHandler> parameterHandlers = element.getParameterHandlers();
		for (EditableWorkflowHandler parameterHandler : parameterHandlers) {
			String id = WorkflowIdTool.toUniqueId(element, parameterHandler, false);
			result.add(id);
		}
		List<EditableWorkflowHandler> outputHandlers = element.getOutputHandlers();
		for (EditableWorkflowHandler outputHandler : outputHandlers) {
			String id = WorkflowIdTool.toUniqueId(element, outputHandler, true);
			result.add(id);
		}
		return result;
	}

	/**
	 * Re-adds elements and groups that had no cell. This happens outside undo history, and the
	 * workflow is marked dirty so the repaired layout gets saved. Returns whether anything was
	 * restored.
	 */
	private boolean restoreHiddenElements(Set<EditableWorkflowElement> hiddenElements, Set<EditableWorkflowGroup> hiddenGroups) {
		if(hiddenElements.size() > 0 || hiddenGroups.size() > 0) {
			workflow.startNoUndoBlock();
			addElements(hiddenElements, false);
			groupHandler.addGroups(hiddenGroups);
			workflow.endNoUndoBlock();
			workflow.setDirty(true);
			return true;
		}
		return false;
	}

	/**
	 * Maps existing port cells to handlers, removes ports whose handler is gone, then adds ports
	 * for handlers that have none: outputs first, then inputs with parameters.
	 */
	private void adjustHandlerCells(EditableWorkflowElement element, mxICell cell) {
		int childCount = model.getChildCount(cell);
		Map<EditableWorkflowHandler, Object> in = CreateMap.of();
		Map<EditableWorkflowHandler, Object> out = CreateMap.of();
		Set<mxICell> orphanCells = new HashSet<mxICell>();
		mapHandlersToCell(element, cell, childCount, in, out, orphanCells);
		// remove 'orphan cells' i.e. ports that are found in the graph, but that
		// does not exists in the corresponding element
		for (mxICell removedCell : orphanCells) {
			model.remove(removedCell);
		}

		List<EditableWorkflowHandler> outs = element.getOutputHandlers();
		adjustHandlers(element, cell, out, outs, true);

		List<EditableWorkflowHandler> ins = CreateList.asConcatenationOf(element.getInputHandlers(), element.getParameterHandlers());
		adjustHandlers(element, cell, in, ins, false);

	}

	/**
	 * Adds ports only when fewer handlers are mapped than exist. Example: handlers [h1, h2, h3]
	 * with h1 and h3 mapped leave [h2] to add; the full list is passed along with that subset.
	 */
	private void adjustHandlers(EditableWorkflowElement element, mxICell cell, Map<EditableWorkflowHandler, Object> mapping, Collection<EditableWorkflowHandler> handlers, boolean isOutput) {
		if(mapping.size() < handlers.size()) { // some handlers are missing as ports in the old save
			Collection<EditableWorkflowHandler> tmpHandlers = CreateList.from(handlers);

			tmpHandlers.removeAll(mapping.keySet());
			portHandler.addPorts(handlers, cell, element, isOutput, tmpHandlers);
		}
	}

	/**
	 * Create a mapping from EditableWorkflowHandler to mxICells for both in and output.
	 * Child cells in the graph that have no matching handler in the element are added to orphanCells,
	 * unless the state of the element is unknown.
	 */
	private void mapHandlersToCell(EditableWorkflowElement element, mxICell cell, int childCount,
			Map<EditableWorkflowHandler, Object> in, Map<EditableWorkflowHandler, Object> out, Set<mxICell> orphanCells) {
		// While the element's state is unknown, unmatched ports are kept instead of being marked
		// for removal. Parameter and input ports are both resolved through findInputHandler into
		// the input map, and children of any other kind are skipped.
		boolean unknownState = element.getValidState() == ElementState.UNKNOWN;
		for (int i = 0; i < childCount; i++) {
			mxICell child = (mxICell) model.getChildAt(cell, i);
			if(WorkflowGraphTool.isParameterPort(child)) {
				EditableWorkflowHandler handler = element.findInputHandler(child.getId());
				if(handler != null) {
					in.put(handler, child);
				}
				else {
					if(!unknownState) {
						orphanCells.add(child);
					}
				}
			}
			else if(WorkflowGraphTool.isInputPort(child)) {
				EditableWorkflowHandler handler = element.findInputHandler(child.getId());
				if(handler != null) {
					in.put(handler, child);
				}
				else {
					if(!unknownState) {
						orphanCells.add(child);
					}
				}
			} else if(WorkflowGraphTool.isOutputPort(child)) {
				EditableWorkflowHandler handler = element.findOutputHandler(child.getId());
				if(handler != null) {
					out.put(handler, child);
				}
				else {
					if(!unknownState) {
						orphanCells.add(child);
					}
				}
			}
		}

	}

	/**
	 * Returns the position in top-level terms when the direct parent is a group. Example: a cell
	 * at (30, 40) in a group at (200, 100) gives (230, 140). Only the direct parent's origin is
	 * added.
	 */
	DoubleDouble getCoordinates(mxICell cell) {
		mxGeometry geometry = cell.getGeometry();
		DoubleDouble with = DoubleDouble.with(geometry.getX(), geometry.getY());
		if(WorkflowGraphTool.isGroup(cell.getParent())) {
			mxGeometry parentGeometry = cell.getParent().getGeometry();
			with.d1 += parentGeometry.getX();
			with.d2 += parentGeometry.getY();
		}
		return with;
	}

	/**
	 * All vertices go in within one model update. The running y starts at 20 and grows by 25 per
	 * element, and the minimum location is computed once over the whole batch.
	 */
	private void addElements(final Collection<? extends EditableWorkflowElement> workflowElements, boolean forceStructure) {
		model.beginUpdate();
		try {
			double yPos = DEFAULT_ELEMENT_Y_POS;

			DoubleDouble minimalValues = getMinimalLocations(workflowElements);
			int counter = 0;

			for (EditableWorkflowElement workflowElement : workflowElements) {
				DoubleDouble coordinates = getCoordinates(workflowElement, yPos, minimalValues, counter++, forceStructure);
				addVertex(coordinates, workflowElement);
				yPos += ELEMENT_Y_POS_INCREASE;
			}
		}
		finally {
			model.endUpdate();
		}
	}

	/**
	 * Finds lowest values of x,y coordinates in a collection of elements
	 * @param workflowElements the elements to find minimal values for
	 */
	private DoubleDouble getMinimalLocations(Iterable<? extends EditableWorkflowElement> workflowElements) {
		double minimalX = Double.MAX_VALUE;
		double minimalY = Double.MAX_VALUE;
		boolean minimalValuesSet = false;
		for (EditableWorkflowElement each : workflowElements) {
			DoubleDouble location = each.getLocation();
			if(location != null && !WorkflowWorkbenchTool.isInputOrOutputAction(each)) {
				minimalX = Math.min(location.d1, minimalX);
				minimalY = Math.min(location.d2, minimalY);
				minimalValuesSet = true;
			}
		}
		if(!minimalValuesSet) {
			minimalX = 0.0d;
			minimalY = 0.0d;
		}
		return DoubleDouble.with(minimalX, minimalY);
	}


	/**
	 * Sets the placement of the visual component for an EditableWorkflowElement based on:
	 * the clicked point and the number of additions performed (if the element has no location),
	 * the clicked point shifted by the element's offset from the minimal values (if the element has a location and forceStructure is true),
	 * previous placement on the canvas (otherwise)
	 * 
	 * @param workflowElement element to place on canvas
	 * @param yPos the default position of the visual component
	 * @param minimalValues the minimal axis values to allow for only positive coordinates
	 * @param current the number of additions performed before this one
	 * @param forceStructure true if existing elements should be placed relative to the clicked point
	 * @return the coordinates suitable for a new element based on the input parameters
	 */
	private DoubleDouble getCoordinates(EditableWorkflowElement workflowElement, double yPos,
			DoubleDouble minimalValues, int current, boolean forceStructure) {
		DoubleDouble coord = DoubleDouble.with(DEFAULT_ELEMENT_X_POS, yPos);
		double scale = getView().getScale();
		DoubleDouble location = workflowElement.getLocation();
		if(location == null) {
			if(clickedPoint != null) {
				coord.d1 = clickedPoint.x / scale;
				coord.d2 = (clickedPoint.y + 50) / scale;
			}
			if(current > 0) {
				coord.d2 += yPos / scale + 50 * current;
			}
		}
		else if(clickedPoint != null && forceStructure) {
			DoubleDouble additionalValues = getShift(location, minimalValues);
			coord.d1 = clickedPoint.getX() / scale + additionalValues.d1;
			coord.d2 = clickedPoint.getY() / scale + additionalValues.d2;
		}
		else { // already on canvas
			// Here coord is the element's own location object, so the input and output adjustments
			// below change that object in place.
			coord = location;
		}
		// When a cell is selected, new input actions are placed above the selected cell's parent
		// and output actions at its center.
		mxICell selectionCell = (mxICell) getSelectionCell();
		if (selectionCell != null){
			if (workflowElement.isInput()) {
				modifyInputActionCoordinates(coord, selectionCell);
			} else if(workflowElement.isOutput()) {
				modifyOutputActionsCoordinates(coord, selectionCell);
			}
		}
		return coord;
	}

	/**
	 * The shift is zero unless both minima are non-zero. Example: location (160, 90) with minimum
	 * (60, 80) gives (100, 10), but with minimum (0, 80) it gives (0, 0).
	 */
	private DoubleDouble getShift(DoubleDouble location, DoubleDouble minimalValues) {
		double additionalX = 0;
		double additionalY = 0;
		if(location != null && minimalValues.d1 != 0 && minimalValues.d2 != 0) {
			additionalX = location.d1 - minimalValues.d1;
			additionalY = location.d2 - minimalValues.d2;
		}
		return DoubleDouble.with(additionalX, additionalY);
	}

	/**
	 * Calculates the coordinates for the Output action based on the coordinates of the parent of the currently selected cell.
	 * 
	 * @param coord The output action initial coordinates that will be updated.
	 * @param selectionCell The selected cell.
	 */
	private void modifyOutputActionsCoordinates(DoubleDouble coord, mxICell selectionCell) {
		mxICell parent = selectionCell.getParent();
		if(parent != null) {
			mxGeometry geometry = parent.getGeometry();
			if (geometry != null){
				coord.d1 = geometry.getX() + geometry.getWidth()/2;
				coord.d2 = geometry.getY() + geometry.getHeight()/2;;
			}
		}
	}

	/**
	 * Calculates the coordinates for the Input Action based on the coordinates of the parent of the currently selected cell.
	 * 
	 * @param coord The input action initial coordinates that will be updated.
	 * @param selectionCell The selected cell.
	 */
	private void modifyInputActionCoordinates(DoubleDouble coord, mxICell selectionCell) {
		mxICell parent = selectionCell.getParent();
		if(parent != null) {
			mxGeometry geometry = parent.getGeometry();
			if (geometry != null){
				double y = geometry.getY();
				coord.d2 = y - geometry.getHeight() - 60;
				if (coord.d2 <= DEFAULT_ELEMENT_Y_POS)
					coord.d2 = 50;
			}
		}
	}

	/**
	 * Ports are created right after the vertex: outputs, then inputs with parameters, plus the
	 * extra port for input actions. The element's location is then set from the cell. If the
	 * parent is recorded as collapsed, folding is forced again so the new cell matches that state.
	 */
	private Object addVertex(DoubleDouble coord, EditableWorkflowElement element) {
		mxICell vertex = createNewVertex(coord, element);

		Collection<EditableWorkflowHandler> outputs = element.getOutputHandlers();
		portHandler.addPorts(outputs, vertex, element, true);
		List<EditableWorkflowHandler> inputs = CreateList.asConcatenationOf(element.getInputHandlers(), element.getParameterHandlers());
		portHandler.addPorts(inputs, vertex, element, false);
		if(WorkflowBaseTool.isInputAction(element)) {
			portHandler.addInputActionPort(vertex);
		}
		element.setLocation(getCoordinates(vertex));
		if(Null.valueOf(collapsedCells.get(vertex.getParent()))) {
			innerCollapse(vertex.getParent(), true, true);
		}

		return vertex;
	}

	/**
	 * The element's unique id becomes the cell id, and size and style come from the design. Only
	 * output actions are connectable as vertices; other elements connect through their port cells.
	 */
	private mxICell createNewVertex(DoubleDouble coord, EditableWorkflowElement element) {
		String id;
		id = element.getUniqueId();
		WorkflowElementUiSettings uiConfiguration = design.getElementSettings(element);
		DoubleDouble size = uiConfiguration.getDimension(element);

		mxCell vertex = (mxCell) insertVertex(getDefaultParent(), id, null, coord.d1, coord.d2, size.d1, size.d2, uiConfiguration.getStylesAsString());
		vertex.setConnectable(WorkflowBaseTool.isOutputAction(element));
		return vertex;
	}

	@Override
	public void update(EditableWorkflow workflow) {
		enableExport(true);
		model.beginUpdate();
		try {
			Set<String> found = CreateSet.of("0", "1");  //"0" and "1" are reserved for base element and root element
			for (EditableWorkflowElement each : workflow.getAllElements()) {
				updateElement(found, each);
			}
			for (EditableWorkflowConnection each : workflow.getWorkflowConnections()) {
				mxCell findEdge = (mxCell) edgeHandler.findEdge(each);
				if(findEdge != null) {
					found.add(findEdge.getId());
				}
			}

			String groupStyle = design.getGroupUISettings().getStylesAsString();
			for (EditableWorkflowGroup group : workflow.getWorkflowGroups()) {
				mxCell cell = (mxCell) findCellById(group);
				if(cell != null) {
					found.add(cell.getId());
					updateCell(group, groupStyle, cell, found);
				}
			}
			handleUnknownCells(design, found);
		}
		finally {
			enableExport(false);
			model.endUpdate();
		}
	}

	private void updateElement(Set<String> found, EditableWorkflowElement each) {
		mxCell cell = (mxCell) findCellById(each);
		if(cell != null) {
			found.add(cell.getId());
			updateCell(each, design.getElementSettings(each).getStylesAsString(), cell, found);
		}
	}

	/**
	 * Handles all cells that have not been accounted for.
	 * Orphan port cells get the input port style and are passed on to the port handler.
	 * Orphan element cells are removed from the graph.
	 * 
	 * @param design the design used in the graph
	 * @param found the cells that has been accounted for
	 */
	private void handleUnknownCells(WorkflowDesign design, Set<String> found) {
		Map<String, Object> cells = ((mxGraphModel) model).getCells();
		Collection<Object> unknownOutputCells = CreateList.of();
		Collection<Object> unknownInputCells = CreateList.of();
		Collection<Object> rest = CreateList.of();
		WorkflowElementUiSettings inputPortSettings = design.getInputPortSettings();
		String newDefaultStyle = inputPortSettings.getStylesAsString();
		for (Iterator<Map.Entry<String, Object>> iterator = cells.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, Object> entry = iterator.next();
			if(!found.contains(entry.getKey())) {
				Object object = entry.getValue();
				if(WorkflowGraphTool.isInputPort(object)) {
					model.setStyle(object, newDefaultStyle);
					unknownInputCells.add(object);
				}
				else if(WorkflowGraphTool.isOutputPort(object)) {
					model.setStyle(object, newDefaultStyle);
					unknownOutputCells.add(object);
				}
				else if (WorkflowGraphTool.isElement(object)){
					rest.add(object); // deleted from the workflow
				}
			}
		}
		if(rest.size() > 0) {
			removeCells(rest.toArray(), true);
		}
		portHandler.handleUnknown(unknownInputCells, false);
		portHandler.handleUnknown(unknownOutputCells, true);
	}

	private void updateCell(WorkflowLocatable each, String string, mxCell cell, Set<String> found) {
		getModel().setStyle(cell, string);
		updateSizeOfCells(each, cell, found);
	}


	/**
	 * updateCellSize ends in the cellSizeUpdated override, which sets width and height from the
	 * design. An input action's first child is re-added and given the port geometry for the new
	 * size. Other elements have their port geometries spread across the new width, and every
	 * handled port id goes into found.
	 */
	private void updateSizeOfCells(WorkflowLocatable locatable, mxICell cell, Set<String> found) {
		model.beginUpdate();
		try {
			updateCellSize(cell);
			mxGeometry cellGeometry = cell.getGeometry();
			if(cellGeometry != null && locatable instanceof EditableWorkflowElement) {
				double width = cellGeometry.getWidth();
				EditableWorkflowElement each = (EditableWorkflowElement) locatable;
				if (WorkflowBaseTool.isInputAction(each)) {
					mxICell inputPort = (mxICell) cell.getChildAt(0);

					addCell(inputPort, cell);
					inputPort.setGeometry(portHandler.getInputActionPortGeometry(cell));
					found.add(inputPort.getId());
				}
				else {
					List<EditableWorkflowHandler> outputHandlers = CreateList.from(each.getOutputHandlers());
					portHandler.changePortsGeometry(each, outputHandlers, width, true, found);
					List<EditableWorkflowHandler> inputHandlers = CreateList.asConcatenationOf(each.getInputHandlers(), each.getParameterHandlers());
					portHandler.changePortsGeometry(each, inputHandlers, width, false, found);
				}
			}
		}
		finally {
			model.endUpdate();
		}
	}

	@Override
	public Collection<Object> getSelectedElements() {
		return Arrays.asList(getSelectionCells());
	}

	private void deleteCell(Object[] mxCells, boolean withEdges) {
		// A null or empty array is skipped, so removeCells is never called with nothing.
		if (!Null.isEmpty(mxCells)) {
			removeCells(mxCells, withEdges);
		}
	}

	@Override
	public void deleteCells(Collection<Object> cells) {
		model.beginUpdate();
		try {
			deleteCell(cells.toArray(), true);
		}
		finally {
			model.endUpdate();
		}
	}

	private void deleteElements(final Collection<? extends EditableWorkflowElement> workflowElements) {
		deleteCells(WorkflowGraphTool.retrieveCells(workflowElements, this));
	}

	@Override
	public <T> T findCellById(String id) {
		if (id == null) {
			return null;
		}
		T cell = (T) ((mxGraphModel) getModel()).getCell(id);
		if(cell != null) {
			return cell;
		}
		return (T) ((mxGraphModel) getModel()).getCell(WorkflowIdTool.getLegacyId(id));
	}

	@Override
	public <T> T findCellById(WorkflowLocatable identifable) {
		if (identifable == null) {
			return null;
		}
		return findCellById(identifable.getCellId());
	}


	@Override
	public void enableExport(boolean export) {
		forExport = export;
	}

	@Override
	public boolean isCellsMovable() {
		return super.isCellsMovable() && isNotZoomMode(baseMouseModeHandler.getBaseMouseMode());
	}

	@Override
	public boolean isCellConnectable(Object cell) {
		return super.isCellConnectable(cell) && isNotZoomMode(baseMouseModeHandler.getBaseMouseMode());
	}

	private static boolean isNotZoomMode(MouseMode mode) {
		return mode != MouseMode.ZOOM_IN_MODE && mode != MouseMode.ZOOM_OUT_MODE;
	}

	@Override
	public String convertValueToString(Object cell) {
		if(WorkflowGraphTool.isGroup(cell)) {
			return WorkflowGraphTool.getWorkflowGroup(workflow, cell).getName();
		}
		if(!forExport) {
			return super.convertValueToString(cell);
		}
		mxICell theCell = WorkflowGraphTool.asCell(cell);
		if(getModel().isVertex(cell)) {
			EditableWorkflowElement workflowElement = WorkflowGraphTool.getElement(workflow, theCell);
			if(workflowElement == null)
				return "";
			if(WorkflowGraphTool.isElement(theCell)) {
				return workflowElement.getName();
			}
			if(WorkflowGraphTool.isOutputPort(theCell)) {
				return NamedTools.name(workflowElement.findOutputHandler(theCell.getId()));
			}
			if(WorkflowGraphTool.isInputPort(theCell)) {
				return NamedTools.name(workflowElement.findInputHandler(theCell.getId()));
			}
		}
		return super.convertValueToString(cell);
	}




	@Override
	public boolean isValidSource(Object cell) {
		if(!isValidConnectionCell(cell)) {
			return false;
		}
		return edgeValidation.isValidSource(cell);
	}

	@Override
	public boolean isValidTarget(Object cell) {
		if(!isValidConnectionCell(cell)) {
			return false;
		}
		return edgeValidation.isValidTarget(cell);
	}

	@Override
	public String validateEdge(Object edge, Object source, Object target) {
		return edgeValidation.validate(source, target, workflow);
	}

	/**
	 * Skipped for empty input and while changeLocation is running. Absolute coordinates of every
	 * moved cell that maps to a locatable go to the workflow in one undo block named "moving
	 * elements".
	 */
	private void afterCellMoved(Object[] movedCells) {
		if(Null.isEmpty(movedCells) || ignoreMoveEvent) {
			return;
		}
		workflow.startUndoBlock("moving elements");
		Map<WorkflowLocatable, DoubleDouble> map = CreateMap.of();
		for (Object each : movedCells) {
			WorkflowLocatable loc = WorkflowGraphTool.getLocatableElement(workflow, each);
			if(loc != null) {
				map.put(loc, getCoordinates((mxICell) each));
			}
		}
		workflow.changeLocations(map);
		workflow.endUndoBlock();
	}

	void deleteEdge(List<EditableWorkflowConnection> of) {
		edgeHandler.deleteEdges(of);
	}

	mxEventSource.mxIEventListener getMoveListener() {
		return moveListener;
	}

	@Override
	public Collection<Object> getPath(Collection<Object> start) {
		return pathHandler.getPath(start);
	}

	/**
	 * Supplies the view whose zoom is capped.
	 */
	protected mxGraphView createGraphView() {
		return new ClcMxGraphView(this);
	}
	/**
	 * Input actions sort before everything and output actions after everything; all other pairs
	 * compare equal. Collections.sort is stable, so [out, A, in, B] becomes [in, A, B, out].
	 */
	private static final Comparator<EditableWorkflowElement> ELEMENTS_COMPARATOR = new Comparator<EditableWorkflowElement>() {
		@Override
		public int compare(EditableWorkflowElement o1, EditableWorkflowElement o2) {
			if(WorkflowBaseTool.isInputAction(o1)) {
				return WorkflowBaseTool.isInputAction(o2) ? 0 : -1;
			}
			if(WorkflowBaseTool.isInputAction(o2)) {
				return 1;
			}
			if(WorkflowBaseTool.isOutputAction(o1)) {
				return WorkflowBaseTool.isOutputAction(o2) ? 0 : 1;
			}
			if(WorkflowBaseTool.isOutputAction(o2)) {
				return -1;
			}
			return 0;
		}
	};

	/**
	 * Limits zoom to a scale of 3.0: a request of 4.5 becomes 3.0, while smaller values pass
	 * through unchanged.
	 */
	private static final class ClcMxGraphView extends mxGraphView {

		ClcMxGraphView(mxGraph graph) {
			super(graph);
		}

		@Override
		public void setScale(double value) {
			if (value > 3.0) {
				value = 3.0;
			}
			super.setScale(value);
		}
	}
}
