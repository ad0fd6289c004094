/*
 * Builds and drives a JGraphX-based Swing editor for an editable workflow, keeping the drawn
 * cells, their Swing components and the workflow model in step. The outer editor receives graph
 * events, side-panel changes, validation results and execution progress, and turns them into
 * restyling, highlighting, zooming and repaints of one WorkflowGraphComponent. That inner
 * component creates a Swing component per vertex, colours ports by connection validity, adds icon
 * overlays and key bindings, and orders how inputs, elements and outputs are painted. Its
 * connection handler recolours possible targets while an edge is dragged and turns each drawn edge
 * into a workflow connection, removing the edge again if the manager rejects it. The outer fields
 * startMark, failedValidations and ignoreEvents are read and written by both classes.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IOUtil;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionEvent;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowInputElementRanks;
import com.zalvevio.api.clc.graphics.Zoomable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.free.actions.framework.toolbar.ClipBoardAction;
import com.zalvevio.api.free.actions.framework.toolbar.ClipComponent;
import com.zalvevio.api.free.datatypes.framework.listener.NameChangedEvent;
import com.zalvevio.api.free.editors.framework.MouseMode;
import com.zalvevio.api.free.editors.framework.ZoomType;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.event.SidePanelEvent;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.WorkflowEditorActionProvider;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;
import com.zalvevio.progene.workflow.editor.menu.OrderWorkflowInputsAction;
import com.zalvevio.progene.workflow.editor.sidepanel.CollapseChangeEvent;
import com.zalvevio.progene.workflow.editor.sidepanel.DesignChangeEvent;
import com.zalvevio.progene.workflow.editor.sidepanel.GridChangeEvent;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowBooleanChangeEvent;
import com.zalvevio.progene.workflow.editor.util.IconWorkflowElementComponent;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowHandlerLabel;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.canvas.mxICanvas;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxCellOverlay;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import org.slf4j.Logger;

/**
 * Listens to its own workflow graph as a WorkflowGraphListener and exposes the zoom, selection,
 * highlight, print and execution calls that the surrounding editor uses. The fields design,
 * workflowManager, actionProvider and workflowGraph are read while the inner graph component is
 * being constructed, so they must be assigned before that component is created.
 */
class ClcWorkflowGraphEditor implements WorkflowGraphEditor, WorkflowGraphListener {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "ClcWorkflowGraphEditor");

    /**
     * Upper bound of the view scale; zoom(factor) clamps to it and getCurrentZoom/zoomTo map the
     * range from the minimum scale up to this value onto 0..1.
     */
    static final double MAX_SCALE = 3;
    /**
     * Foreground given to a target label while an edge is dragged when the connection to it would
     * pass validation.
     */
    private static final Color COLOR_VALID_LABEL = Color.GREEN;
    /**
     * Foreground given to a target label during an edge drag when validation reports an error or
     * the cell is not a valid target.
     */
    private static final Color COLOR_ERROR_LABEL = CLCStyles.COLOR_ERROR;
    /**
     * Fill colour of the selection rubber band; the alpha of 80 out of 255 keeps cells under it
     * visible.
     */
    private static final Color RUBBER_BAND_COLOR = new Color(0xB0, 0xC4, 0xDE, 80);
    /**
     * May be null if the resource is not found; both overlay paths check for null and then add no
     * configure overlay.
     */
    private static final ImageIcon CONFIGURED_ICON = IOUtil.getIcon("actions/workflow_parameters.png");
    /**
     * Checked for null before multiplicity overlays are added in addOverlayForElement.
     */
    private static final ImageIcon TWO_PLUS_ICON = IOUtil.getIcon("actions/twoplus.png");

    static {
        // These are static fields of mxConstants, so the values apply to every JGraphX graph in
        // the same JVM, not just this editor.
        mxConstants.DEFAULT_HOTSPOT = 0.9;
        mxConstants.SHADOW_OFFSETX = 4;
        mxConstants.SHADOW_OFFSETY = 5;
    }

    private final EditableWorkflow workflow;
    private final WorkflowGraphComponent graphComponent;
    private final WorkflowGraph workflowGraph;
    private final EditableWorkflowManager workflowManager;
    private final DefaultWorkflowGraphMarkable graphMarkable;
    private final WorkflowDesign design;
    private final GraphHighlighting graphHighlighting;
    /**
     * Last set of element validations received; replaced only when a different set arrives and
     * read by validateComponent to pick the invalid colour.
     */
    private Collection<WorkflowValidationObject.WorkflowElementValidation> failedValidations = CreateList.of();
    /**
     * Copy-on-write so a listener can add or remove itself while zoomChanged is iterating.
     */
    private final List<Zoomable.ZoomListener> zoomListeners = new CopyOnWriteArrayList<>();
    /**
     * When true, graphChanged ignores WorkflowChangeEvent instances only; name and collapse events
     * are still handled. Set through WorkflowGraphComponent.setIgnoreEvents.
     */
    private boolean ignoreEvents = false;
    /**
     * Cells the current highlight starts from; null means no highlight. Zoom, connect, collapse
     * and delete all re-apply the highlight from this value.
     */
    private Collection<Object> startMark = null;

    private final List<WorkflowGraphEditorListener> editorListeners;
    private final WorkflowEditorActionProvider actionProvider;
    private MouseMode mode;

    ClcWorkflowGraphEditor(EditableWorkflow workflow, WorkflowGraph graph, EditableWorkflowManager workflowManager,
            WorkbenchManager workbenchManager, WorkflowEditorActionProvider actionProvider, WorkflowDesign design) {
        this.workflow = workflow;
        this.workflowGraph = graph;
        this.workflowManager = workflowManager;
        this.actionProvider = actionProvider;
        this.design = design;
        this.editorListeners = CreateList.of();
        // Created after design, actionProvider and workflowManager are set, because the component
        // constructor reads the editor background, registers actions from the provider and adds
        // overlays using workflowGraph.
        graphComponent = new WorkflowGraphComponent(graph, workflow, workbenchManager);
        // Both helpers take the component, so they can only be built after it exists.
        graphMarkable = new DefaultWorkflowGraphMarkable(workflow, (mxGraph) workflowGraph, graphComponent, design);
        graphHighlighting = new GraphHighlighting(workflowGraph, workflow, graphComponent, design);
        // The rubber band registers itself on the component when constructed, so no reference to
        // it is kept.
        mxRubberband rubberBand = new mxRubberband(graphComponent);
        rubberBand.setFillColor(RUBBER_BAND_COLOR);
        // Rulers start hidden; the side panel's Ruler toggle switches them on later.
        toggleRulers(false);
        // The component registered itself as a listener in its own constructor, so it is added to
        // the graph before the editor.
        workflowGraph.addGraphListener(this);
    }

    public void addGraphEditorListener(WorkflowGraphEditorListener editorListener) {
        editorListeners.add(editorListener);
    }

    /**
     * Replaces only the RGB part of a component's foreground and keeps its current alpha. Example:
     * a label drawn with alpha 128 and newColor pure red ends up as (255, 0, 0, 128).
     */
    private void setForgroundWithAlpha(Component comp, Color newColor) {
        Color color = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(),
                comp.getForeground().getAlpha());
        comp.setForeground(color);
    }

    /**
     * The ruler built with 0 becomes the column (top) header and the one built with 1 the row
     * (left) header, both metric; switching off removes both header viewports.
     */
    private void toggleRulers(boolean active) {
        if (active) {
            EditorRuler horizontalRuler = new EditorRuler(graphComponent, 0);
            horizontalRuler.setMetric(true);
            graphComponent.setColumnHeaderView(horizontalRuler);
            EditorRuler verticalRuler = new EditorRuler(graphComponent, 1);
            verticalRuler.setMetric(true);
            graphComponent.setRowHeaderView(verticalRuler);
        } else {
            graphComponent.setColumnHeader(null);
            graphComponent.setRowHeader(null);
        }
    }

    /**
     * Dispatches a side-panel change by its event class; an unrecognised event class is ignored.
     */
    public void modelChanged(SidePanelModel model, SidePanelEvent event) {
        if (event instanceof GridChangeEvent) {
            changeGrid((GridChangeEvent) event);
        } else if (event instanceof DesignChangeEvent) {
            changeDesign((DesignChangeEvent) event);
        } else if (event instanceof WorkflowBooleanChangeEvent booleanChange) {
            switch (booleanChange.getChangeType()) {
                // Switching highlight on starts from every workflow input cell and off resets it;
                // editor listeners are not told, because the change came from the side panel.
                case Highlight -> doHighlightPath(booleanChange.isSet() ? retrieveInputCells() : null, false);
                case Ruler -> toggleRulers(booleanChange.isSet());
                case Edges -> {
                    graphComponent.edgesInBackground = booleanChange.isSet();
                    graphComponent.repaint();
                }
                // Collapse is acted on in graphChanged through CollapseChangeEvent, and Layout
                // needs nothing here.
                case Collapse, Layout -> {
                }
                // Any change type added to the enum later must get a case here, or toggling it
                // throws.
                default -> throw new IllegalArgumentException(booleanChange.getChangeType() + " not handled");
            }
        }
    }

    /**
     * Restyles only when design.change reports a change. The restyle runs inside one model update,
     * so the model reports one batch of changes, and refresh sits in finally so the view is
     * redrawn even if restyling throws.
     */
    private void changeDesign(DesignChangeEvent changeEvent) {
        if (design.change(changeEvent.getAffectedId(), changeEvent.getKey(), changeEvent.getValue())) {
            mxGraphModel graphModel = (mxGraphModel) graphComponent.getGraph().getModel();
            graphModel.beginUpdate();
            try {
                changeCellStyles(changeEvent, graphModel);
            } finally {
                graphModel.endUpdate();
                graphComponent.getGraph().refresh();
            }
        }
    }

    /**
     * Colour and style are only applied when the grid is switched on; switching off just hides it.
     */
    private void changeGrid(GridChangeEvent gridEvent) {
        boolean gridEnabled = gridEvent.isSet();
        graphComponent.setGridVisible(gridEnabled);
        if (gridEnabled) {
            graphComponent.setGridColor(gridEvent.getGridColor());
            graphComponent.setGridStyle(gridEvent.getGridStyle());
        }
        graphComponent.repaint();
    }

    /**
     * isElements chooses which kind of cell is restyled: vertices (groups, elements, ports) or
     * edges, never both in one event.
     */
    private void changeCellStyles(DesignChangeEvent changeEvent, mxGraphModel graphModel) {
        for (Object each : graphModel.getCells().values()) {
            if (changeEvent.isElements() && graphModel.isVertex(each)) {
                changeElementCellStyle(graphModel, each);
            } else if (!changeEvent.isElements() && graphModel.isEdge(each)) {
                mxGeometry geometry = graphModel.getGeometry(each);
                // Without bendable edges any stored control points are dropped so each edge is
                // routed straight between its terminals.
                if (!design.isBendableEdge()) {
                    geometry.setPoints(null);
                }
                graphModel.setStyle(each, design.edgeSettings().getStylesAsString());
            }
        }
    }

    /**
     * Group vertices take the group style, element vertices the element style, and any other
     * vertex with an owning element is treated as a port. The port's handler is looked up by cell
     * id among the output or input handlers. Vertices with no owning element keep their style.
     */
    private void changeElementCellStyle(mxGraphModel graphModel, Object each) {
        if (WorkflowGraphTool.isGroup(each)) {
            graphModel.setStyle(each, design.getGroupUISettings().getStylesAsString());
        } else {
            EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, each);
            if (element != null) {
                if (WorkflowGraphTool.isElement(each)) {
                    graphModel.setStyle(each, design.getElementSettings(element).getStylesAsString());
                } else {
                    EditableWorkflowHandler handler = null;
                    if (WorkflowGraphTool.isOutputPort(each)) {
                        handler = element.findOutputHandler(WorkflowGraphTool.getCellId(each));
                    } else {
                        handler = element.findInputHandler(WorkflowGraphTool.getCellId(each));
                    }
                    WorkflowElementUiSettings portSetting = design.getPortSetting(
                            WorkflowGraphTool.isOutputPort(each), handler);
                    graphModel.setStyle(each, portSetting.getStylesAsString());
                }
            }
        }
    }

    /**
     * Collects the source cell of every connection marked as a workflow input; the set collapses
     * several connections sharing one source into a single start cell.
     */
    private Set<Object> retrieveInputCells() {
        Set<Object> starts = CreateSet.of();
        for (EditableWorkflowConnection each : workflow.getWorkflowConnections()) {
            if (each.isWorkflowInput()) {
                starts.add(workflowGraph.findCellById(each.getSource()));
            }
        }
        return starts;
    }

    /**
     * Public entry: also notifies editor listeners, unlike the side-panel path.
     */
    public void highlightPath(Collection<Object> start) {
        doHighlightPath(start, true);
    }

    /**
     * Stores the start cells, then either resets or highlights from them. Listeners learn whether
     * a highlight is active and whether any start cell is an input element. validate() is called
     * last so the component's layout is refreshed.
     */
    private void doHighlightPath(Collection<Object> start, boolean informListeners) {
        startMark = start;
        if (startMark == null) {
            graphHighlighting.reset();
        } else {
            graphHighlighting.highlight(startMark);
        }
        if (informListeners) {
            boolean hasInputInPath = hasInputInPath();
            for (WorkflowGraphEditorListener listener : editorListeners) {
                listener.highlighted(startMark != null, hasInputInPath);
            }
        }
        graphComponent.validate();
    }

    /**
     * True only when a highlight is active and at least one start cell maps to an element whose
     * isInput() is true; cells without an element count as false.
     */
    private boolean hasInputInPath() {
        return startMark != null
                && IterableTools.satisfyAny(startMark, new Predicate<Object>() {
                    @Override
                    public boolean isSatisfiedBy(Object t) {
                        EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, t);
                        return element != null && element.isInput();
                    }
                });
    }

    public boolean isHighlighted() {
        return startMark != null;
    }

    /**
     * Nothing happens if the print dialog is cancelled. Export mode is on only while printing and
     * is switched off in finally, even after a PrinterException.
     */
    public void print() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        if (printerJob.printDialog()) {
            try {
                workflowGraph.enableExport(true);
                PageFormat pageFormat = graphComponent.getPageFormat();
                Paper paper = new Paper();
                // Margin in points (72 per inch), so 36 gives half an inch on each side. With the
                // default Paper, which is US Letter at 612 x 792 points, the printable area is 540
                // x 720.
                double margin = 36;
                paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2);
                pageFormat.setPaper(paper);
                printerJob.setPrintable(graphComponent, pageFormat);
                printerJob.print();
            } catch (PrinterException e) {
                LOGGER.error("", e);
            } finally {
                workflowGraph.enableExport(false);
            }
        }
    }

    /**
     * ZOOM_MAX calls zoomActual and ZOOM_FIT computes a fitting scale; both notify zoom listeners
     * here. Afterwards an active highlight is re-applied so it matches the new scale.
     */
    public void doZoom(ZoomType type) {
        if (type == ZoomType.ZOOM_IN) {
            graphComponent.zoomIn();
        } else if (type == ZoomType.ZOOM_OUT) {
            graphComponent.zoomOut();
        } else if (type == ZoomType.ZOOM_MAX) {
            graphComponent.zoomActual();
            zoomChanged();
        } else if (type == ZoomType.ZOOM_FIT) {
            zoomFit();
        }
        if (startMark != null) {
            highlightPath(startMark);
        }
    }

    private void zoomFit() {
        // A graph whose bounds are under one pixel wide, such as an empty one, would give a
        // meaningless fit scale, so the zoom is left unchanged.
        if (graphComponent.getGraph().getGraphBounds().getWidth() < 1) {
            return;
        }
        mxGraphView view = graphComponent.getGraph().getView();
        double zoomScale = graphComponent.getShowFullGraphScale();
        view.setScale(zoomScale);
        zoomChanged();
    }

    /**
     * Marks the run as started and disables the graph component for the duration of the execution,
     * so the user cannot edit while it runs; finishedExecution enables it again.
     */
    public void startExecution() {
        graphMarkable.startExecution();
        enableGraphComponent(false);
    }

    /**
     * Edt.execute is used so the enabled state is changed through the Swing event thread helper
     * even when execution callbacks arrive on another thread.
     */
    private void enableGraphComponent(boolean enable) {
        Edt.execute(new Runnable() {
            public void run() {
                graphComponent.setEnabled(enable);
            }
        });
    }

    public void finishedExecution(List<Throwable> errors) {
        graphMarkable.finishedExecution(errors);
        enableGraphComponent(true);
    }

    public void finishExecute(WorkflowExecutionEvent workflowEvent) {
        graphMarkable.finishExecute(workflowEvent);
    }

    public void startExecute(WorkflowExecutionEvent workflowEvent) {
        graphMarkable.startExecute(workflowEvent);
    }

    public JComponent getComponent() {
        return graphComponent;
    }

    public void addMouseListener(MouseListener graphMouseAdapter) {
        graphComponent.getGraphControl().addMouseListener(graphMouseAdapter);
    }

    /**
     * Unchecked cast to whatever type the caller expects; a wrong type shows up as a
     * ClassCastException at the call site.
     */
    public <T> T getCellAt(int x, int y) {
        return (T) graphComponent.getCellAt(x, y);
    }

    public void deleteSelection(Collection<Object> selected) {
        graphComponent.delete(selected);
    }

    /**
     * Selects the element's cell together with its direct child vertices (its ports, edges
     * excluded), then scrolls the cell into view centred. An element without a cell is ignored.
     */
    public void setSelection(EditableWorkflowElement element) {
        Object cell = workflowGraph.findCellById(element);
        if (cell != null) {
            mxGraph graph = graphComponent.getGraph();
            List<Object> allCells = CreateList.of(cell);
            allCells
                    .addAll(Arrays.asList(mxGraphModel.getChildCells(graph.getModel(), cell, true, false)));
            graph.setSelectionCells(allCells);
            graphComponent.scrollCellToVisible(cell, true);
        }
    }

    public void navigateTo(EditableWorkflowElement element) {
        Object cell = workflowGraph.findCellById(element);
        if (cell != null) {
            graphComponent.scrollCellToVisible(cell, true);
        }
    }

    public void selectAll() {
        graphComponent.getGraph().selectAll();
    }

    /**
     * Refreshes the graph view first, then rebuilds the per-cell components, which also clears the
     * port-validity caches.
     */
    public void updateComponents() {
        graphComponent.refresh();
        graphComponent.updateComponents();
    }

    /**
     * Reacts to graph-level events after the model has changed. WorkflowChangeEvents are skipped
     * while ignoreEvents is set; name changes trigger a component refresh and collapse changes may
     * re-apply the highlight.
     */
    public void graphChanged(Object event) {
        if (event instanceof WorkflowChangeEvent) {
            if (!ignoreEvents) {
                WorkflowChangeEvent changeEvent = (WorkflowChangeEvent) event;
                Collection<? extends EditableWorkflowElement> workflowElements;
                switch (changeEvent.getChangeType()) {
                    case ADD:
                        workflowElements = changeEvent.getWorkflowElements();
                        // Scrolls to the first added element, or if none was added to the first
                        // added group, so the user sees what was inserted.
                        if (workflowElements.size() > 0) {
                            Object cell = workflowGraph.findCellById(workflowElements.iterator().next());
                            graphComponent.scrollCellToVisible(cell);
                        } else {
                            Collection<EditableWorkflowGroup> groups = changeEvent.getWorkflowGroups();
                            if (groups.size() > 0) {
                                Object cell = workflowGraph.findCellById(groups.iterator().next());
                                graphComponent.scrollCellToVisible(cell);
                            }
                        }
                        updateComponents();
                        break;
                    case VERSION:
                    case MIGRATION:
                    case UNDO_MIGRATION:
                    case HANDLER_UPDATED:
                    case CELL_MOVE:
                    case CONNECTION_PRIORITY:
                        updateComponents();
                        break;
                    case CONFIGURED:
                        // Each configured output action gets a default output name ensured and the
                        // components refreshed, once per such element.
                        for (EditableWorkflowElement each : changeEvent.getWorkflowElements()) {
                            if (WorkflowBaseTool.isOutputAction(each)) {
                                WorkflowGraphTool.ensureOutputNameSet(each, workflow);
                                updateComponents();
                            }
                        }
                        break;
                    case CONNECTED:
                        // Re-applies the highlight (or resets it when startMark is null) because a
                        // new connection can extend the highlighted path.
                        highlightPath(startMark);
                        Collection<EditableWorkflowConnection> connections = changeEvent.getWorkflowConnection();
                        boolean anyOutput = false;
                        for (EditableWorkflowConnection connection : connections) {
                            EditableWorkflowElement target = connection.getTarget();
                            if (WorkflowBaseTool.isOutputAction(target)) {
                                WorkflowGraphTool.ensureOutputNameSet(target, workflow);
                                anyOutput = true;
                            }
                        }
                        // Components are refreshed once, and only if some connection ended at an
                        // output action whose name was ensured.
                        if (anyOutput) {
                            updateComponents();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (event instanceof NameChangedEvent) {
            updateComponents();
        } else if (event instanceof CollapseChangeEvent changeEvent) {
            // Only when the collapse flag is unset and a highlight is active is the highlight
            // re-applied, without notifying listeners.
            if (!changeEvent.isSet() && startMark != null) {
                doHighlightPath(startMark, false);
            }
        }
    }

    /**
     * A new validation result only triggers a component rebuild when it differs from the stored
     * one; the rebuild is scheduled through Edt.
     */
    public void validationChanged(WorkflowValidationObject validation) {
        Collection<WorkflowValidationObject.WorkflowElementValidation> validations = validation.getValidations();
        if (!failedValidations.equals(validations)) {
            failedValidations = validations;
            Edt.execute(new Runnable() {
                public void run() {
                    graphComponent.updateComponents();
                }
            });
        }
    }

    public void validationStarts() {

    }

    /**
     * First resets the component to the element's normal foreground, then switches to the invalid
     * foreground if any failed validation names this element, so a component that became valid
     * again loses its error colour.
     */
    private void validateComponent(EditableWorkflowElement element, Component component) {
        WorkflowElementUiSettings configuration = design.getElementSettings(element);
        setForgroundWithAlpha(component, configuration.getForeground());
        for (WorkflowValidationObject.WorkflowElementValidation each : failedValidations) {
            if (element.equals(each.getElement()) && !each.isValid()) {
                setForgroundWithAlpha(component, configuration.getInvalidForeground());
            }
        }
    }

    public boolean canZoom(ZoomType type) {
        return type == ZoomType.ZOOM_IN || type == ZoomType.ZOOM_OUT || type == ZoomType.ZOOM_FIT
                || type == ZoomType.ZOOM_MAX;
    }

    /**
     * Equality with a tolerance of 1e-10, for comparing the zoom fraction computed in
     * getCurrentZoom.
     */
    private boolean close(double first, double second) {
        return Math.abs(first - second) < 0.0000000001;
    }

    /**
     * Zoom in is unavailable once the fraction is 1 (scale at MAX_SCALE) and zoom out once it is 0
     * (scale at the minimum); other types fall back to canZoom.
     */
    public boolean canZoomNow(ZoomType type) {
        double currentZoom = getCurrentZoom();
        if (type == ZoomType.ZOOM_IN) {
            return !close(currentZoom, 1);
        } else if (type == ZoomType.ZOOM_OUT) {
            return !close(currentZoom, 0);
        }
        return canZoom(type);
    }

    public boolean canDoZoomTo() {
        return true;
    }

    /**
     * Maps the view scale linearly onto 0..1 between getMinScale and MAX_SCALE, clamping because
     * the minimum depends on window size and graph bounds and can move past the current scale.
     * Example: minimum 0.3 and scale 1.0 give (1.0 - 0.3) / (3 - 0.3) ≈ 0.259.
     */
    public double getCurrentZoom() {
        double scale = graphComponent.getGraph().getView().getScale();
        double minScale = graphComponent.getMinScale();
        double zoom = (scale - minScale) / (MAX_SCALE - minScale);
        if (zoom < 0.0) {
            zoom = 0.0;
        }
        if (zoom > 1.0) {
            zoom = 1.0;
        }
        return zoom;
    }

    /**
     * Inverse of getCurrentZoom after clamping the fraction to 0..1. Example: minimum 0.3 and
     * fraction 0.5 give 0.5 * 2.7 + 0.3 = 1.65. Afterwards listeners are notified and the first
     * selected cell is scrolled into view.
     */
    public void zoomTo(double fraction) {
        if (fraction > 1.0) {
            fraction = 1.0;
        }
        if (fraction < 0) {
            fraction = 0;
        }
        double minScale = graphComponent.getMinScale();
        double scale = fraction * (MAX_SCALE - minScale) + minScale;
        graphComponent.getGraph().getView().setScale(scale);
        zoomChanged();
        centerSelection();
    }

    /**
     * Each listener gets both callbacks, because a scale change can also change whether zooming in
     * or out is still possible; the markable is updated last.
     */
    public void zoomChanged() {
        for (Zoomable.ZoomListener zoomListener : zoomListeners) {
            zoomListener.zoomChanged();
            zoomListener.canZoomNowChanged();
        }
        graphMarkable.zoomChanged();
    }

    public void addZoomListener(Zoomable.ZoomListener zoomListener) {
        zoomListeners.add(zoomListener);
    }


    /**
     * Stores the mode, then asks the graph handler for the cursor at the pointer's current
     * location and applies it at once, so the cursor changes without waiting for mouse movement.
     */
    public void setBaseMouseMode(MouseMode mode) {
        this.mode = mode;
        Point location = MouseInfo.getPointerInfo().getLocation();
        Cursor cursor = ((ClcWorkflowGraphHandler) graphComponent.getGraphHandler()).getCursor(graphComponent, location, this);
        graphComponent.getGraphControl().setCursor(cursor);
    }

    /**
     * Returns false for every mode.
     */
    public boolean canDoMode(MouseMode mode) {
        return false;
    }

    public MouseMode getBaseMouseMode() {
        return mode;
    }


    public void removeZoomListener(Zoomable.ZoomListener zoomListener) {
        zoomListeners.remove(zoomListener);
    }

    /**
     * Uses only the first selected cell and centres on it; nothing happens without a selection.
     */
    private void centerSelection() {
        Object selectionCells = ((mxGraph) workflowGraph).getSelectionCell();
        if (selectionCells != null) {
            graphComponent.scrollCellToVisible(selectionCells, true);
        }
    }

    /**
     * Inner (non-static) component, so it reads and writes the editor's fields directly, including
     * startMark, failedValidations and ignoreEvents.
     */
    final class WorkflowGraphComponent extends mxGraphComponent implements ClipComponent, WorkflowGraphListener {

        /**
         * Set by the editor's Edges toggle and read by ClcWorkflowGraphControl.drawNormal to
         * decide whether edges are painted under or over the vertices.
         */
        private boolean edgesInBackground;
        /**
         * Default lower bound of the scale; getMinScale lowers it further when the whole graph
         * needs a smaller scale to fit.
         */
        private static final double MIN_SCALE = 0.3;
        /**
         * Extra pixels added to the graph extent in getShowFullGraphScale so the fitted graph does
         * not touch the window edge.
         */
        private static final int ZOOM_FIT_MARGIN = 20;
        private static final String AT_LEAST_TWO_CONNECTIONS = "Must have at least two incoming connections";
        private static final String ELEMENT_CAN_BE_CONFIGURED = "Element can be configured";

        private static final long serialVersionUID = -6565970991368938501L;

        /**
         * Per-element (outputs) and per-port (inputs) results for port coloring. They are valid only
         * for one updateComponents pass and are recreated there.
         */
        private Map<EditableWorkflowElement, Boolean> elementOutputValidityCache = CreateMap.of();
        private Map<mxICell, Boolean> elementInputValidityCache = CreateMap.of();
        private final WorkbenchManager workbenchManager;

        /**
         * Uses the enclosing editor's design, workflowGraph and workflow, which are already
         * assigned when the editor creates this component.
         */
        private WorkflowGraphComponent(WorkflowGraph theGraph, EditableWorkflow workflow, WorkbenchManager workbenchManager) {
            super((mxGraph) theGraph);
            this.workbenchManager = workbenchManager;
            setName("graphcomponent");
            theGraph.addGraphListener(this);
            setPageBackgroundColor(design.getEditorBackground());
            getViewport().setOpaque(true);
            getViewport().setBackground(design.getEditorBackground());
            setToolTips(true);
            super.refresh();
            // Ctrl plus wheel zooms: rotating away from the user (negative rotation) zooms in and
            // towards the user zooms out, each through doZoom so the highlight is re-applied.
            addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) {
                    if (e.isControlDown() && e.getWheelRotation() != 0) {
                        doZoom(e.getWheelRotation() < 0 ? ZoomType.ZOOM_IN : ZoomType.ZOOM_OUT);
                    }
                }
            });
            initialiseActionMap(workflow);
            setAutoExtend(true);
            setAutoScroll(true);
            getVerticalScrollBar().setUnitIncrement(30);
            // Swing drag support is off and moving cells never clones them, so moving an element
            // cannot create a copy.
            setDragEnabled(false);
            setKeepSelectionVisibleOnZoom(true);
            getGraphHandler().setLivePreview(true);
            getGraphHandler().setCloneEnabled(false);
            // Overlays for elements that already exist; elements added later get theirs in
            // graphChanged.
            addOverlays();
        }

        /**
         * Returns the Swing components JGraphX stored for the cell, or null if it has none.
         */
        public Component[] getCellComponents(Object cell) {
            return (Component[]) components.get(cell);
        }

        /**
         * Computes the absolute scale at which the graph's right and bottom edges plus a scrollbar
         * and the margin fit the component. Example: component 800 x 600, graph ending at x 1000
         * and y 500, scrollbars 15, current scale 1: 800 / 1035 ≈ 0.773 and 600 / 535 ≈ 1.12, so
         * 0.773 is returned. Multiplying by the current scale turns the ratio into an absolute
         * scale, because the bounds are already scaled.
         */
        public double getShowFullGraphScale() {
            mxGraphView view = graphComponent.getGraph().getView();
            int width = graphComponent.getWidth();
            int height = graphComponent.getHeight();
            mxRectangle graphBounds = view.getGraphBounds();
            int viewWidth = ((int) (graphBounds.getX() + graphBounds.getWidth()))
                    + graphComponent.getVerticalScrollBar().getWidth() + ZOOM_FIT_MARGIN;
            int viewHeight = ((int) (graphBounds.getY() + graphBounds.getHeight()))
                    + graphComponent.getHorizontalScrollBar().getHeight() + ZOOM_FIT_MARGIN;
            double widthScale = ((double) width) / viewWidth;
            double heightScale = ((double) height) / viewHeight;
            double zoomScale = Math.min(widthScale, heightScale);
            return zoomScale * view.getScale();
        }

        /**
         * Example: a fit scale of 0.2 lowers the minimum to 0.2 so a large graph can still be
         * shown whole, while a fit scale of 0.773 keeps the minimum at 0.3.
         */
        public double getMinScale() {
            return Math.min(MIN_SCALE, getShowFullGraphScale());
        }

        /**
         * Clamps the resulting scale into [getMinScale, MAX_SCALE] and passes the corrected factor
         * to JGraphX. Example: at scale 2.9 a factor of 1.2 would give 3.48, which is cut to 3, so
         * the factor passed on is 3 / 2.9 ≈ 1.034.
         */
        @Override
        public void zoom(double factor) {
            mxGraphView view = graph.getView();
            double newScale = view.getScale() * factor;
            newScale = Math.max(newScale, getMinScale());
            newScale = Math.min(newScale, MAX_SCALE);
            super.zoom(newScale / view.getScale());
            zoomChanged();
            centerSelection();
        }

        /**
         * The key "zalvevio.deletekey" must match the id checked in canDoClipOperation. The command
         * mask is Meta on macOS and Ctrl elsewhere.
         */
        private void initialiseActionMap(EditableWorkflow workflow) {
            ActionMap actionMap = getActionMap();
            InputMap inputMap = getInputMap();
            // Copy and paste use Swing's transfer actions, which call the transfer handler created
            // in createTransferHandler.
            actionMap.put(ClipBoardAction.KEYID_COPY, TransferHandler.getCopyAction());
            actionMap.put(ClipBoardAction.KEYID_PASTE, TransferHandler.getPasteAction());
            actionMap.put("zalvevio.deletekey", workbenchManager.getActionManager().getAction("delete_action"));
            actionMap.put("selectAll", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    selectAll();
                }
            });
            actionMap.put("orderWorkflowInputs", new OrderWorkflowInputsAction(workflow, workbenchManager));
            actionMap.put("removeAll", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    workflowManager.removeAll(workflow);
                }
            });
            actionMap.put("layout", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    workflowGraph.layout(null);
                }
            });
            actionMap.put("collapse", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    workflowGraph.collapse(null, true);
                }
            });
            actionMap.put("expand", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    workflowGraph.collapse(null, false);
                }
            });
            actionMap.put("usedElements", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    highlightPath(retrieveInputCells());
                }
            });
            actionMap.put("addElement", actionProvider.addElementAction());
            actionMap.put("createInstaller", actionProvider.createInstallerAction());
            actionMap.put("executeWorkflow", actionProvider.testRunAction());
            actionMap.put("rename", renameElementAction(workflow));
            actionMap.put("showHelp", helpAction(workflow));
            // Delete and Backspace both remove the selection through the workbench's delete
            // action.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "zalvevio.deletekey");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "zalvevio.deletekey");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, getCmdMask()), "executeWorkflow");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "createInstaller");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "addElement");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "collapse");
            // Minus is bound on both the main keyboard and the keypad.
            inputMap.put(
                    KeyStroke.getKeyStroke(
                            KeyEvent.VK_SUBTRACT, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "collapse");
            // Plus, keypad plus and the equals key all expand, so expand works with or without
            // Shift producing plus.
            inputMap.put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "expand");
            inputMap.put(
                    KeyStroke.getKeyStroke(
                            KeyEvent.VK_ADD, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "expand");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "expand");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "rename");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "showHelp");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "layout");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, getCmdMask()), "selectAll");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "removeAll");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "usedElements");
        }

        /**
         * Meta on macOS, Ctrl elsewhere; used for execute (Enter) and select all (A).
         */
        private int getCmdMask() {
            if (Platform.isMacOSX()) {
                return InputEvent.META_DOWN_MASK;
            } else {
                return InputEvent.CTRL_DOWN_MASK;
            }
        }

        /**
         * With exactly one selected cell, help for that element is shown, but only when both its
         * help id and help set name are present. With zero or several selected, the general
         * workflow editor page is shown.
         */
        private AbstractAction helpAction(final EditableWorkflow workflow) {
            return new AbstractAction() {

                private static final long serialVersionUID = 1073073264404168189L;

                public void actionPerformed(ActionEvent e) {
                    Collection<Object> selectedElements = workflowGraph.getSelectedElements();
                    if (selectedElements.size() == 1) {
                        mxICell selected = (mxICell) selectedElements.iterator().next();
                        EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, selected);
                        HelpUser retrieveHelp = WorkflowWorkbenchTool.retrieveHelp(element, workbenchManager);
                        if (retrieveHelp != null) {
                            if (Null.notNull(retrieveHelp.getHelpID(), retrieveHelp.getHelpSetName())) {
                                String helpId = HelpFetcher.fetchHelpReference(retrieveHelp.getHelpID());
                                // A "BadHelpId" answer means no reference was found, so the raw
                                // help id is passed to the broker instead.
                                if ("BadHelpId".equals(helpId)) {
                                    helpId = retrieveHelp.getHelpID();
                                }
                                HelpBroker helpBroker = HelpFetcher.fetchHelpBrooker(retrieveHelp
                                        .getHelpSetName());
                                HelpFetcher.displayHelp(helpBroker, helpId);
                            }
                        }
                    } else {
                        HelpFetcher.displayHelp(workbenchManager.getHelpBroker(),
                                HelpFetcher.fetchHelpReference("WorkflowEditor"));
                    }
                }
            };
        }

        /**
         * Applies only to a single selected cell. Output actions open their configuration instead
         * of an in-place rename, and other elements are renamed only if WorkflowGraphTool allows
         * it.
         */
        private AbstractAction renameElementAction(final EditableWorkflow workflow) {
            return new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    Collection<Object> selectedElements = workflowGraph.getSelectedElements();
                    if (selectedElements.size() == 1) {
                        mxICell selected = (mxICell) selectedElements.iterator().next();
                        EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, selected);
                        if (WorkflowBaseTool.isOutputAction(element)) {
                            workflowManager.configure(element);
                        } else if (WorkflowGraphTool.canBeRenamed(element)) {
                            WorkflowGraphTool.renameElement(workflow, WorkflowGraphComponent.this, element,
                                    workflowManager);
                        }
                    }
                }
            };
        }

        /**
         * Adds overlays for newly added elements: a configure icon for configurable ones and a
         * multiplicity icon for each input port that has a cell.
         */
        @Override
        public void graphChanged(Object event) {
            if (event instanceof WorkflowChangeEvent changeEvent) {
                switch (changeEvent.getChangeType()) {
                    case ADD:
                        for (EditableWorkflowElement each : changeEvent.getWorkflowElements()) {
                            if (each.canBeConfigured() && CONFIGURED_ICON != null) {
                                addConfigureOverlay((mxICell) workflowGraph.findCellById(each), each);
                            }
                            for (EditableWorkflowHandler workflowHandler : each.getInputHandlers()) {
                                mxICell cell = (mxICell) workflowGraph.findCellById(WorkflowIdTool.toUniqueId(each,
                                        workflowHandler, false));
                                if (cell != null) {
                                    addMultiplicityOverlay(cell, each, workflowHandler);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        /**
         * Runs once at construction for every element already in the workflow.
         */
        private void addOverlays() {
            for (final EditableWorkflowElement element : workflow.getAllElements()) {
                addOverlayForElement(element);
            }
        }

        /**
         * Multiplicity overlays are looked up per input handler, using the same unique-id form as
         * the ADD path in graphChanged; cells not found are skipped.
         */
        private void addOverlayForElement(final EditableWorkflowElement element) {
            if (Null.notNull(TWO_PLUS_ICON)) {
                for (EditableWorkflowHandler workflowHandler : element.getInputHandlers()) {
                    mxICell cell = (mxICell) workflowGraph.findCellById(WorkflowIdTool.toUniqueId(element,
                            workflowHandler, false));
                    if (cell != null) {
                        addMultiplicityOverlay(cell, element, workflowHandler);
                    }
                }
            }
            if (element.canBeConfigured()) {
                if (CONFIGURED_ICON != null) {
                    mxICell cell = (mxICell) workflowGraph.findCellById(element);
                    if (cell != null) {
                        addConfigureOverlay(cell, element);
                    }
                }
            }
        }

        /**
         * Double-clicking the configure icon, when the click is not a popup trigger, opens the
         * element's configuration.
         */
        private void addConfigureOverlay(mxICell cell, final EditableWorkflowElement element) {
            mxCellOverlay overlay = (mxCellOverlay) addCellOverlay(cell, createOverlay(CONFIGURED_ICON,
                    ELEMENT_CAN_BE_CONFIGURED));
            overlay.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
                        if (element != null) {
                            workflowManager.configure(element);
                        }
                    }
                }
            });
        }

        /**
         * Only AT_LEAST_TWO gets an icon; the other listed multiplicities need none. A null cell,
         * handler or multiplicity adds nothing, and a multiplicity without a case throws, so a new
         * enum value must be handled here.
         */
        private void addMultiplicityOverlay(mxICell cell, EditableWorkflowElement element,
                EditableWorkflowHandler workflowHandler) {
            if (cell == null || workflowHandler == null) {
                return;
            }
            Multiplicity multiplicity = workflowHandler.getMultiplicity();
            if (multiplicity == null) {
                return;
            }
            switch (multiplicity) {
                case AT_LEAST_TWO:
                    addCellOverlay(cell, createOverlay(TWO_PLUS_ICON, AT_LEAST_TWO_CONNECTIONS));
                    break;
                case AT_LEAST_ONE:
                case ONE:
                case ZERO_OR_MORE:
                case ZERO_OR_ONE:
                    break;
                default:
                    throw new IllegalArgumentException("No handling given for multiplicity " + multiplicity);
            }
        }

        /**
         * The transfer handler works on the editor's manager, workflow and graph, so copy and
         * paste go through the workflow model rather than only the cells.
         */
        @Override
        protected TransferHandler createTransferHandler() {
            return new WorkflowTransferHandler(this, workflowManager, workflow, workflowGraph);
        }

        @Override
        protected mxGraphHandler createGraphHandler() {
            return new ClcWorkflowGraphHandler(this);
        }

        @Override
        protected mxGraphControl createGraphControl() {
            return new ClcWorkflowGraphControl();
        }

        @Override
        protected mxConnectionHandler createConnectionHandler() {
            return new WorkflowConnectionHandler(this);
        }

        /**
         * Copy and paste need only an enabled component. The delete key additionally needs at
         * least one selected element, and any other action id is refused.
         */
        public boolean canDoClipOperation(String actionID) {
            if (ClipBoardAction.KEYID_COPY.equals(actionID) || ClipBoardAction.KEYID_PASTE.equals(actionID)) {
                return isEnabled();
            }
            return isEnabled() && workflowGraph.getSelectedElements().size() > 0
                    && "zalvevio.deletekey".equals(actionID);
        }

        /**
         * Splits the selected cells by kind, clears the highlight if a start cell is deleted, and
         * removes the rest through the manager inside one undo block, so a single undo restores
         * everything. Order is groups, connections, elements, workflow inputs, outputs. Cells the
         * collector could not map ("problems") are deleted from the graph directly.
         */
        private void delete(Collection<Object> selectedElements) {
            WorkflowStructureCollector collector = ((WorkflowGraph) graph).getElementsStructured(
                    selectedElements, true);
            boolean totalPathDeletion = false;
            for (Object object : selectedElements) {
                if (startMark != null && startMark.contains(object)) {
                    highlightPath(null);
                    totalPathDeletion = true;
                    break;
                }

            }
            if (collector.hasElements()) {
                ensureOnlyEmptyGroups(collector.getAllElements(), collector.getGroups());
            }
            Collection<Object> problems = collector.getProblems();
            // Skipped when nothing is selected or every selected cell is a problem, so no empty
            // undo block is recorded.
            if (selectedElements.size() > 0 && problems.size() != selectedElements.size()) {
                workflow.startUndoBlock("remove from workflow");
                workflowManager.removeGroups(collector.getGroups());
                workflowManager.removeConnections(collector.getConnections());
                workflowManager.removeElements(collector.getElements());
                workflowManager.removeWorkflowInputs(collector.getInputs());
                workflowManager.removeWorkflowOutputs(collector.getOutputs());
                workflow.endUndoBlock();
            }
            // A highlight that survived is re-applied so it no longer covers removed elements.
            if (!totalPathDeletion) {
                highlightPath(startMark);
            }
            if (problems.size() > 0) {
                workflowGraph.deleteCells(problems);
            }
        }

        /**
         * Keeps a group in the set only if all of its elements are being deleted, editing the
         * collector's set in place. Example: group {A, B} with only A deleted leaves [B], so the
         * group is dropped from the set and stays in the workflow.
         */
        private void ensureOnlyEmptyGroups(Iterable<EditableWorkflowElement> allElements,
                Set<EditableWorkflowGroup> groups) {
            Iterator<EditableWorkflowGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                List<EditableWorkflowElement> list = CreateList.from(iterator.next().getElements());
                for (EditableWorkflowElement each : allElements) {
                    list.remove(each);
                }
                if (!list.isEmpty()) {
                    iterator.remove();
                }
            }
        }

        public void deleteSelection() {
            delete(workflowGraph.getSelectedElements());
        }

        /**
         * The validity caches are recreated before the rebuild, so each pass recomputes port
         * colours from the current connections.
         */
        @Override
        public void updateComponents() {
            elementOutputValidityCache = CreateMap.of();
            elementInputValidityCache = CreateMap.of();
            super.updateComponents();
        }

        /**
         * Restyles element and port components for the current scale and state after JGraphX has
         * positioned them; the super call is repeated at the end after the font, icon and text
         * changes.
         */
        @Override
        public void updateComponent(mxCellState state, Component component) {
            super.updateComponent(state, component);
            mxICell cell = (mxICell) state.getCell();
            if (component instanceof IconWorkflowElementComponent elementComponent) {
                EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, cell);
                if (element != null) {
                    JLabel label = elementComponent.getLabel();
                    WorkflowElementUiSettings elementSettings = design.getElementSettings(element);
                    // Font size follows the view scale, so text shrinks and grows with zoom.
                    elementComponent.setFont(label.getFont().deriveFont(getFontScale(elementSettings)));
                    elementComponent.setBackground(elementSettings.getBackground());
                    if (element.getIcon() != null) {
                        ImageIcon imageIcon = getImageIconForElement(element);
                        // The icon is dropped when the cell is shorter on screen than the icon's
                        // natural height. Example: a 40-unit cell at scale 0.3 is 12 px high, less
                        // than a 16 px icon, so no icon is shown.
                        if (getScaledIconHeightSpace(cell) < element.getIcon().getIconHeight()) {
                            label.setIcon(null);
                        } else {
                            if (imageIcon != null) {
                                scaleIcon(label, imageIcon, element.getIcon());
                            } else {
                                label.setIcon(element.getIcon());
                            }
                        }
                    }
                    validateComponent(element, elementComponent);
                    String name = element.getName();
                    label.setText(name);
                    // The rank is shown 1-based, so rank 0 appears as "[1]".
                    if (WorkflowInputElementRanks.isRankSupported(element)) {
                        int rank = WorkflowInputElementRanks.getEditorDefinedRank(element, workflow);
                        String rankText = "[" + (rank + 1) + "]";
                        elementComponent.setLeftText(rankText);
                    }
                    elementComponent.revalidate();
                }
            } else if (component instanceof WorkflowHandlerLabel handlerLabel) {
                Icon icon = handlerLabel.getIcon();
                if (icon != null) {
                    // Modifying handlers use MODIFY_ICON as the source image to scale; other
                    // handlers scale their own icon.
                    ImageIcon imageIcon = handlerLabel.isModifying() ? WorkflowHandlerLabel.MODIFY_ICON
                            : (ImageIcon) icon;
                    scaleIcon(handlerLabel, imageIcon, WorkflowHandlerLabel.MODIFY_ICON);
                }
                changePortComponent(cell, handlerLabel);
            }
            super.updateComponent(state, component);
        }

        /**
         * Icons are treated as 16 px at scale 1. The cast truncates, so scales from 1.0 up to just
         * below 1.0625 give 16 and keep the unscaled icon; scale 0.5 gives an 8 x 8 copy. A size
         * that truncates to 0 is raised to 1 because a BufferedImage needs positive dimensions.
         */
        private void scaleIcon(JLabel label, ImageIcon imageIcon, Icon icon) {
            double scale = getGraph().getView().getScale();
            int newWidth = (int) (scale * 16.0);
            int newHeight = (int) (scale * 16.0);
            if (newWidth == 0) {
                newWidth = 1;
            }
            if (newHeight == 0) {
                newHeight = 1;
            }
            if (newWidth == 16) {
                label.setIcon(icon);
            } else {
                label.setIcon(scaleImageIcon(imageIcon, newWidth, newHeight));
            }
        }

        /**
         * Returns a directly drawable image or null; with null the caller shows the original icon
         * unscaled.
         */
        private ImageIcon getImageIconForElement(EditableWorkflowElement element) {
            ImageIcon imageIcon = null;
            if (element.getIcon() instanceof ImageIcon) {
                imageIcon = (ImageIcon) element.getIcon();
            } else if (element.getIcon() instanceof DefaultClcIcon) {
                Icon variant = getClcIcon(element);
                if (variant instanceof ImageIcon) {
                    imageIcon = (ImageIcon) variant;
                }
            }
            return imageIcon;
        }

        /**
         * Uses the 16 px normal variant, matching the 16 px base size that scaleIcon assumes.
         */
        private Icon getClcIcon(EditableWorkflowElement element) {
            return ((DefaultClcIcon) element.getIcon()).deriveIconVariant(
                    ClcIconSize.size16,
                    ClcIconType.NORMAL);
        }

        /**
         * Draws the image into a new ARGB buffer at the target size with quality rendering; the
         * graphics context is disposed once the icon wraps the buffer.
         */
        private ImageIcon scaleImageIcon(ImageIcon imageIcon, int newWidth, int newHeight) {
            Image image = imageIcon.getImage();
            BufferedImage buffered = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = buffered.createGraphics();
            graphics
                    .addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
            graphics.drawImage(image, 0, 0, newWidth, newHeight, null);
            ImageIcon newImageIcon = new ImageIcon(buffered);
            graphics.dispose();
            return newImageIcon;
        }

        /**
         * Updates a port label's text, colour and font. Output ports use a per-element cache, so
         * all output ports of an element share one colour; input ports are checked per cell. Cells
         * without an owning element are left unchanged.
         */
        private void changePortComponent(mxICell cell, WorkflowHandlerLabel label) {
            EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, cell);
            if (element == null) {
                return;
            }
            EditableWorkflowHandler handler = WorkflowGraphTool.getHandler(workflow, cell);
            if (handler != null) {
                String name = handler.getName();
                // The text is only set when it differs from the handler name.
                if (!label.getText().equals(name)) {
                    label.setText(name);
                }
            }
            WorkflowElementUiSettings uiSettings = design.getInputPortSettings();
            if (WorkflowGraphTool.isOutputPort(cell)) {
                if (!elementOutputValidityCache.containsKey(element)) {
                    elementOutputValidityCache.put(element, checkOutputValidity(element));
                }
                boolean isValid = elementOutputValidityCache.get(element);
                uiSettings = design.getOutputPortSettings();
                Color newColor = isValid ? uiSettings.getForeground() : uiSettings.getInvalidForeground();
                setForgroundWithAlpha(label, newColor);
            } else if (WorkflowGraphTool.isInputPort(cell)) {
                setForgroundWithAlpha(label, checkInputValidity(cell, element) ? uiSettings.getForeground()
                        : uiSettings.getInvalidForeground());
            }
            // The font scale comes from the output-port settings for output ports and the
            // input-port settings otherwise.
            label.setFont(label.getFont().deriveFont(getFontScale(uiSettings)));
        }

        /**
         * Only handlers of connected type INPUT need an incoming connection; any other handler, or
         * an unknown cell id, counts as valid. The cache is keyed by port, so each INPUT handler is
         * checked on its own connections.
         */
        private boolean checkInputValidity(mxICell cell, EditableWorkflowElement element) {
            EditableWorkflowHandler handler = element.findInputHandler(cell.getId());
            if (handler == null) {
                return true;
            }
            if (handler.getConnectedType() == WorkflowHandler.ConnectedType.INPUT) {
                Boolean cachedResult = elementInputValidityCache.get(cell);
                if (cachedResult != null) {
                    return cachedResult;
                }
                Collection<WorkflowConnection> source = WorkflowTool.findConnectionForTarget(workflow, element, handler);
                boolean result = !source.isEmpty();
                elementInputValidityCache.put(cell, result);
                return result;
            }
            return true;
        }

        /**
         * An element's outputs count as valid if any output handler is valid. An element with no
         * output handlers is therefore coloured invalid.
         */
        private boolean checkOutputValidity(EditableWorkflowElement element) {
            boolean ok = false;
            for (EditableWorkflowHandler each : element.getOutputHandlers()) {
                ok |= checkHandlerValidity(element, each);
            }
            return ok;
        }

        /**
         * A modifying handler is valid with an outgoing connection from that handler, or when the
         * workbench tool finds only an input-modifying path. Any other handler, including null, is
         * valid when the element has any outgoing connection at all.
         */
        private boolean checkHandlerValidity(EditableWorkflowElement element,
                EditableWorkflowHandler handler) {
            if (handler != null && handler.isModifying()) {
                if (WorkflowTool.findConnectionForSource(workflow, element, handler).size() > 0) {
                    return true;
                }
                return WorkflowWorkbenchTool.hasOnlyInputModifyingPath(element, handler, workflow);
            }
            return WorkflowTool.findConnectionForSource(workflow, element).size() > 0;
        }

        /**
         * Places the overlay icon at the right edge, vertically centred on the cell.
         */
        private mxCellOverlay createOverlay(ImageIcon icon, String text) {
            return createOverlay(icon, text, mxConstants.ALIGN_MIDDLE, mxConstants.ALIGN_RIGHT);
        }

        private mxCellOverlay createOverlay(ImageIcon icon, String text, String vertical, String align) {
            mxCellOverlay overlay = new ClcCellOverlay(icon, text);
            overlay.setVerticalAlign(vertical);
            overlay.setAlign(align);
            return overlay;
        }

        /**
         * Example: font size 12 at view scale 0.5 gives 6.0f.
         */
        private float getFontScale(WorkflowElementUiSettings settings) {
            return (float) (settings.getFontSize() * getGraph().getView().getScale());
        }

        private double getScaledIconHeightSpace(mxICell cell) {
            return cell.getGeometry().getHeight() * getGraph().getView().getScale();
        }


        /**
         * Only vertices get a Swing component; edges and vertices for which WorkflowGraphTool
         * makes none return null and are painted by JGraphX alone.
         */
        @Override
        public Component[] createComponents(mxCellState state) {
            Object cell = state.getCell();
            if (getGraph().getModel().isVertex(cell)) {
                Component component = WorkflowGraphTool.createComponent(workflow, cell, design);
                if (component == null) {
                    return null;
                }
                return new Component[]{component};
            }
            return null;
        }

        /**
         * Changes the paint order so an element's ports wrap it: input ports under the element,
         * output ports over it; groups and cells with the two special ids use drawNormal.
         */
        private final class ClcWorkflowGraphControl extends mxGraphControl {

            private static final long serialVersionUID = 1L;

            private ClcWorkflowGraphControl() {
                WorkflowGraphComponent.this.super();
            }

            /**
             * Paints the non-edge children of a cell. Under a parameter port every child is
             * painted; otherwise only output ports or only input ports, as onlyOutput selects.
             */
            private void drawChildren(Object cell, boolean onlyOutput, mxICanvas canvas) {
                mxIGraphModel model = graph.getModel();
                int childCount = model.getChildCount(cell);
                for (int i = 0; i < childCount; i++) {
                    Object child = model.getChildAt(cell, i);
                    boolean isEdge = model.isEdge(child);
                    boolean shall = WorkflowGraphTool.isParameterPort(cell) ? true
                            : (onlyOutput ? WorkflowGraphTool.isOutputPort(child) : WorkflowGraphTool
                                    .isInputPort(child));
                    if (!isEdge && shall) {
                        drawCell(canvas, child);
                    }
                }
            }

            /**
             * Cells with id "0", id "1" or a group cell take the normal path; every other cell
             * with an id is painted as an element with its ports, and cells without an id use the
             * JGraphX default.
             */
            public void drawCell(mxICanvas canvas, Object cell) {
                mxCellState state = graph.getView().getState(cell);
                String id = ((mxICell) cell).getId();
                if (id != null) {
                    if (id.equals("0") || id.equals("1") || WorkflowGraphTool.isGroup(cell)) {
                        drawNormal(canvas, cell, state);
                    } else {
                        drawElementWithChildren(canvas, cell, state);
                    }
                } else {
                    super.drawCell(canvas, cell);
                }
            }

            /**
             * Order is input ports, the element's own state, output ports, then cellDrawn. On a
             * Graphics2D canvas the element is skipped when outside the clip, and its label is
             * left out while it is being edited in place.
             */
            private void drawElementWithChildren(mxICanvas canvas, Object cell, mxCellState state) {
                drawChildren(cell, false, canvas);
                if (state != null) {
                    Object stateCell = state.getCell();
                    if (isCellDisplayable(stateCell)) {
                        if (!(canvas instanceof mxGraphics2DCanvas) || hitClip(((mxGraphics2DCanvas) canvas), state)) {
                            Object editingCell = cellEditor.getEditingCell();
                            boolean drawLabel = cell != editingCell;
                            graph.drawState(canvas, state, drawLabel);
                        }
                    }
                }
                drawChildren(cell, true, canvas);
                if (state != null) {
                    this.cellDrawn(canvas, state);
                }
            }


            /**
             * After drawing the cell, uses the JGraphX (edges, others) overload of drawChildren to
             * order edges against vertices. Example: a non-group with edgesInBackground true
             * paints edges first, then the other children; with false, the others first and edges
             * on top. Groups invert this.
             */
            private void drawNormal(mxICanvas canvas, Object cell, mxCellState state) {
                if (state != null) {
                    Object stateCell = state.getCell();
                    if (isCellDisplayable(stateCell)) {
                        if (!(canvas instanceof mxGraphics2DCanvas) || hitClip(((mxGraphics2DCanvas) canvas), state)) {
                            Object editingCell = cellEditor.getEditingCell();
                            boolean drawLabel = cell != editingCell;
                            graph.drawState(canvas, state, drawLabel);
                        }
                    }
                }
                boolean edgesFirst = WorkflowGraphTool.isGroup(cell) ? !edgesInBackground : edgesInBackground;
                boolean edgesLast = WorkflowGraphTool.isGroup(cell) ? edgesInBackground : !edgesInBackground;
                if (edgesFirst) {
                    drawChildren(cell, true, false);
                }
                boolean drawEdges = !edgesFirst && !edgesLast;
                drawChildren(cell, drawEdges, true);
                if (edgesLast) {
                    drawChildren(cell, true, false);
                }
                if (state != null) {
                    this.cellDrawn(canvas, state);
                }
            }
        }

        /**
         * Handles edge drawing between ports: recolours possible targets during a drag, restores
         * them on reset and creates the workflow connection once an edge is made.
         */
        private final class WorkflowConnectionHandler extends mxConnectionHandler {

            /**
             * Cell id to the label component recoloured during the current drag, so reset can
             * restore exactly those.
             */
            private final Map<String, Component> marked = CreateMap.of();
            // Presses without a matching release in between: a second such press is swallowed
            private final AtomicInteger mouseActionCount = new AtomicInteger(0);

            private WorkflowConnectionHandler(mxGraphComponent graphComponent) {
                super(graphComponent);
                // Fires after JGraphX has inserted the edge; the connection is built from the
                // source's output handler and the target's input handler. If the target refuses
                // overriding its configuration, addConnection is not tried; if either fails, the
                // edge is deleted again so the graph matches the workflow.
                addListener(mxEvent.CONNECT,
                        new mxEventSource.mxIEventListener() {
                            public void invoke(Object sender, mxEventObject properties) {
                                mxICell cell = (mxICell) properties.getProperty("cell");
                                if (cell.isEdge()) {
                                    mxICell sourceCell = cell.getTerminal(true);
                                    mxICell targetCell = cell.getTerminal(false);
                                    EditableWorkflowElement sourceElement = WorkflowGraphTool.getElement(workflow, sourceCell);
                                    EditableWorkflowHandler outputHandler = sourceElement.findOutputHandler(sourceCell
                                            .getId());
                                    EditableWorkflowElement targetElement = WorkflowGraphTool.getElement(workflow, targetCell);
                                    EditableWorkflowHandler inHandler = targetElement.findInputHandler(targetCell.getId());
                                    EditableWorkflowConnection connection = WorkflowFactory.getInstance()
                                            .createWorkflowConnection(sourceElement, targetElement, inHandler, outputHandler);
                                    if (!WorkflowGraphTool.shallOverrideExistingConfiguration(targetElement, inHandler)
                                            || !workflowManager.addConnection(connection)) {
                                        ((ClcWorkflowGraph) graph).deleteEdge(CreateList.of(connection));
                                    }
                                }
                            }
                        });
            }

            /**
             * Recolours all candidate targets on every validation, then lets JGraphX validate the
             * actual pair.
             */
            public String validateConnection(Object source, Object target) {
                markConnectables();
                return super.validateConnection(source, target);
            }

            /**
             * The counter never stays below 0. Example: press, press, release leaves it at 0, not
             * -1.
             */
            @Override
            public void mouseReleased(MouseEvent e) {
                if (mouseActionCount.decrementAndGet() < 0) {
                    mouseActionCount.set(0);
                }
                super.mouseReleased(e);
            }

            /**
             * A press while a previous press is still unreleased only resets the counter and is
             * not passed to JGraphX. Example: press (1, forwarded), release (0), press (1,
             * forwarded).
             */
            @Override
            public void mousePressed(MouseEvent e) {
                if (mouseActionCount.get() > 0) {
                    mouseActionCount.set(0);
                } else {
                    mouseActionCount.incrementAndGet();
                    super.mousePressed(e);
                }
            }

            /**
             * Clears earlier marks. If the source port has an opposite handler id, that opposite
             * is marked in the modifying-channel colour, and the source too only if that marking
             * succeeded.
             */
            public boolean isValidSource(Object cell) {
                graphMarkable.reset();
                if (cell != null) {
                    String opposite = WorkflowIdTool.getOppositeHandlerId(WorkflowGraphTool.asCell(cell).getId());
                    if (StringTools.isNotEmpty(opposite)) {
                        Color color = design.getModifyingChannelColor();
                        if (graphMarkable.mark(opposite, color)) {
                            graphMarkable.mark(cell, color);
                        }
                    }
                }
                return super.isValidSource(cell);
            }

            /**
             * Keys for input or output actions are element ids and are restored through
             * validateComponent, which also reapplies the invalid colour. Other keys are port ids
             * and get the input-port foreground; the map is then cleared.
             */
            @Override
            public void reset() {
                for (Map.Entry<String, Component> entry : marked.entrySet()) {
                    String element = entry.getKey();
                    if (WorkflowBaseTool.isInputOrOutputAction(element)) {
                        mxICell cell = (mxICell) ((WorkflowGraph) graph).findCellById(element);
                        EditableWorkflowElement workflowElement = WorkflowGraphTool.getElement(workflow, cell);
                        validateComponent(workflowElement, entry.getValue());
                    } else {
                        Color color = design.getInputPortSettings().getForeground();
                        setForgroundWithAlpha(entry.getValue(), color);
                    }
                }
                marked.clear();
                super.reset();
            }

            /**
             * Output actions are marked as a whole element; other elements have each input and
             * parameter port marked.
             */
            private void markConnectables() {
                for (EditableWorkflowElement each : workflow.getWorkflowElements()) {
                    if (WorkflowBaseTool.isOutputAction(each)) {
                        markCell(each.getUniqueId());
                    } else {
                        List<EditableWorkflowHandler> candidates = CreateList.asConcatenationOf(each.getInputHandlers(),
                                each.getParameterHandlers());
                        for (EditableWorkflowHandler handler : candidates) {
                            markCell(WorkflowIdTool.toUniqueId(each, handler, false));
                        }
                    }

                }
            }

            /**
             * Only the cell's first component is coloured: green when preValidate returns null,
             * the error colour otherwise. Cells without a cell or component are skipped.
             */
            private void markCell(String cellId) {
                mxICell preTarget = (mxICell) workflowGraph.findCellById(cellId);
                if (preTarget != null) {
                    String error = preValidate(preTarget);
                    Component[] comps = (Component[]) components.get(preTarget);
                    if (!Null.isEmpty(comps)) {
                        Component component = comps[0];
                        marked.put(cellId, component);
                        setForgroundWithAlpha(component, error == null ? COLOR_VALID_LABEL : COLOR_ERROR_LABEL);
                    }
                }
            }

            /**
             * Returns "" for a cell that is not a valid target, otherwise the graph's edge
             * validation error for the preview edge from the current source; null means the
             * connection would be accepted.
             */
            private String preValidate(Object target) {
                if (!isValidTarget(target)) {
                    return "";
                }
                Object cell = connectPreview.getPreviewState().getCell();
                return graphComponent.getGraph().getEdgeValidationError(cell, source, target);
            }
        }

        /**
         * Lets code holding the component make the editor ignore WorkflowChangeEvents, for example
         * during bulk model changes.
         */
        void setIgnoreEvents(boolean ignore) {
            ignoreEvents = ignore;
        }
    }
}
