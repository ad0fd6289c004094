/*
 * Dims every cell of the workflow graph and then restores full visibility to the cells of a path
 * computed from given start cells. highlight walks all cells under the default parent recursively
 * and sets their opacity style to a low value, then raises only the cells returned by getPath.
 * reset raises every cell again, and only does so if a highlight is active. Both methods batch
 * their style edits in one model beginUpdate/endUpdate pair. Besides the style, each vertex's
 * Swing components get a foreground alpha, and labels also get a grayed or rebuilt icon.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Collection;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

class GraphHighlighting {
    /**
     * Style opacity is a 0–100 value, while Color alpha is 0–255. BORDER_OPACITY dims cells.
     * TEXT_OPACITY and BORDER_NON_OPACITY are both 100, which is full style opacity. In
     * changeComponent, BORDER_NON_OPACITY is reused as a 0–255 alpha for dimmed components.
     */
    private static final int BORDER_OPACITY = 25;
    private static final int TEXT_OPACITY = 100;
    private static final int TEXT_NO_OPACITY = 255;
    private static final int BORDER_NON_OPACITY = 100;

    private final WorkflowGraph workflowGraph;
    private final EditableWorkflow workflow;
    private final ClcWorkflowGraphEditor.WorkflowGraphComponent graphComponent;
    private final WorkflowDesign design;

    /**
     * True between a highlight call and the next reset, so reset can skip the full walk when
     * nothing was dimmed.
     */
    private boolean highlighted = false;

    GraphHighlighting(WorkflowGraph workflowGraph, EditableWorkflow workflow, ClcWorkflowGraphEditor.WorkflowGraphComponent graphComponent, WorkflowDesign design) {
        this.workflowGraph = workflowGraph;
        this.workflow = workflow;
        this.graphComponent = graphComponent;
        this.design = design;
    }

    /**
     * Keeps the RGB of the given colour and replaces only its alpha. java.awt.Color rejects alpha
     * values outside 0–255.
     */
    private void setForgroundWithAlpha(Component comp, Color newColor, int alpha) {
        Color color = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), alpha);
        comp.setForeground(color);
    }

    void reset() {
        // Because BORDER_NON_OPACITY equals TEXT_OPACITY, the reset walk takes the same restore
        // branch as path cells. Components get alpha 255 and icons are rebuilt from the workflow
        // elements.
        if (highlighted) {
            ((mxGraph) workflowGraph).getModel().beginUpdate();
            setAllCells(BORDER_NON_OPACITY);
            ((mxGraph) workflowGraph).getModel().endUpdate();
        }
        // Cleared unconditionally, so repeated resets are harmless.
        highlighted = false;
    }

    /**
     * getChildCells with both flags set returns vertices and edges. The depth-first recursion also
     * reaches nested cells such as children of a vertex or group.
     */
    private void changeChildrenOpacity(mxIGraphModel model, Object parent, int value) {
        Object[] childVertices = mxGraphModel.getChildCells(model, parent, true, true);
        for (Object child : childVertices) {
            setCellOpacity(model, value, child);
            changeChildrenOpacity(model, child, value);
        }
    }

    /**
     * Only the STYLE_OPACITY entry of the style string is rewritten by the design. Cells with a
     * null style are left unstyled. Edges get only the style change; vertices also get their
     * components updated.
     */
    private void setCellOpacity(mxIGraphModel model, int value, Object vertex) {
        if (vertex != null) {
            String style = model.getStyle(vertex);
            if (style != null) {
                String newStyle = design.changeStyleString(style, mxConstants.STYLE_OPACITY, value);
                model.setStyle(vertex, newStyle);
            }
            if (model.isVertex(vertex)) {
                changeComponent(value, vertex);
            }
        }
    }

    private void changeComponent(int value, Object vertex) {
        // A vertex with no Swing components returns null here and is skipped.
        Component[] cellComponents = graphComponent.getCellComponents(vertex);
        if (cellComponents != null) {
            for (Component component : cellComponents) {
                // Example: value 100 gives alpha 255, so the component is fully visible. Value 25
                // gives alpha 100, so it is translucent.
                int alpha = value == TEXT_OPACITY ? TEXT_NO_OPACITY : BORDER_NON_OPACITY;
                setForgroundWithAlpha(component, component.getForeground(), alpha);
                if (component instanceof JLabel) {
                    changeIcon(value, vertex, component);
                }
                component.repaint();
            }
        }
    }

    /**
     * Restoring does not reuse a saved icon. It looks up the element by the cell id and sets its
     * icon again using the design's settings. If the id has no element, the label keeps its
     * current icon. Dimming converts an ImageIcon with GrayFilter. Any other icon must be a
     * ClcIcon, whose 16-pixel DISABLED variant is used.
     */
    private void changeIcon(int value, Object vertex, Component component) {
        JLabel label = (JLabel) component;
        Icon icon = label.getIcon();
        if (icon != null) {
            if (value == TEXT_OPACITY) {
                EditableWorkflowElement workflowElement = workflow.getElementById(WorkflowGraphTool.asCell(vertex).getId());
                if (workflowElement != null) {
                    WorkflowElementUiSettings configuration = design.getElementSettings(workflowElement);
                    WorkflowGraphTool.setIcon(workflowElement.getIcon(), configuration, label);
                }
            } else if (icon instanceof ImageIcon) {
                ImageIcon imageIcon = (ImageIcon) icon;
                Image disabledImage = GrayFilter.createDisabledImage(imageIcon.getImage());
                label.setIcon(new ImageIcon(disabledImage));
            } else {
                Icon deriveIconVariant = ((ClcIcon) icon).deriveIconVariant(ClcIconSize.size16, ClcIconType.DISABLED);
                label.setIcon(deriveIconVariant);
            }
        }
    }

    void highlight(Collection<Object> start) {
        // Set before the walk, so a later reset restores the cells.
        highlighted = true;
        ((mxGraph) workflowGraph).getModel().beginUpdate();
        mxIGraphModel model = setAllCells(BORDER_OPACITY);
        // Only the path cells themselves are raised, since setCellOpacity does not recurse.
        // Children of a path cell stay at BORDER_OPACITY unless getPath returns them too.
        Collection<Object> path = workflowGraph.getPath(start);
        for (Object object : path) {
            setCellOpacity(model, TEXT_OPACITY, object);
        }
        ((mxGraph) workflowGraph).getModel().endUpdate();
    }

    /**
     * Returns the model so highlight can reuse it for the path cells.
     */
    private mxIGraphModel setAllCells(int value) {
        mxIGraphModel model = ((mxGraph) workflowGraph).getModel();
        Object parent = ((mxGraph) workflowGraph).getDefaultParent();
        changeChildrenOpacity(model, parent, value);
        return model;
    }

}
