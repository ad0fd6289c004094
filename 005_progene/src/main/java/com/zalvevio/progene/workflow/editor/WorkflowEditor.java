/*
 * Hosts a workflow inside a graph editor with side panels, a control button strip and print, image
 * and PDF export. initEditorInstance builds the design, the validation, the side panel models and
 * the loading error list, then createComponents creates the action trees, the editable workflow
 * manager, the action provider, the graph and the graph editor, in that order because each factory
 * reads the fields made before it. It then wires these objects together as listeners, drops broken
 * connections and fills the graph. The main panel and the tools panel are built lazily on first
 * request, and cleanupInner undoes the one registration made on the manager's workflow manager.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.math.misc.Targets;
import com.zalvevio.api.base.persistence.model.PersistenceModelMountListener;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.clc.graphics.ImageProducer;
import com.zalvevio.api.clc.graphics.Zoomable;
import com.zalvevio.api.clc.graphics.export.ClcExportableEditor;
import com.zalvevio.api.clc.graphics.tools.DefaultToolsPanelHandler;
import com.zalvevio.api.clc.print.ClcPrintable;
import com.zalvevio.api.clc.print.PrintSetting;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.MouseMode;
import com.zalvevio.api.free.editors.framework.ZoomType;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.dialog.TextObservable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowChangeAdapter;
import com.zalvevio.plugins.editors.WorkflowEditorClassKeyTool;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphFactory;
import com.zalvevio.progene.workflow.editor.graph.WorkflowTransferHandler;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.menu.WorkflowGraphMouseAdapter;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorDesignModel;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorDesignView;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorGridModel;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorGridView;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorSearchModel;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorSearchView;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorSnippetView;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorViewModeModel;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowEditorViewModeView;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowOutlineModel;
import com.zalvevio.progene.workflow.editor.sidepanel.WorkflowOutlineView;
import com.zalvevio.progene.workflow.editor.util.ExportGraphUtil;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;

/**
 * Workflow editor for PROGENE.
 * 
 */
@SuppressWarnings("serial")
public class WorkflowEditor extends AbstractWorkflowEditor implements ImageProducer,
										      ClcPrintable,
										      ClcExportableEditor,
										      BaseMouseModeHandler, Zoomable {

    /**
     * Used by checkWorkflowConsistency to report each connection it drops.
     */
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowEditor");
    public static final String PLUGIN_GROUP = "progene";
    
    /**
     * Child keys in the editor State; getEditorState writes and setEditorState reads the same
     * three keys, and the collapse key holds the view mode model.
     */
    private static final String SIDEPANEL_GRIDMODEL_STATE = "SidePanelGridModelState";
    private static final String SIDEPANEL_COLLAPSEMODEL_STATE = "SidePanelCollapseModelState";
    private static final String SIDEPANEL_DESIGN_STATE = "SidePanelDesignModelState";

    /**
     * Listens to the workflow and reports results to the graph editor, the graph and the bottom
     * panel, which are registered in createComponents.
     */
    private ClcWorkflowValidation workflowValidation;
    
    private WorkflowActionTree workflowActionTree;
    
    /**
     * Offered under the name "Favorites" next to the toolbox tree in
     * createEditableWorkflowManager.
     */
    private WorkflowActionTree workflowFavoritesActionTree;
    
    private WorkflowGraphEditor workflowGraphEditor;
    
    private WorkflowGraph workflowGraph;
    
    private EditableWorkflowManager workflowManager;
    
    private WorkflowEditorActionProvider actionProvider;
    
    private WorkflowEditorGridModel gridSideModel;
    
    private WorkflowEditorViewModeModel viewModeModel;
    
    private WorkflowEditorDesignModel designModel;
    
    private WorkflowControllButtonsPanel bottomPanel;

    private WorkflowDesign design;
    
    /**
     * Collects the messages passed to addLoadingError; getErrorsDuringLoading returns this same
     * list.
     */
    private ListTarget<String> loadingErrors;
    
    /**
     * Created by createToolsPanel; dispatchKeyEvent calls it without a null check, so the tools
     * panel must be created before key events arrive.
     */
    private DefaultToolsPanelHandler toolsPanelHandler = null;

    /**
     * Kept separately so getBaseMouseMode can answer even before the graph and graph editor exist.
     */
    private MouseMode baseMouseMode = MouseMode.SELECT_MODE;

    /**
     * Held so cleanupInner can unregister exactly the listener that createComponents registered.
     */
    private WorkflowChangeAdapter workflowActionTreeRebuild;

    /**
     * Built once by createMainPanel through initWorkflowComponents.
     */
    private JPanel workflowPanel;

    public WorkflowEditor() {
	super();
    }
    
    /**
     * Order matters: super supplies workflow and manager, and createComponents needs the design,
     * the validation and all three side models to exist already.
     */
    @Override
    protected void initEditorInstance(WorkbenchManager manager,
				      ClcObject[] models,
				      Workspace workspace) {

	super.initEditorInstance(manager, models, workspace);
	
	// The same design object is handed to both graph factories, so graph and editor share it.
	this.design = new WorkflowDesign("/workflow/designs/default-design.xml");
	
	this.workflowValidation = new ClcWorkflowValidation(workflow, manager);
	this.workflow.addListener(workflowValidation);
	
	this.gridSideModel = new WorkflowEditorGridModel();
	this.viewModeModel = new WorkflowEditorViewModeModel();
	this.designModel = new WorkflowEditorDesignModel();

	this.loadingErrors = Targets.<String>listTarget();
	
	createComponents();	
    }

    /**
     * Creates the listener that revalidates the workflow whenever the
     * persistence model mount changes.
     */
    @Override
    protected PersistenceModelMountListener createPersistenceModelMountListener() {
	return new PersistenceModelMountListener() {
	    @Override
	    public void mountChanged() {
		workflowValidation.validateInThread();
	    }
	};
    }

    /**
     * Use this method to add elements to the workflow. This method
     * will handle layout of the elements and select the first
     * end-user input.
     * @param clcPlugins the tools to add
     */
    public final void addToEditorAndLayout(ClcPlugin... clcPlugins) {

       // Adding, layout and selection all happen inside one no-undo block, so the user cannot undo
       // them step by step.
       workflow.startNoUndoBlock();

       AddNewElementsSettings settings = AddNewElementsSettings.create().
	   supportMigrating();

       workflowManager.addNewElements(settings, clcPlugins);  

       this.workflowGraph.layout(null); 

       // Inputs are scanned in order, and only the first whose unique input parameter has role
       // ENDUSER is selected; if none has it, the selection is left as it is.
       for (EditableWorkflowElement wp : workflow.getWorkflowInputs()) {
	   Map<String, WorkflowRole> parametersByRole = wp.getParametersByRole();
	   
	   // If the key is absent the role is null, which does not equal ENDUSER, so that input is
	   // skipped.
	   WorkflowRole role = parametersByRole.get(WorkflowBaseTool.getUniqueInputParameterKey());
	   if (role == WorkflowRole.ENDUSER) {
	       workflowGraphEditor.setSelection(wp);
	       break;
	   }
       }
       
       workflow.endNoUndoBlock();	    
    }
    
    @Override
    protected ListTarget<String> getErrorsDuringLoading() {
	return this.loadingErrors;
    }
    
    /**
     * Removes connections that have no source and/or target, or whose
     * source or target is not an element of the workflow.
     */
    private void checkWorkflowConsistency() {
	// Bad connections are gathered first and removed after the loop so the connection collection
	// is not changed while being iterated.
	Collection<EditableWorkflowConnection> toRemove =  CreateList.of();

	for (EditableWorkflowConnection connection : workflow.getWorkflowConnections()) {
	    // A connection is dropped when an endpoint is null, or when an endpoint's id does not
	    // resolve to an element of this workflow.
	    if (connection.getSource() == null || connection.getTarget() == null) {
		LOGGER.error("wrong serialized connection: " + connection);
		toRemove.add(connection);
	    } else {
		EditableWorkflowElement source = workflow.getElementById(connection.getSource().getUniqueId());
		EditableWorkflowElement target = workflow.getElementById(connection.getTarget().getUniqueId());
		
		if (source == null || target == null) {
		    LOGGER.error("unkown parts of a  serialized connection: " + connection);		    		    
		    toRemove.add(connection);
		}
	    }
	}

	// The no-undo block is opened only when something will be removed, and the removal cannot be
	// undone.
	if (toRemove.size() > 0) {
	    workflow.startNoUndoBlock();
	    workflow.removeConnections(toRemove);
	    workflow.endNoUndoBlock();
	}
    }
    
    // ------------------------  ClcPrintable 
    
    @Override
    public void doPrint() {
	workflowGraphEditor.print();
    }
    
    /**
     * Every mouse mode except PAN_MODE is supported.
     */
    public boolean canDoMode(MouseMode mode) {
	return mode != MouseMode.PAN_MODE;
    }
    
    /**
     * Export mode is switched on only for the duration of rendering; the finally block switches it
     * off even if rendering throws.
     */
    public BufferedImage getImage(PrintSetting exportSetting,
				  double sizeCoffiecient,
				  Activity progressMeasurer) {
	
	try {
	
	    workflowGraph.enableExport(true);
	    JComponent component = workflowGraphEditor.getComponent();
	    // The cast requires the WorkflowGraph to be an mxGraph; both branches render at the
	    // current view scale.
	    double scale = ((mxGraph) workflowGraph).getView().getScale();
	    // VIEW with a scroll pane renders only the visible viewport rectangle; any other case
	    // renders the full graph bounds.
	    if (exportSetting == PrintSetting.VIEW && component instanceof JScrollPane) {
		Rectangle viewRect = ((JScrollPane) component).getViewport().getViewRect();
		mxRectangle bounds = new mxRectangle(viewRect.getX(),
						     viewRect.getY(),
						     viewRect.getWidth(), 
						     viewRect.getHeight());
		return ExportGraphUtil.createImage(workflowGraph,
						   workflowGraphEditor, 
						   bounds,
						   scale);
	    } else {
		return  ExportGraphUtil.createImage(workflowGraph,
						    workflowGraphEditor,
						    ((mxGraph) workflowGraph).getGraphBounds(),
						    scale);
	    }
	    
	} finally {
	    workflowGraph.enableExport(false);
	}
	
    }
    
    public void toPDF(File outputFile,
		      PrintSetting exportSetting,
		      TextObservable textObservable,
		      Activity progressMeasurer) throws IOException {
	
	// Enabled before the try so the finally block always has something to undo.
	workflowGraph.enableExport(true);

	try {
	    JComponent component = workflowGraphEditor.getComponent();
	    if (exportSetting == PrintSetting.VIEW && component instanceof JScrollPane) {		
		Rectangle viewRect = ((JScrollPane) component).getViewport().getViewRect();
		mxRectangle bounds;
		// an empty view rectangle falls back to the whole graph
		if(!viewRect.isEmpty()) {
		    bounds = new mxRectangle(viewRect.getX(),
					     viewRect.getY(),
					     viewRect.getWidth(), 
					     viewRect.getHeight());
		} else {
		    bounds = ((mxGraph) workflowGraph).getGraphBounds();
		}
		
		// VIEW keeps the on-screen zoom, e.g. 0.5 when zoomed out, while the other branch exports
		// the whole graph at scale 1.0 whatever the zoom.
		double scale = ((mxGraph) workflowGraph).getView().getScale();
		
		ExportGraphUtil.toPdf(outputFile,
				      workflowGraph,
				      bounds,
				      scale,
				      textObservable,
				      progressMeasurer);
	    } else {
		ExportGraphUtil.toPdf(outputFile,
				      workflowGraph,
				      ((mxGraph) workflowGraph).getGraphBounds(),
				      1.0,
				      textObservable,
				      progressMeasurer);
	    }
	} finally {
	    workflowGraph.enableExport(false);
	}
    }
    
    /////////////////////////////////// Init 

    private void initWorkflowComponents() {
	// The graph component fills the centre and the control buttons sit along the bottom.
	workflowPanel = new JPanel(new BorderLayout());
	workflowPanel.setName("wf-panel");
	workflowPanel.add(workflowGraphEditor.getComponent(), BorderLayout.CENTER);
	workflowPanel.add(bottomPanel, BorderLayout.SOUTH);
	// Registers the validation with the workflow and starts a validation run once the panel
	// exists.
	workflow.addListener(workflowValidation);
	workflowValidation.validateInThread();
    }

    ///////////////////////////////////// Base mode Zooming
    
    @Override
    public boolean canZoom(ZoomType type) {
	return workflowGraphEditor.canZoom(type);
    }

    @Override
    public boolean canZoomNow(ZoomType type) {
	return workflowGraphEditor.canZoomNow(type);
    }

    @Override
    public void doZoom(ZoomType type) {
	workflowGraphEditor.doZoom(type);
    }

    ///////////////////////////////////// AWT
    
    @Override
    public void dispatchKeyEvent(KeyEvent event) {
	// Only KEY_TYPED events whose sole modifier may be Shift count, so '+' typed with Shift zooms
	// in while Ctrl with '-' does not zoom out.
	if (event.getID() == KeyEvent.KEY_TYPED &&
	    (event.getModifiersEx() & ~KeyEvent.SHIFT_DOWN_MASK) == 0) {
	    
	    if (event.getKeyChar() == '+') {
		doZoom(ZoomType.ZOOM_IN);
	    } else if (event.getKeyChar() == '-') {
		doZoom(ZoomType.ZOOM_OUT);
	    }
	}
	
	// Every event, including the zoom keys, is still passed on to the tools panel handler and then
	// to super.
	toolsPanelHandler.handleKeyEvent(event);
	super.dispatchKeyEvent(event);
    }
    
    /////////



    @Override
    public double getCurrentZoom() {
	return workflowGraphEditor.getCurrentZoom();
    }

    public void zoomTo(double fraction) {
	workflowGraphEditor.zoomTo(fraction);
    }

    public void addZoomListener(ZoomListener zoomListener) {
	workflowGraphEditor.addZoomListener(zoomListener);
    }

    public void removeZoomListener(ZoomListener zoomListener) {
	workflowGraphEditor.removeZoomListener(zoomListener);
    }
    
    //////////////////// util stuff 
    private void createComponents() {
	
	// The action trees must exist before createEditableWorkflowManager lists them, the manager
	// before the action provider, and the graph before the graph editor, since each factory reads
	// those fields.
	initActionTrees();

	// Registered on the workbench workflow manager and removed again in cleanupInner.
	workflowActionTreeRebuild = workflowActionTreeRebuild();
	manager.getWorkflowManager().addWorkflowChangeListener(workflowActionTreeRebuild);
	workflowManager = createEditableWorkflowManager();
	
	actionProvider = createWorkflowEditorActionProvider();

	workflowGraph = createWorkflowGraph();
	workflowGraphEditor = createWorkflowGraphEditor();
	
	// Both casts assume the factory returns an mxGraphComponent whose transfer handler is a
	// WorkflowTransferHandler; that handler is then told about workflow executions.
	mxGraphComponent component = (mxGraphComponent) workflowGraphEditor.getComponent();
	WorkflowTransferHandler transferHandler = (WorkflowTransferHandler) component.getTransferHandler();
	actionProvider.addWorkflowExectionListener(transferHandler);
	// The view mode model listens to both the graph editor and the graph.
	workflowGraphEditor.addGraphEditorListener(viewModeModel);	
	workflowGraph.addGraphListener(viewModeModel);
	WorkflowGraphMouseAdapter mouseAdapter = createWorkflowGraphMouseAdapter();
	workflowGraphEditor.addMouseListener(mouseAdapter);	
	// After each mouse release the clipboard actions are refreshed, since the click may have
	// changed the selection.
	workflowGraphEditor.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseReleased(MouseEvent e) {
		updateClipBoardActions();
	    }
	});
		
	// Validation results go to the graph editor, the graph and, further below, the bottom panel.
	workflowValidation.addValidationListener(workflowGraphEditor);

	
	workflowValidation.addValidationListener(workflowGraph);
	
	
	// The button panel hears executions from the action provider, changes to the workflow object
	// and validation results.
	bottomPanel = new  WorkflowControllButtonsPanel(actionProvider, workflow, workflowGraphEditor);
	this.actionProvider.addWorkflowExectionListener(bottomPanel);
	this.actionProvider.addWorkflowExectionListener(workflowGraphEditor);
	this.workflow.addClcObjectListener(bottomPanel);
	this.workflowValidation.addValidationListener(bottomPanel);

        WorkflowOutlineModel workflowOutlineModel = new WorkflowOutlineModel();
	// The outline shows the graph component; its zoom listener forwards zoom changes to the graph
	// editor and ignores canZoomNowChanged.
	WorkflowOutlineView workflowOutlineView = new WorkflowOutlineView(workflowOutlineModel,
									  workflowGraphEditor.getComponent(),
									  new Zoomable.ZoomListener() {
	    public void zoomChanged() {
		workflowGraphEditor.zoomChanged();
	    }
	    
	    public void canZoomNowChanged() {
	    }
	});
	
        addSidePanelView(workflowOutlineView);
	
	addSidePanelView(new WorkflowEditorSearchView(new WorkflowEditorSearchModel(),
						      workflow,
						      workflowGraphEditor));
    	addSidePanelView((new WorkflowEditorGridView(gridSideModel)));
	addSidePanelView((new WorkflowEditorViewModeView(viewModeModel)));
	addSidePanelView((new WorkflowEditorDesignView(designModel)));	
	// The snippet model saves an empty State and loads nothing, so snippet panel settings are not
	// restored with the editor state.
	addSidePanelView (new WorkflowEditorSnippetView(new SidePanelModel("Snippets"){
	     @Override
	     protected State saveModel() {
		 return new State();
	     }
		
	     @Override
	     protected void loadModel(State state) {
	     }
		
	     @Override
	     public String getId() {
		 return "workflow-snippet-model";
	     }
	 }, manager, workflowManager)); 
	
    	// Grid and view mode settings reach both the graph editor and the graph, while design
    	// settings reach only the graph editor.
    	gridSideModel.addSidePanelListener(workflowGraphEditor, true);
    	gridSideModel.addSidePanelListener(workflowGraph, true);

    	viewModeModel.addSidePanelListener(workflowGraphEditor, true);
    	viewModeModel.addSidePanelListener(workflowGraph, true);
    	designModel.addSidePanelListener(workflowGraphEditor, true);

    	// Runs after all wiring and before the graph is filled, so dropped connections never
    	// appear in the graph.
    	checkWorkflowConsistency();
	
	workflowGraph.update(this.workflow);
    }

    /**
     * Creates the listener that rebuilds the toolbox action tree whenever
     * workflows or snippets are installed, uninstalled or registered.
     * @return the rebuilding listener
     */
    private WorkflowChangeAdapter workflowActionTreeRebuild() {

	// Every workflow or snippet install, uninstall or server registration rebuilds the toolbox
	// tree in full with NullActivity, so no progress is shown; the favorites tree is not rebuilt
	// here.
	return new WorkflowChangeAdapter() {
	    @Override
	    public void workflowInstalled(Workflow workflow) {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }

	    @Override
	    public void workflowsInstalled() {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }

	    @Override
	    public void workflowUninstalled(Workflow workflow) {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }

	    @Override
	    public void serverWorkflowRegistered(Workflow workflow) {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }

	    @Override
	    public void snippetInstalled(Workflow component) {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }

	    @Override
	    public void snippetsInstalled() {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }

	    @Override
	    public void snippetUninstalled(Workflow component) {
		workflowActionTree.rebuild(NullActivity.INSTANCE);
	    }
	};
    }

    private void initActionTrees() {
	// Null guards keep trees that already exist; only the toolbox tree comes from an overridable
	// factory method.
	if (workflowActionTree == null) {
	    workflowActionTree = createWorkflowActionTree();
	}

	if (workflowFavoritesActionTree == null) {
	    workflowFavoritesActionTree = new WorkflowFavoritesActionTree();
	}		
    }

    /**
     * Reads workflowManager, so it must run after createEditableWorkflowManager, as
     * createComponents does.
     */
    protected WorkflowEditorActionProvider createWorkflowEditorActionProvider() {
	return new WorkflowEditorActionProvider(workflow, manager, workflowManager);
    }

    protected WorkflowGraphMouseAdapter createWorkflowGraphMouseAdapter() {
	// The context action group is supplied through a Source, so getContextGroup is called each
	// time get is called rather than once at construction.
	return new WorkflowGraphMouseAdapter(workflowGraphEditor,
					     workflow,
					     workflowManager,
					     workflowGraph,
					     manager,
					     this, new Source<ActionGroup>() {
		@Override
		public ActionGroup get() {
		    return getContextGroup();
		}
	    });	   
    }

    protected WorkflowGraphEditor createWorkflowGraphEditor() {
	// Reads workflowGraph and actionProvider, so both must already be created.
	return WorkflowGraphFactory.workflowGraphEditor(workflow, workflowGraph, workflowManager, getManager(), actionProvider, this.design);	
    }

    protected WorkflowGraph createWorkflowGraph() {
	return WorkflowGraphFactory.workflowGraph(workflow, workflowManager, design, this);
    }

    protected EditableWorkflowManager createEditableWorkflowManager() {
	// The trees are offered in this order: "Toolbox" first, then "Favorites".
	@SuppressWarnings("rawtypes")
	List<DefaultEditableWorkflowManager.NameAndTree> workflowActionTrees = List.of(new DefaultEditableWorkflowManager.NameAndTree("Toolbox",
												       workflowActionTree),
										       new DefaultEditableWorkflowManager.NameAndTree("Favorites",
												       workflowFavoritesActionTree));

	DefaultEditableWorkflowElementFactory workflowElementFactory =
	    new DefaultEditableWorkflowElementFactory(workflow, manager);

	return new DefaultEditableWorkflowManager(workflow, workflowActionTrees, workflowElementFactory, manager);
    }
    
    protected WorkflowActionTree createWorkflowActionTree() {
	// The toolbox is built from the input, output and configured input template plugins.
	return new WorkflowToolboxActionTree(WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN, 
					     WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN, 
					     WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN);   
    }
    
    ///////////////////////////////////// State 

    @Override
    public void setEditorState(State state) {
	// Super restores its own state first; then each side model loads its child state under the
	// keys that getEditorState uses.
	super.setEditorState(state);
	gridSideModel.load(state.getChild(SIDEPANEL_GRIDMODEL_STATE));
	viewModeModel.load(state.getChild(SIDEPANEL_COLLAPSEMODEL_STATE));
	designModel.load(state.getChild(SIDEPANEL_DESIGN_STATE));
    }

    @Override
    protected State getEditorState() {
	// Mirrors setEditorState: super's state plus one child per side model.
	State toReturn = super.getEditorState();
	toReturn.put(SIDEPANEL_GRIDMODEL_STATE, gridSideModel.save());
	toReturn.put(SIDEPANEL_COLLAPSEMODEL_STATE, viewModeModel.save());
	toReturn.put(SIDEPANEL_DESIGN_STATE, designModel.save());
	return toReturn;
    }

    public String getSideTitle() {
	return "Workflow Editor";
    }

    @Override
    protected void setEditorStateToDefault() {
	// Returns the three side panel models to their defaults.
	this.gridSideModel.resetToDefault();
	this.viewModeModel.resetToDefault();
	this.designModel.resetToDefault();
    }

    @Override
    protected void cleanupInner() {
	// Each step is null-checked so cleanup also works for an editor whose creation did not finish.
	super.cleanupInner();	
	if (actionProvider != null) {
	    actionProvider.cleanUp();
	}
	// Removes the rebuild listener that createComponents added to the manager's workflow manager.
	if (manager != null && workflowActionTreeRebuild != null) {
	    manager.getWorkflowManager().removeWorkflowChangeListener(workflowActionTreeRebuild);
	}

	if(toolsPanelHandler != null) {
	    toolsPanelHandler.cleanup();
	}
    }
    
    //////////////////////// Gettings
    
    @Override
    public boolean isDefaultEditor() {
	return true;
    }
    
    @Override
    public String getName() {
	return "Workflow";
    }

    @Override
    public double getVersion() {
	return 0.1;
    }

    @Override
    public String getClassKey() {
	return WorkflowEditorClassKeyTool.WORKFLOW_EDITOR_CLASS_KEY;
    }

    @Override
    public String getClcHelpId() {
	return "WorkflowEditor";
    }

    @Override
    protected void beforeMigration() {
	// Paired with afterMigration: validation is disabled from beforeMigration until afterMigration
	// runs.
	this.workflowValidation.setEnabled(false);
    }

    @Override
    protected void afterMigration() {
	this.workflowValidation.setEnabled(true);
    }

    @Override
    protected void afterModelViewCreation() {
	// Pressed, released and typed events from the graph component all go to dispatchKeyEvent,
	// where only typed ones can zoom.
	workflowGraphEditor.getComponent().addKeyListener(new KeyListener() {
	    @Override
	    public void keyTyped(KeyEvent e) {
		dispatchKeyEvent(e);
	    }
	    
	    @Override
	    public void keyReleased(KeyEvent e) {
		dispatchKeyEvent(e);
	    }
	    
	    @Override
	    public void keyPressed(KeyEvent e) {
		dispatchKeyEvent(e);
	    }
	});
    }

    @Override
    protected JComponent createMainPanel() {
	// The panel is built once, so later calls return the same panel and do not trigger validation
	// again.
	if (workflowPanel == null) {
	    initWorkflowComponents();
	}
	return workflowPanel;
    }
    
    @Override
    public ClcIcon getMenuIcon() {
	return new DefaultClcIcon("editors/workflow_editor");
    }
    
    @Override
    public int getPreferredLocation() {
	return 0;
    }




    @Override
    protected JComponent createToolsPanel() {
	// The handler is created on the first call and reused after that, which dispatchKeyEvent and
	// cleanupInner rely on.
	if(toolsPanelHandler == null) {
	    toolsPanelHandler = new DefaultToolsPanelHandler(this, this);
	}
	return toolsPanelHandler.getToolsPanel();
    }








    /**
     * The mode is always stored and is pushed to the graph editor and the graph only if they
     * already exist.
     */
    public void setBaseMouseMode(MouseMode mouseMode) {
	this.baseMouseMode = mouseMode;
	if(this.workflowGraphEditor != null) {
	    this.workflowGraphEditor.setBaseMouseMode(mouseMode);
	}
	if(this.workflowGraph != null) {
	    this.workflowGraph.setBaseMouseMode(mouseMode);
	}
    }

    public MouseMode getBaseMouseMode() {
	return baseMouseMode;
    }

    @Override
    public boolean canDoZoomTo() {
	return true;
    }

    @Override
    public void addLoadingError(String error) {
	// Only messages that StringTools.isNotEmpty accepts are kept; others are dropped silently.
	if(StringTools.isNotEmpty(error)) {
	    this.loadingErrors.put(error);
	}
	
    }
}
