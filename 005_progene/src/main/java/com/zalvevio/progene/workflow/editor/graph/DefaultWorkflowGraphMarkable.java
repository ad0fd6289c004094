/*
 * Listens to workflow execution and colours each element's cell by its state: not yet running,
 * running, done, not run or failed, clearing every colour when execution finishes. Each listener
 * callback hands its work to Edt.execute. Each marked cell gets its own Highlighter with its own
 * mxCellMarker, stored in a map by cell id, so several cells can be marked at once; unmark, reset
 * and zoomChanged work through that map.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionEvent;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowJob;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.handler.mxCellMarker;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Highlights elements according to their execution state.
 * Supports more than one marking at a time.
 */
public final class DefaultWorkflowGraphMarkable implements WorkflowExecutionListener {

    private final mxGraph graph;
    private final Workflow workflow;
    /**
     * Maps a cell id to the Highlighter drawn on it; highlight unmarks before marking, so an id
     * holds one entry.
     */
    private final Map<String, Highlighter> highlighters = CreateMap.of();
    private final mxGraphComponent graphComponent;

    private final WorkflowDesign design;

    DefaultWorkflowGraphMarkable(Workflow workflow, mxGraph graph, mxGraphComponent graphComponent, WorkflowDesign design) {
        this.workflow = workflow;
        this.graph = graph;
        this.graphComponent = graphComponent;
        this.design = design;
    }


    public JComponent getGraphComponent() {
        return graphComponent;
    }


    public void startExecution() {
        Edt.execute(new Runnable() {
            public void run() {
                for (WorkflowElement each : workflow.getWorkflowElements()) {
                    highlight(each.getUniqueId(), design.elementNotYetRunningColor());
                }
            }
        });
    }


    public void finishedExecution(List<Throwable> errors) {
        Edt.execute(new Runnable() {
            public void run() {
                for (WorkflowElement each : workflow.getWorkflowElements()) {
                    unmark(each.getUniqueId());
                }
            }
        });
    }

    /**
     * The job's class key is matched against element unique ids, which are also used as cell ids.
     */
    public void startExecute(final WorkflowExecutionEvent workflowEvent) {
        Edt.execute(new Runnable() {
            public void run() {
                highlight(workflowEvent.getJob().getClassKey(), design.elementRunningColor());
            }
        });
    }


    /**
     * A successful job is marked done; an unsuccessful job is marked failed when it reported
     * failures and not run when its failure list is empty.
     */
    public void finishExecute(final WorkflowExecutionEvent workflowEvent) {
        Edt.execute(new Runnable() {
            public void run() {
                WorkflowJob job = workflowEvent.getJob();
                String classKey = job.getClassKey();

                Color color;
                if (job.wasSuccessful()) {
                    color = design.elementDoneRunningColor();
                } else {
                    List<Throwable> failures = job.getFailures();
                    if (failures.isEmpty()) {
                        color = design.elementNotRunColor();
                    } else {
                        color = design.elementFailedRunningColor();
                    }
                }

                highlight(classKey, color);
            }
        });
    }


    /**
     * Ids that match no element of the workflow are ignored. Otherwise any existing highlight is
     * reset before the new colour is drawn.
     */
    private void highlight(String id, Color color) {
        for (WorkflowElement workflowElement : workflow.getWorkflowElements()) {
            if (workflowElement.getUniqueId().equals(id)) {
                unmark(id);
                mark(id, color);
                return;
            }
        }
    }

    private void unmark(String id) {
        Highlighter highlighter = highlighters.remove(id);
        if (highlighter != null) {
            highlighter.reset();
        }
    }

    /**
     * Draws immediately and stores the highlighter under the cell's id, replacing any stored entry
     * for that id.
     */
    void mark(Object cell, Color color) {

        Highlighter highlighter = new Highlighter(cell, color);
        highlighter.highlight();

        highlighters.put(WorkflowGraphTool.asCell(cell).getId(), highlighter);
    }

    /**
     * Looks the id up in the model's cell map; when no cell has that id it draws nothing and
     * returns false.
     */
    final boolean mark(String id, Color color) {
        mxGraphModel model = (mxGraphModel) graph.getModel();

        Object object = model.getCell(id);
        if (object != null) {
            mark(object, color);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets every marker, then empties the map so later unmarks find nothing.
     */
    void reset() {
        for (Map.Entry<String,Highlighter> entry : highlighters.entrySet()) {
            entry.getValue().reset();
        }
        highlighters.clear();
    }

    /**
     * Markers are drawn from the cell's view state, which changes with the scale, so each
     * highlight is reset and drawn again at the new size.
     */
    void zoomChanged() {
        for (Map.Entry<String,Highlighter> entry : highlighters.entrySet()) {
            Highlighter highlighter = entry.getValue();
            highlighter.reset();
            highlighter.highlight();
        }
    }

    /**
     * Binds one cell and colour to its own marker on the graph component; highlight reads the
     * cell's view state at the time of the call.
     */
    final class Highlighter {
        private final Object cell;
        private final Color color;
        private final mxCellMarker marker;

        Highlighter(Object cell, Color color) {
            this.cell = cell;
            this.color = color;
            this.marker = new mxCellMarker(graphComponent);
        }

        void reset() {
            marker.reset();
        }

        void highlight() {
            marker.highlight(graph.getView().getState(cell), color);
        }
    }

}
