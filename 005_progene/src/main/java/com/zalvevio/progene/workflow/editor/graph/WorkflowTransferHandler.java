/*
 * Handles copy, paste and drag-and-drop for the workflow graph component. Outgoing transfers clone
 * the chosen cells and wrap them in a WorkflowTransferable, along with the workflow connections,
 * groups, elements and element coordinates behind them. Incoming plugins and workflow snippets are
 * added as new elements through the EditableWorkflowManager. Incoming graph transferables are
 * rebuilt in the workflow by WorkflowAddElementHelper while the graph component ignores events. As
 * a WorkflowExecutionListener, the handler refuses every import between startExecution and
 * finishedExecution.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionEvent;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.free.framework.datatransfer.ClcDataFlavors;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.AddNewElementsSettings;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilter;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterFactory;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterSubject;
import com.zalvevio.progene.workflow.manager.snippets.SnippetFacade;
import com.zalvevio.progene.workflow.manager.snippets.SnippetTreeNode;
import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.slf4j.Logger;

public final class WorkflowTransferHandler extends mxGraphTransferHandler implements WorkflowExecutionListener {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowTransferHandler");
    private static final long serialVersionUID = 1L;

    private final ClcWorkflowGraphEditor.WorkflowGraphComponent workflowGraphComponent;
    private final EditableWorkflowManager workflowManager;
    private final EditableWorkflow workflow;
    private final WorkflowGraph workflowGraph;
    
    /**
     * Cleared by startExecution and set again by finishedExecution. Both canImport methods return
     * false while it is cleared.
     */
    private boolean enabled = true;

    WorkflowTransferHandler(ClcWorkflowGraphEditor.WorkflowGraphComponent workflowGraphComponent, EditableWorkflowManager workflowManager,
            EditableWorkflow workflow, WorkflowGraph workflowGraph) {
        this.workflowGraphComponent = workflowGraphComponent;
        this.workflowManager = workflowManager;
        this.workflow = workflow;
        this.workflowGraph = workflowGraph;
    }
    
    @Override
    public ImageIcon createTransferableImage(mxGraphComponent component, Object[] cells) {
        // Export mode is switched on only while the base class renders the drag image, and is
        // switched off right after.
        workflowGraph.enableExport(true);
        final ImageIcon image = super.createTransferableImage(component, cells);
        workflowGraph.enableExport(false);
        return image;
    }
    
    @Override
    protected Object[] importCells(mxGraphComponent graphComponent, mxGraphTransferable gt, double dx, double dy) {
        // This method only splits a target edge when the graph allows it, then returns the
        // importable cells. It inserts no cells itself, leaving the creation of pasted elements to
        // importElements.
        Object dropTarget = getDropTarget(graphComponent, gt);
        mxGraph graph = graphComponent.getGraph();
        Object[] cells = gt.getCells();
        cells = graphComponent.getImportableCells(cells);

        if (graph.isSplitEnabled() && graph.isSplitTarget(dropTarget, cells)) {
            graph.splitEdge(dropTarget, cells, dx, dy);
        }

        return cells;
    }


    @Override
    public int getSourceActions(JComponent component) {
        // Only COPY is offered, so a transfer out of the graph is a copy and never a move.
        return TransferHandler.COPY;
    }

    @Override
    public mxGraphTransferable createGraphTransferable(mxGraphComponent component, Object[] cells, mxRectangle boundry, ImageIcon icon) {
        //Clone the cells
        final Object[] cloneCells = component.getGraph().cloneCells(cells);
        final List<Object> asList = Arrays.asList(cloneCells);
        WorkflowStructureCollector structured = workflowGraph.getElementsStructured(asList, false);
        Map<String, double[]> coords = getCoordinates(structured.getAllElements());
        return new WorkflowTransferable(cloneCells, boundry, icon, coords, structured.getConnections(), structured.getElements(), structured.getGroups(), structured.getInputs(), structured.getOutputs());     
    }
    
    /**
     * Maps each element's unique id to its location as {d1, d2}. For example, an element at
     * (120.0, 40.0) yields id -> [120.0, 40.0].
     */
    private static Map<String, double[]> getCoordinates(Iterable<EditableWorkflowElement> iterable) {    
        Map<String, double[]> coords = CreateMap.of();
        for(EditableWorkflowElement editableWorkflowElement : iterable) {
            final DoubleDouble location = editableWorkflowElement.getLocation();
            double[] coordinates = new double[] {location.d1, location.d2};
            coords.put(editableWorkflowElement.getUniqueId(), coordinates);
                
        }
        return coords;
    }

    //Override to allow dropping of plugins
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        
        // Nothing can be imported while a workflow executes. Beyond what the base handler accepts,
        // one plugin or snippet flavor anywhere in the array is enough, and null entries are
        // skipped.
        if(!enabled) return false;
        //Normal cell transferable
        if(super.canImport(comp, flavors)) {
            return true;
        }
        
        //New plugins / workflow snippets
        for(DataFlavor flavor : flavors) {
            if (flavor != null && (flavor.equals(ClcDataFlavors.ClcPluginFlavor) || flavor.equals(SnippetFacade.SNIPPET_FLAVOR))) {
                return true;
            }
        }
        
        return false;
    }


    @Override
    public boolean canImport(TransferSupport support) {
        
        // This checks the content, not only the flavor. Plugins must form a non-empty array that
        // passes the workflow-usable filter. Snippets are mapped to their workflows and filtered
        // the same way. Graph transferables are always accepted. Read or flavor errors are logged
        // and reject the import.
        if(!enabled) return false;
        if(support.isDataFlavorSupported(ClcDataFlavors.ClcPluginFlavor)) {
            Transferable t = support.getTransferable();
            try {
                ClcPlugin[] clcPlugins = (ClcPlugin[]) t.getTransferData(ClcDataFlavors.ClcPluginFlavor);
                //Check if actually something can be dropped
                return (clcPlugins.length > 0 && isWorkflowEnabled(clcPlugins));    
            } catch (UnsupportedFlavorException e) {
                ClcLogger.Workflow.error("can not import plugin", e);
                return false;
            } catch (IOException e) {
                ClcLogger.Workflow.error("can not import plugin", e);
                return false;
            }
        } else if(support.isDataFlavorSupported(SnippetFacade.SNIPPET_FLAVOR)) {
            return isWorkflowEnabled(mapToWorkflows(support.getTransferable()));
        } else if(support.isDataFlavorSupported(mxGraphTransferable.dataFlavor)) {
            return true;
        }
        
        return false;
     
    }

    /**
     * Returns false at the first plugin that the workflow-usable filter rejects, and true
     * otherwise, including for an empty array.
     */
    private static boolean isWorkflowEnabled(ClcPlugin[] clcPlugins) {
        final WorkflowActionFilter workflowUseableFilter = WorkflowActionFilterFactory.getWorkflowUseableFilter();
        for(ClcPlugin clcPlugin : clcPlugins) {
            
            final WorkflowActionFilterSubject subject = WorkflowActionFilterSubject.ancestorNotNeeded(clcPlugin);
            
            if(!workflowUseableFilter.filter(subject)) {
                return false;                       
            }
            
        }
        return true;
    }
 
    /**
     * Re-enables imports when a run ends, whatever throwables it reported.
     */
    public void finishedExecution(List<Throwable> throwables) {
        enabled = true;
    }

    public void finishExecute(WorkflowExecutionEvent workflowEvent) {
        
    }

    public void startExecute(WorkflowExecutionEvent workflowEvent) {
        
    }

    /**
     * Blocks imports for the duration of a workflow run.
     */
    public void startExecution() {
        enabled = false;
    }

    @Override
    public boolean importData(JComponent c, Transferable t) {
        // The workflow elements are imported before the base handler finishes the transfer. Read
        // errors are logged and the base handler still runs. The finally block resets the ignore
        // flag, which importElements leaves set when it throws.
        try {
            importElements(t);
        } catch (UnsupportedFlavorException e) {
            LOGGER.error("", e);           
        } catch (IOException e) {
            LOGGER.error("", e);           
        } finally {
            workflowGraphComponent.setIgnoreEvents(false);
        }
        return super.importData(c, t);
    }
    
    @Override
    public boolean importData(TransferSupport support) {

        // Import rules are checked again, so a transfer arriving during execution or carrying
        // rejected plugins does nothing.
        if (!canImport(support)) {
            return false;
        }
        try {
            Transferable t = support.getTransferable();
            // A transferable offering several flavors is handled as plugins first, then snippets,
            // then graph cells.
            if (support.isDataFlavorSupported(ClcDataFlavors.ClcPluginFlavor)) {
                return doImport(support, (ClcPlugin[]) t.getTransferData(ClcDataFlavors.ClcPluginFlavor));
            } else if (support.isDataFlavorSupported(SnippetFacade.SNIPPET_FLAVOR)) {
                return doImport(support, mapToWorkflows(t));
            } else if(!support.isDrop() && support.isDataFlavorSupported(mxGraphTransferable.dataFlavor)) {
                importElements(t);
                return super.importData((JComponent) support.getComponent(), support.getTransferable());
            } else {
                return false;
            }
        } catch (UnsupportedFlavorException e) {
            ClcLogger.Workflow.error("failed to create workflow", e);
            return false;
        } catch (IOException e) {
            ClcLogger.Workflow.error("failed to create workflow", e);
            return false;
        } finally {
            // The ignore flag is cleared on every path, including after a failed read.
            workflowGraphComponent.setIgnoreEvents(false);
        }
            
    }

    /**
     * Each snippet node is replaced by its workflow, and the Workflow array is returned as
     * ClcPlugin[] so snippets take the plugin import path. On a read error, the error is logged
     * and an empty array is returned.
     */
    private static ClcPlugin[] mapToWorkflows(Transferable transferable) {
        try{
            final SnippetTreeNode[] transferData = (SnippetTreeNode[]) transferable.getTransferData(SnippetFacade.SNIPPET_FLAVOR);
            final Workflow[] workflows = new Workflow[transferData.length];
            for(int i = 0; i < transferData.length; i++) {
                workflows[i] = transferData[i].getSnippet();
            }
            return workflows;
        } catch (UnsupportedFlavorException e) {
            ClcLogger.Workflow.error("failed to create workflow", e);
            return new Workflow[0];
        } catch (IOException e) {
            ClcLogger.Workflow.error("failed to create workflow", e);
            return new Workflow[0];
        }
    }


    /**
     * On a drop, the drop point is stored as the graph's click point before the elements are
     * added, which requires the graph to be a ClcWorkflowGraph. A paste leaves the click point
     * unchanged. The method returns true without checking what addNewElements did.
     */
    private boolean doImport(TransferSupport support, ClcPlugin[] clcPlugins) {
        Point dropPoint = null;
        if(support.isDrop()) {
            DropLocation dropLocation = support.getDropLocation();
            dropPoint = dropLocation.getDropPoint();
            ((ClcWorkflowGraph)workflowGraphComponent.getGraph()).setClickPoint(dropPoint);
        }
        
        AddNewElementsSettings addNewElementsSettings = AddNewElementsSettings.create();
        
        workflowManager.addNewElements(addNewElementsSettings, clcPlugins);
        
       
        return true;
    }
    
    
    /**
     * The data under the graph flavor must be a WorkflowTransferable, whose contents
     * WorkflowAddElementHelper adds to the workflow. If reading or adding throws, the flag is not
     * reset here; the callers' finally blocks reset it instead.
     */
    private void importElements(Transferable t) throws UnsupportedFlavorException, IOException {
       
        //Ignore graph events while the elements are imported
        workflowGraphComponent.setIgnoreEvents(true);
        
        final WorkflowTransferable workflowTransferable = (WorkflowTransferable) t.getTransferData(mxGraphTransferable.dataFlavor);
        final WorkflowAddElementHelper workflowAddElementHelper = WorkflowAddElementHelper.create(workflow, WorkbenchManager.getSharedInstance(), workflowManager);
        workflowAddElementHelper.from(workflowTransferable).done();
        
        workflowGraphComponent.setIgnoreEvents(false);
       
    }
    

}
