/*
 * Creates, lays out and removes the port cells on a workflow element's vertex, one per input,
 * parameter or output handler, plus an input action port. Port geometry is relative: x is a
 * fraction of the vertex width, while y and the offset come from the design's settings through
 * createChannelGeometry. getDimensions sizes a row of ports from their label bounds, and addPorts,
 * changePortsGeometry and recreatePorts walk that row left to right. resizeAndRecreatePorts runs
 * resizing, port reconciliation and relayout inside one model update.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.util.CollectionTools;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Class for creating and manipulating ports.
 */
final class ClcWorkflowGraphPortHandler {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, ClcWorkflowGraphPortHandler.class);

    /**
     * Extra height added to each port beyond its label height; on its own it is the whole height
     * of the input action port.
     */
    private static final int ADDITIONAL_HEIGHT = 10;

    private final ClcWorkflowGraph graph;
    private final WorkflowDesign design;


    ClcWorkflowGraphPortHandler(ClcWorkflowGraph graph, WorkflowDesign design) {
        this.graph = graph;
        this.design = design;
    }


    /**
     * Derives a handler id from the cell id and looks it up among the output handlers for output
     * ports and the input handlers for input ports. Any other cell, an unknown element or an
     * unknown handler gives null.
     */
    String getPortTooltip(EditableWorkflow workflow, mxICell cell) {
        EditableWorkflowElement element = WorkflowGraphTool.getElement(workflow, cell);
        if (element != null) {
            EditableWorkflowHandler handler = null;
            if (WorkflowGraphTool.isOutputPort(cell)) {
                handler = element.findOutputHandler(WorkflowIdTool.toHandlerId(cell.getId()));
            } else if (WorkflowGraphTool.isInputPort(cell)) {
                handler = element.findInputHandler(WorkflowIdTool.toHandlerId(cell.getId()));
            }
            if (handler != null) {
                return StringTools.getTooltipText(handler.getDescription());
            }
        }
        return null;
    }


    /**
     * Returns one width/height pair per channel, in iteration order, with each width measured from
     * the label using the channel's port styles. When the labels together are narrower than
     * elementWidth, the spare width is shared equally: width 200 with labels 40 and 60 leaves 100,
     * so each gains 50, giving 90 and 110. When the labels are wider, the widths stay as measured.
     */
    private List<DoubleDouble> getDimensions(Collection<EditableWorkflowHandler> channels, double elementWidth, boolean isOutput) {

        List<DoubleDouble> result = CreateList.of();

        double doubleTotalWidth = 0;

        for (EditableWorkflowHandler channel : channels) {
            WorkflowElementUiSettings config = design.getPortSetting(isOutput, channel);

            mxRectangle labelSize = WorkflowGraphTool.getBounds(channel, config.getStyles());

            doubleTotalWidth += labelSize.getWidth();

            result.add(DoubleDouble.with(labelSize.getWidth(), labelSize.getHeight()));
        }

        // if we have extra width left adjust the size of the ports to make room.
        if (elementWidth > doubleTotalWidth) {
            double diff = elementWidth - doubleTotalWidth;
            // With no channels this divides by zero, but result is empty then, so the value is
            // never read.
            double toAdd = diff / channels.size();

            for (DoubleDouble doubleDouble : result) {
                doubleDouble.d1 += toAdd;
            }
        }
        return result;
    }

    /**
     * Creates a vertex cell with the given id, style and geometry and adds it as a child of the
     * element vertex, which makes it one of that vertex's ports.
     */
    private void addPort(mxICell vertex, WorkflowElementUiSettings configuration, String id, mxGeometry geometry) {
        mxCell port = new mxCell(null, geometry, configuration.getStylesAsString());
        port.setId(id);
        port.setVertex(true);

        graph.addCell(port, vertex);
    }

    void addInputActionPort(mxICell vertex) {
        // endUpdate sits in finally so the update stays balanced even if adding the port throws.
        graph.getModel().beginUpdate();
        try {
            WorkflowElementUiSettings configuration = design.getOutputPortSettings();
            mxGeometry geometry = getInputActionPortGeometry(vertex);

            String uniqueId = WorkflowIdTool.toInputActionPortId(vertex.getId());
            addPort(vertex, configuration, uniqueId, geometry);

        } finally {
            graph.getModel().endUpdate();
        }
    }

    /**
     * The port spans the full vertex width at x 0 with height ADDITIONAL_HEIGHT, taking y and
     * offset from the output port settings.
     */
    public mxGeometry getInputActionPortGeometry(mxICell vertex) {
        WorkflowElementUiSettings configuration = design.getOutputPortSettings();

        mxGeometry vertexGeometry = vertex.getGeometry();
        double width = vertexGeometry.getWidth();
        return createChannelGeometry(0, configuration, width, ADDITIONAL_HEIGHT);
    }

    /**
     * Updates geometry and style only for ports that already exist, laid out across newWidth, and
     * adds their ids to found. A single channel takes the whole width.
     */
    void changePortsGeometry(EditableWorkflowElement element, List<EditableWorkflowHandler> channels, double newWidth, boolean isOutput, Set<String> found) {

        Iterator<EditableWorkflowHandler> iterator = channels.iterator();

        if (channels.size() == 1) {
            changePort(iterator.next(), 0, newWidth, element, isOutput, found);
        } else {
            List<DoubleDouble> dimensions = getDimensions(channels, newWidth, isOutput);

            double xPos = 0;
            int i = 0;

            for (DoubleDouble doubleDouble : dimensions) {
                changePort(channels.get(i++), xPos, doubleDouble.d1, element, isOutput, found);
                // x is relative, so each port moves the start on by its share of the width: widths
                // 90 and 110 on 200 give x 0 and 0.45.
                xPos += (doubleDouble.d1 / newWidth);
            }
        }
    }

    private void changePort(EditableWorkflowHandler handler, double xPos, double newWidth, EditableWorkflowElement element, boolean isOutput, Set<String> found) {
        WorkflowElementUiSettings configuration = design.getPortSetting(isOutput, handler);
        mxRectangle labelSize = WorkflowGraphTool.getBounds(handler, configuration.getStyles());
        mxGeometry geometry = createChannelGeometry(xPos, configuration, newWidth, labelSize.getHeight() + ADDITIONAL_HEIGHT);

        String uniqueId = WorkflowIdTool.toUniqueId(element, handler, isOutput);

        // A missing cell is neither created here nor added to found.
        Object cell = graph.findCellById(uniqueId);
        if (cell != null) {
            ((mxICell) cell).setId(uniqueId);
            mxIGraphModel model = graph.getModel();

            found.add(uniqueId);
            // Setting geometry and style through the model records them as model changes rather
            // than editing the cell directly.
            model.setGeometry(cell, geometry);
            model.setStyle(cell, configuration.getStylesAsString());
        }
    }


    /**
     * Creates a port for every handler.
     */
    void addPorts(Collection<EditableWorkflowHandler> handlers, mxICell vertex, EditableWorkflowElement element, boolean isOutput) {
        addPorts(handlers, vertex, element, isOutput, handlers);
    }


    /**
     * Lays out all handlers across the vertex width but creates ports only for those also in
     * toAdd, so new ports land where they would sit in the full row. A single handler gets one
     * full-width port, and an empty list adds nothing.
     */
    void addPorts(Collection<EditableWorkflowHandler> handlers, mxICell vertex, EditableWorkflowElement element, boolean isOutput, Collection<EditableWorkflowHandler> toAdd) {

        if (handlers.isEmpty()) {
            return;
        }

        double width = vertex.getGeometry().getWidth();

        Iterator<EditableWorkflowHandler> iterator = handlers.iterator();
        if (handlers.size() == 1) {
            EditableWorkflowHandler channel = iterator.next();
            WorkflowElementUiSettings config = design.getPortSetting(isOutput, channel);
            mxRectangle labelSize = WorkflowGraphTool.getBounds(channel, config.getStyles());
            mxGeometry geometry = createChannelGeometry(0, config, width, labelSize.getHeight() + ADDITIONAL_HEIGHT);
            addPort(vertex, config, WorkflowGraphTool.createIdForGraph(element, channel, isOutput), geometry);
        } else {
            Collection<DoubleDouble> dimensions = getDimensions(handlers, width, isOutput);

            double xCoordinate = 0;

            // second iteration to create
            for (DoubleDouble dimension : dimensions) {
                // dimensions were built from handlers in this same iteration order, so this second
                // iterator stays paired with them.
                EditableWorkflowHandler channel = iterator.next();
                WorkflowElementUiSettings config = design.getPortSetting(isOutput, channel);
                mxGeometry geometry = createChannelGeometry(xCoordinate, config, dimension.d1, dimension.d2 + ADDITIONAL_HEIGHT);

                if (toAdd.contains(channel)) {
                    addPort(vertex, config, WorkflowGraphTool.createIdForGraph(element, channel, isOutput), geometry);
                }
                xCoordinate += (dimension.d1 / width);
            }
        }
    }

    /**
     * xPos is a fraction of the parent's width, while width and height are absolute; y comes from
     * the settings, and the settings compute the offset from the port's size.
     */
    private mxGeometry createChannelGeometry(double xPos, WorkflowElementUiSettings channelConfiguration, double width, double height) {
        mxGeometry geometry = new mxGeometry(xPos, channelConfiguration.getYPos(), width, height);
        DoubleDouble offset2 = channelConfiguration.offset(width, height);
        geometry.setOffset(new mxPoint(offset2.d1, offset2.d2));
        geometry.setRelative(true);
        return geometry;
    }


    /**
     * Lays out cells without a known handler using the port settings for a null handler: cells are
     * grouped by parent, and each group splits its parent's width equally while keeping each
     * cell's height. For example, a parent 120 wide with three such cells gives widths of 40 at x
     * 0, 1/3 and 2/3. A group whose parent has no geometry is left unchanged.
     */
    void handleUnknown(Collection<Object> unknown, boolean isOutput) {

        WorkflowElementUiSettings channelConfiguration = design.getPortSetting(isOutput, null);
        final mxIGraphModel model = graph.getModel();
        Map<Object, Set<Object>> groupIntoSetsBy = CollectionTools.groupIntoSetsBy(unknown, new Mapper<Object, Object>() {
            @Override
            public Object getMappingOf(Object source) {
                return model.getParent(source);
            }
        });

        for (Map.Entry<Object, Set<Object>> entry : groupIntoSetsBy.entrySet()) {
            double xCoordinate = 0;

            mxGeometry parentGeometry = model.getGeometry(entry.getKey());
            if (parentGeometry != null) {
                double parentWidth = parentGeometry.getWidth();
                double eachWidth = parentWidth / entry.getValue().size();

                for (Object child : entry.getValue()) {
                    double height = model.getGeometry(child).getHeight();
                    mxGeometry geometry = createChannelGeometry(xCoordinate, channelConfiguration, eachWidth, height);
                    model.setGeometry(child, geometry);
                    xCoordinate += eachWidth / parentWidth;
                }
            }
        }
    }


    /**
     * Resizing comes first because the ports are then laid out from the vertex's new width. A
     * missing vertex is only logged at debug level.
     */
    public void resizeAndRecreatePorts(EditableWorkflowElement element) {
        mxICell elementVertex = (mxICell) graph.findCellById(element);

        if (elementVertex == null) {
            LOGGER.debug("Failed to find node for " + element);
            return;
        }

        mxIGraphModel model = graph.getModel();
        model.beginUpdate();
        try {
            resizeElement(element, elementVertex);
            recreatePorts(element, elementVertex);
        } finally {
            model.endUpdate();
        }
    }

    /**
     * Gives each handler a port laid out for the current width: an existing port is resized only
     * when its geometry differs, and a missing one is created. Each port id handled goes into
     * preservePortIds, which the caller uses to decide which ports to remove.
     */
    private void recreatePorts(EditableWorkflowElement element, mxICell elementVertex,
                               List<EditableWorkflowHandler> newHandlers, boolean isOutput, Collection<String> preservePortIds) {

        double width = elementVertex.getGeometry().getWidth();
        double xCoordinate = 0;
        List<DoubleDouble> dimensions = getDimensions(newHandlers, width, isOutput);

        for (int i = 0; i < newHandlers.size(); i++) {
            EditableWorkflowHandler newHandler = newHandlers.get(i);
            // use the index to obtain the width of the port
            WorkflowElementUiSettings config = design.getPortSetting(isOutput, newHandler);
            DoubleDouble dimension = dimensions.get(i);
            mxGeometry geometry = createChannelGeometry(xCoordinate, config, dimension.d1, dimension.d2 + ADDITIONAL_HEIGHT);

            String portId = WorkflowGraphTool.createIdForGraph(element, newHandler, isOutput);
            // if we find the port, resize the old port
            mxICell existingPort = (mxICell) graph.findCellById(portId);

            if (existingPort != null) {
                mxGeometry existingGeometry = existingPort.getGeometry();
                if (!geometry.equals(existingGeometry)) {
                    graph.resizeCell(existingPort, geometry);
                }
            } else {
                addPort(elementVertex, config, portId, geometry);
            }

            preservePortIds.add(portId);

            xCoordinate += (dimension.d1 / width);
        }
    }


    /**
     * Keeps the vertex's position and applies the width and height the design computes for this
     * element.
     */
    private void resizeElement(EditableWorkflowElement element, mxICell elementVertex) {
        WorkflowElementUiSettings uiConfiguration = design.getElementSettings(element);
        DoubleDouble size = uiConfiguration.getDimension(element);
        mxGeometry existingGeometry = elementVertex.getGeometry();
        mxGeometry newGeometry = new mxGeometry(existingGeometry.getX(), existingGeometry.getY(), size.d1, size.d2);

        graph.resizeCell(elementVertex, newGeometry);
    }

    /**
     * Input ports cover the input handlers followed by the parameter handlers, and output ports
     * cover the output handlers. Both passes share one set of ids to keep.
     */
    private void recreatePorts(EditableWorkflowElement element, mxICell elementVertex) {

        Collection<String> preservePortIds = new HashSet<String>();

        List<EditableWorkflowHandler> newInputHandlers = CreateList.asConcatenationOf(
                element.getInputHandlers(), element.getParameterHandlers());
        recreatePorts(element, elementVertex, newInputHandlers, false, preservePortIds);

        List<EditableWorkflowHandler> newOutputHandlers = element.getOutputHandlers();
        recreatePorts(element, elementVertex, newOutputHandlers, true, preservePortIds);

        // remove ports that no longer belong to any handler
        Collection<mxICell> deathrow = new ArrayList<mxICell>();
        // Candidates are collected first and removed afterwards, so removal does not shift indexes
        // while this loop walks the children. Only children whose id marks an input or output port
        // can be removed.
        int childCount = elementVertex.getChildCount();
        for (int i = 0; i < childCount; i++) {
            mxICell child = elementVertex.getChildAt(i);
            String potentialPortId = child.getId();
            if ((WorkflowIdTool.isInputPort(potentialPortId) || WorkflowIdTool.isOutputPort(potentialPortId)) &&
                    !preservePortIds.contains(potentialPortId)) {
                deathrow.add(child);
            }
        }

        if (deathrow.size() > 0) {
            Object[] array = deathrow.toArray();
            // Passing true also removes the edges attached to the removed ports.
            graph.removeCells(array, true);
        }

        // update the graphs ports geometry based on current width
        Set<String> dontcare = new HashSet<String>();
        double width = elementVertex.getGeometry().getWidth();
        // Lays the kept ports out again for the vertex's current width; the found set is not read
        // afterwards.
        changePortsGeometry(element, newInputHandlers, width, false, dontcare);
        changePortsGeometry(element, newOutputHandlers, width, true, dontcare);
    }
}
