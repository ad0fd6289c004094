/*
 * Static helpers that link the mxGraph-based workflow editor to the editable workflow model. Most
 * cell queries start at getCellId, which accepts a cell or a cell state. The cell id then
 * resolves, through WorkflowIdTool, to an element, group, handler or connection, and sourceTarget
 * builds the reverse id pair for a connection. The other helpers decide whether a parameter input
 * may take a new connection, ask the user before overriding a configured parameter, detect type
 * conflicts among inputs fed by one input element, build Swing components for cells, and prompt
 * for unique, valid names. The class holds no mutable state; configuration sources are built from
 * the shared workbench on each call.
 */
package com.zalvevio.progene.workflow.editor.util;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.MapperTools;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.baseimplementation.ClcClassesRegistry;
import com.zalvevio.api.clc.baseimplementation.ClcClassesRegistryFactory;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowIdTool;
import com.zalvevio.api.clc.workflows.OutputWorkflowElementInterpreter;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.editor.WorkflowLocatable;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.WorkflowUnknownInputSelection;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.WorkflowElementConfigurationSource;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

import org.slf4j.Logger;

/**
 * Pure utility holder: final with a private constructor, so it is never instantiated and every
 * member is static.
 */
public final class WorkflowGraphTool {

    /**
     * Used only by isKeyEnabled, to log an interrupted key check; isSame logs through
     * ClcLogger.Workflow directly.
     */
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowGraphTool.class.getSimpleName());

    /**
     * Empty border with 10-pixel insets on the left and right and none on top or bottom.
     */
    public static final Border ELEMENT_BORDER = BorderFactory.createEmptyBorder(0, 10, 0, 10);

    private WorkflowGraphTool() {
    }

    /**
     * Finds the element's configuration key whose channel class key equals handlerId. If no key
     * matches, the handler is not a known parameter and the result is TRUE. Otherwise the
     * connection is refused when the upper multiplicity bound is already reached, or when any key
     * checker reports the key as disabled. Both refusals carry a reason the caller can show.
     */
    public static ExplainedBoolean isParameterEnabled(final EditableWorkflowElement element, final String handlerId, Collection<? extends WorkflowConnection> established) {
        WorkflowElementConfigurationSource c = new WorkflowElementConfigurationSource(WorkbenchManager.getSharedInstance());
        WorkflowElementConfigurationSource.WorkflowElementConfigurationObject configurationData = c.getConfigurationData(element);

        // IterableTools.filter yields a single key; null is handled below as "no such parameter".
        Key<?> theKey = IterableTools.filter(configurationData.getKeys(), new Filter<Key<?>>() {
            @Override
            public boolean doesInclude(Key<?> object) {
                return WorkflowBaseTool.getChannelClassKey(object).equals(handlerId);
            }
        });

        if (theKey != null) {
            // n2 is the upper bound of the key's multiplicity: with n2 = 1 and one established
            // connection, 1 >= 1, so a second connection is refused.
            if (established.size() >= theKey.getMultiplicity().n2) {
                return new ExplainedBoolean(false, "No more input connections allowed");
            }

            // Every checker must enable the key; a checker that is interrupted counts as disabling
            // it (see isKeyEnabled).
            if (!IterableTools.satisfyAll(configurationData.getKeyCheckers(), isKeyEnabled(theKey))) {
                return new ExplainedBoolean(false, "Parameter is not enabled. Configure the element to enable the parameter");
            }
        }
        return ExplainedBoolean.TRUE;
    }

    /**
     * If the parameter is configured then this method returns the key. Else null
     */
    public static Key<?> getConfiguredParameterKey(final EditableWorkflowElement workflowElement, final EditableWorkflowHandler workflowHandler) {
        // Only PARAMETER handlers can carry a configuration, so a null handler or any other
        // connected type yields null without reading the configuration.
        if (workflowHandler == null) {
            return null;
        }
        WorkflowHandler.ConnectedType connectedType = workflowHandler.getConnectedType();
        if (WorkflowHandler.ConnectedType.PARAMETER != connectedType) {
            return null;
        }
        final WorkflowElementConfigurationSource c = new WorkflowElementConfigurationSource(WorkbenchManager.getSharedInstance());
        WorkflowElementConfigurationSource.WorkflowElementConfigurationObject configurationData = c.getConfigurationData(workflowElement);
        // The key is matched by comparing its channel class key with the handler's class key, the
        // same rule isParameterEnabled applies to a handler id.
        Key<?> theKey = IterableTools.filter(configurationData.getKeys(), new Filter<Key<?>>() {
            @Override
            public boolean doesInclude(Key<?> object) {
                String lookForChannelClassKey = WorkflowBaseTool.getChannelClassKey(object);
                return lookForChannelClassKey.equals(workflowHandler.getClassKey());
            }
        });

        if (theKey == null) {
            return null;
        }
        // A key counts as configured when it holds at least one value.
        if (theKey.getAll().size() > 0) {
            return theKey;
        }
        // An object key with no values still counts as configured when a role has been set for it.
        if (theKey instanceof ClcObjectKey) {
            String role = ((ClcObjectKey) theKey).getRole();
            if (role != null) {
                return theKey;
            }
        }
        return null;
    }

    /**
     * Returns true when nothing would be lost: no handler, a non-parameter handler, or an
     * unconfigured parameter. Otherwise it describes the existing configuration in a warning
     * dialog and returns true only when the dialog result equals 3. For any other result the
     * caller keeps the existing configuration.
     */
    public static boolean shallOverrideExistingConfiguration(EditableWorkflowElement workflowElement, EditableWorkflowHandler workflowHandler) {
        if (workflowHandler == null) {
            return true;
        }
        if (workflowHandler.getConnectedType() != WorkflowHandler.ConnectedType.PARAMETER) {
            return true;
        }
        Key<?> key = WorkflowGraphTool.getConfiguredParameterKey(workflowElement, workflowHandler);
        if (key == null) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("The input ").append(key.getShortDescription()).append(" has already been configured");
        // The message names the configured values when there are any, else the role, else just the
        // input; this mirrors the two "configured" cases in getConfiguredParameterKey.
        int count = key.getAll().size();
        if (count > 0) {
            sb.append(" with the ").append(StringTools.getCountedForm(count, "element"));
            // The joined value list is cut to 100 characters so a long configuration cannot blow
            // up the dialog text.
            sb.append(" '").append(StringTools.truncate(configurationAsString(key), 100)).append("'. ");
        } else if (key instanceof ClcObjectKey && ((ClcObjectKey) key).getRole() != null) {
            String role = ((ClcObjectKey) key).getRole();
            sb.append(" with the role '").append(role).append("'. ");
        } else {
            sb.append(". ");
        }
        sb.append("Do you want to connect to this input, thereby removing the existing configuration?");
        String text = sb.toString();
        return ClcMessages.showConfirmWarn(WorkbenchManager.getSharedInstance().getCurrentMainFrame(), text, "Parameter already configured", 0, ClcMessages.getDimensionForLongMessage(), null) == 3;
    }

    /**
     * Object keys are listed by the names of their URL beans, joined with ", ". Any other key is
     * listed by the string values of its entries, joined with "," and no space.
     */
    private static String configurationAsString(Key<?> key) {
        if (key instanceof ClcObjectKey) {
            final ClcObjectKey cok = (ClcObjectKey) key;
            return IterableTools.toString(cok.getAll(), ", ", new Mapper<ClcUrlBean, String>() {
                @Override
                public String getMappingOf(ClcUrlBean source) {
                    return source.getName();
                }
            });
        } else {
            return IterableTools.toString(key.getAll(), ",", MapperTools.stringValueMapper());
        }
    }

    /**
     * Wraps a key checker query as a predicate for IterableTools.satisfyAll. The check runs
     * against an unknown input selection with a no-op activity, because no concrete input data
     * exists while the graph is being edited. An InterruptedException is logged and the key is
     * then treated as disabled.
     */
    private static Predicate<KeyChecker> isKeyEnabled(final Key<?> filter) {
        return new Predicate<KeyChecker>() {
            @Override
            public boolean isSatisfiedBy(KeyChecker t) {
                try {
                    return t.isEnabled(filter, new WorkflowUnknownInputSelection(), NullActivity.INSTANCE);
                } catch (InterruptedException e) {
                    LOGGER.error("", e);
                    return false;
                }
            }
        };
    }

    /**
     * Keeps an output action's display name in step with its configuration and returns whether the
     * name changed; non-output elements are left alone and give false. With no parameters the name
     * is "Workflow Output". Otherwise the base name comes from the output handler of the first
     * incoming connection, or stays "Workflow Output" when there is none. A non-default pattern is
     * appended: for handler "Reads" and pattern "x" the name becomes "Reads (x)".
     */
    public static boolean ensureOutputNameSet(EditableWorkflowElement element, EditableWorkflow workflow) {
        if (!WorkflowBaseTool.isOutputAction(element)) {
            return false;
        }
        Collection<WorkflowConnection> target = WorkflowTool.findConnectionForTarget(workflow, element);
        AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(element);
        String name = "Workflow Output";
        // An element with an empty parameter map cannot be read by the interpreter, so it only
        // receives the fixed default name.
        if (algoParameters.asMap().size() == 0) {
            return renameOutput(element, workflow, name);
        }
        OutputWorkflowElementInterpreter interpreter = new OutputWorkflowElementInterpreter(algoParameters);
        String pattern = interpreter.outputKey.get();
        Iterator<WorkflowConnection> iterator = target.iterator();
        if (iterator.hasNext()) {
            name = iterator.next().getOutputReference().getName();
        }
        if (pattern.equals(interpreter.outputKey.getDefault())) {
            return renameOutput(element, workflow, name);
        }
        return renameOutput(element, workflow, name + " (" + pattern + ")");
    }

    /**
     * Sets the name only when it differs, so an unchanged name gives false and opens no undo
     * block. The change is wrapped between startNoUndoBlock and endNoUndoBlock on the workflow.
     */
    private static boolean renameOutput(final EditableWorkflowElement element, final EditableWorkflow workflow, String name) {
        String oldName = element.getName();
        if (!name.equals(oldName)) {
            workflow.startNoUndoBlock();
            element.setName(name);
            workflow.endNoUndoBlock();
            return true;
        }
        return false;
    }

    /**
     * Returns the other groups in the workflow that share this group's class key. The group itself
     * is excluded by comparing unique ids, so the list is empty when it is the only one of its
     * kind.
     */
    public static List<EditableWorkflowGroup> getSameGroups(EditableWorkflow workflow, final EditableWorkflowGroup group) {
        return IterableTools.getFilteredList(workflow.getWorkflowGroups(), new Filter<EditableWorkflowGroup>() {
            @Override
            public boolean doesInclude(EditableWorkflowGroup object) {
                return object.getClassKey().equals(group.getClassKey()) && !object.getUniqueId().equals(group.getUniqueId());
            }
        });
    }

    /**
     * Decides whether connecting sourceElement to inputHandler would clash with the inputs it
     * already feeds. Only workflow-input connections from that same element are compared; with
     * none there is no clash. No clash is also reported when every existing input handler is
     * connectable with the new one in at least one direction. Otherwise, if resolving to a common
     * subtype is enabled, the clash stands only when no ClcObject class fits all handlers; if it
     * is disabled, any mismatch is a clash.
     */
    public static boolean hasDifferentTypeThanInput(EditableWorkflowElement sourceElement,
            EditableWorkflowHandler inputHandler, Collection<EditableWorkflowConnection> workflowConnections) {
        Collection<EditableWorkflowConnection> connectionsForSameElement = new ArrayList<EditableWorkflowConnection>();
        for (EditableWorkflowConnection each : workflowConnections) {
            if (each.isWorkflowInput() && sourceElement.equals(each.getSource())) {
                connectionsForSameElement.add(each);
            }
        }
        if (connectionsForSameElement.isEmpty()) {
            return false;
        }
        boolean pairwiseMatch = true;
        for (EditableWorkflowConnection other : connectionsForSameElement) {
            EditableWorkflowHandler inputReference = other.getInputReference();
            if (!WorkflowWorkbenchBaseTool.isConnectable(inputHandler, inputReference)
                    && !WorkflowWorkbenchBaseTool.isConnectable(inputReference, inputHandler)) {
                // The loop does not stop at the first mismatch, but one mismatch is enough to make
                // the result false.
                pairwiseMatch = false;
            }
        }
        if (pairwiseMatch) {
            return false;
        }
        if (WorkflowBaseTool.isTryResolveToCommonSubType()) {
            boolean hasCommonSubClass = hasCommonSubClass(inputHandler, connectionsForSameElement);
            return !hasCommonSubClass;
        } else {
            return true;
        }
    }

    /**
     * Intersects the ClcObject subtypes accepted by the new handler with those of each existing
     * handler in turn and stops as soon as the intersection is empty. Example: new handler {A, B},
     * first other {B, C} leaves {B}, so the result is true unless a later handler lacks B.
     */
    private static boolean hasCommonSubClass(EditableWorkflowHandler inputHandler,
            Collection<EditableWorkflowConnection> connectionsForSameElement) {
        Collection<Class<? extends ClcObject>> forNewInput = getAllClcObjectSubTypes(inputHandler);
        Set<Class<? extends ClcObject>> intersection = new HashSet<Class<? extends ClcObject>>(forNewInput);

        for (EditableWorkflowConnection other : connectionsForSameElement) {
            EditableWorkflowHandler otherInputHandler = other.getInputReference();
            Collection<Class<? extends ClcObject>> forOther = getAllClcObjectSubTypes(otherInputHandler);
            intersection.retainAll(forOther);
            if (intersection.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expands a handler's type names into every registered ClcObject class that is assignable to
     * one of them. Type names that cannot be resolved to a class are skipped rather than failing
     * the whole check. The LinkedHashSet removes classes reached through several types and keeps
     * them in first-seen order.
     */
    private static Collection<Class<? extends ClcObject>> getAllClcObjectSubTypes(
            EditableWorkflowHandler inputHandler) {
        final ClcClassesRegistry clcClassesRegistry = ClcClassesRegistryFactory.getInstance();
        Collection<Class<? extends ClcObject>> clcObjectClasses = clcClassesRegistry.getClcObjectClasses();
        Collection<Class<? extends ClcObject>> union = new LinkedHashSet<Class<? extends ClcObject>>();
        Collection<String> types = inputHandler.getTypes();
        for (String typeString : types) {
            Class<?> clazz;
            try {
                clazz = WorkflowBaseTool.asType(typeString);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Class<? extends ClcObject> clcObjectClass : clcObjectClasses) {
                if (clazz.isAssignableFrom(clcObjectClass)) {
                    union.add(clcObjectClass);
                }
            }
        }
        return union;
    }

    /**
     * Asks for a group name checked against all element names; a cancelled dialog (null) does
     * nothing. The group receives the selected elements plus only those connections whose ends
     * both lie in the selection, and it is added through the manager rather than the workflow
     * directly.
     */
    public static void group(EditableWorkflowManager workflowManager, EditableWorkflow workflow, List<EditableWorkflowElement> elements, JComponent comp) {
        String groupName = getNewName(workflow.getAllElements(), comp, "", null, "group");
        if (groupName != null) {
            List<EditableWorkflowConnection> connections = IterableTools.getFilteredList(workflow.getWorkflowConnections(), involvedGroupConnections(elements));
            EditableWorkflowGroup group = WorkflowFactory.getInstance().createWorkflowGroup(elements, connections, groupName);
            workflowManager.addWorkflowGroups(CreateList.of(group));
        }
    }

    /**
     * A connection that crosses the selection boundary, with one end inside and one outside, is
     * excluded from the group.
     */
    private static Filter<EditableWorkflowConnection> involvedGroupConnections(final List<EditableWorkflowElement> elements) {
        return new Filter<EditableWorkflowConnection>() {
            @Override
            public boolean doesInclude(EditableWorkflowConnection object) {
                return elements.contains(object.getSource()) && elements.contains(object.getTarget());
            }
        };
    }

    /**
     * Shared stateless predicate, so one instance serves every call to inNoGroup.
     */
    private static final Predicate<EditableWorkflowElement> IN_NO_GROUP = new Predicate<EditableWorkflowElement>() {
        @Override
        public boolean isSatisfiedBy(EditableWorkflowElement t) {
            return t.getWorkflowGroup() == null;
        }
    };

    /**
     * Delegates to WorkflowBaseTool.satisfyAllNonEmpty, which applies IN_NO_GROUP to the
     * selection.
     */
    public static boolean inNoGroup(Collection<EditableWorkflowElement> selectedElements) {
        return WorkflowBaseTool.satisfyAllNonEmpty(selectedElements, IN_NO_GROUP);
    }

    /**
     * A cell resolves to an element first; only when that fails is it looked up as a group, so
     * element cells always win.
     */
    public static WorkflowLocatable getLocatableElement(EditableWorkflow workflow, Object cell) {
        EditableWorkflowElement element = getElement(workflow, cell);
        if (element == null) {
            return getWorkflowGroup(workflow, cell);
        }
        return element;
    }

    /**
     * Non-group cells are rejected before the lookup. The cell id is compared with each group's
     * unique id after WorkflowIdTool.toUniqueGroupId converts it to its graph form.
     */
    public static EditableWorkflowGroup getWorkflowGroup(EditableWorkflow workflow, Object cell) {
        if (cell == null || !isGroup(cell)) {
            return null;
        }
        final String id = getCellId(cell);
        return IterableTools.filter(workflow.getWorkflowGroups(), new Filter<EditableWorkflowGroup>() {
            @Override
            public boolean doesInclude(EditableWorkflowGroup object) {
                return id.equals(WorkflowIdTool.toUniqueGroupId(object.getUniqueId()));
            }
        });
    }

    /**
     * Null and invalid elements cannot be renamed, and output actions are excluded because
     * ensureOutputNameSet derives their name from the configuration.
     */
    public static boolean canBeRenamed(EditableWorkflowElement element) {
        return element != null && element.isValid() && !WorkflowBaseTool.isOutputAction(element);
    }

    /**
     * The text position is always applied. The icon is set only when it is non-null and not the
     * shared empty icon, so in those cases the label keeps whatever icon it already had.
     */
    public static void setIcon(Icon icon, WorkflowElementUiSettings configuration, JLabel label) {
        label.setHorizontalTextPosition(configuration.getHorizontalTextPosition());
        if (icon != null && icon != EmptyIcon.getInstance()) {
            label.setIcon(icon);
        }
    }

    /**
     * Finds the model connection behind a graph edge by rebuilding each connection's source and
     * target cell ids and comparing them with the edge's terminals; the result is null when none
     * matches.
     */
    public static EditableWorkflowConnection getWorkflowConnectionFromEdge(EditableWorkflow workflow, final mxCell edge) {
        return IterableTools.filter(workflow.getWorkflowConnections(), new Filter<EditableWorkflowConnection>() {
            @Override
            public boolean doesInclude(EditableWorkflowConnection object) {
                String[] sourceTarget = sourceTarget(object);
                return isSame(edge, sourceTarget[0], sourceTarget[1]);
            }
        });
    }

    /**
     * An edge missing either terminal is logged and never matches. Otherwise both terminal ids
     * must equal the given ids exactly.
     */
    public static boolean isSame(mxCell edge, String connectionSourceId, String connectionTargetId) {
        mxICell edgeSource = edge.getTerminal(true);
        mxICell edgeTarget = edge.getTerminal(false);
        if (edgeSource == null || edgeTarget == null) {
            ClcLogger.Workflow.error("edge is not complete " + edge + ", " + connectionSourceId + ", " + connectionTargetId);
            return false;
        }
        return edgeSource.getId().equals(connectionSourceId) && edgeTarget.getId().equals(connectionTargetId);
    }

    /**
     * A missing element or handler yields the fixed id "UNKNOWN" instead of throwing.
     */
    public static String createIdForGraph(EditableWorkflowElement element, EditableWorkflowHandler handler, boolean isOutput) {
        if (element == null || handler == null) {
            return "UNKNOWN";
        }
        return WorkflowIdTool.toUniqueId(element, handler, isOutput);
    }

    /**
     * Builds the graph ids {source, target} of a connection's two ends. With no output handler the
     * source is an input action, so its port id comes from the element's unique id. With no input
     * handler the target is the element cell itself, addressed by its unique id. Otherwise both
     * ends are handler port ids. If both handlers are null, the first case applies.
     */
    public static String[] sourceTarget(EditableWorkflowConnection connection) {
        EditableWorkflowHandler outputChannel = connection.getOutputReference();
        EditableWorkflowHandler inputChannel = connection.getInputReference();
        EditableWorkflowElement source = connection.getSource();
        EditableWorkflowElement target = connection.getTarget();
        if (outputChannel == null) {
            return new String[]{
                WorkflowIdTool.toInputActionPortId(source.getUniqueId()),
                createIdForGraph(target, inputChannel, false)
            };

        } else if (inputChannel == null) {
            return new String[]{
                createIdForGraph(source, outputChannel, true),
                target.getUniqueId()
            };
        } else {
            return new String[]{
                createIdForGraph(source, outputChannel, true),
                createIdForGraph(target, inputChannel, false)

            };
        }
    }

    /**
     * Both isInputAction and isOutputAction classify by the cell id alone, with no workflow
     * lookup.
     */
    public static boolean isInputAction(Object cell) {
        return WorkflowBaseTool.isInputAction(getCellId(cell));
    }

    /**
     * An input action's port is an output port whose owning element id names an input action.
     */
    public static boolean isInputActionPort(Object cell) {
        String cellId = getCellId(cell);
        return WorkflowIdTool.isOutputPort(cellId) && WorkflowBaseTool.isInputAction(WorkflowIdTool.toElementId(cellId));
    }

    public static boolean isOutputAction(Object cell) {
        return WorkflowBaseTool.isOutputAction(getCellId(cell));
    }
    
    /**
     * Label size for the element's name under the given styles; Null.valueOf is applied to the
     * name before measuring.
     */
    public static mxRectangle getBounds(Named name, Map<String, Object> styles) {
        return mxUtils.getLabelSize(Null.valueOf(name.getName()), styles, false, 1);
    }

    /**
     * The cell id is first reduced to an element id with WorkflowIdTool.toElementId, the same step
     * used on port ids in isInputActionPort and getHandler. Null means no cell or no element with
     * that id.
     */
    public static EditableWorkflowElement getElement(EditableWorkflow workflow, Object cell) {
        if (cell == null) {
            return null;
        }
        return workflow.getElementById(WorkflowIdTool.toElementId(getCellId(cell)));
    }

    /**
     * Cells that do not resolve to an element, such as groups, are dropped, so the list can be
     * shorter than the input.
     */
    public static List<EditableWorkflowElement> getElements(EditableWorkflow workflow, Iterable<Object> cells) {
        List<EditableWorkflowElement> result = CreateList.of();
        for (Object object : cells) {
            EditableWorkflowElement element = getElement(workflow, object);
            if (element != null) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Resolves a port cell to its handler: the element comes from the element part of the id and
     * the handler from its handler part. The port kind decides whether input or output handlers
     * are searched. A null id, unknown element, or id that is neither kind of port gives null.
     */
    public static EditableWorkflowHandler getHandler(final EditableWorkflow workflow, Object cell) {
        final String cellId = getCellId(cell);
        if (cellId == null) {
            return null;
        }
        String elementId = WorkflowIdTool.toElementId(cellId);
        EditableWorkflowElement element = workflow.getElementById(elementId);
        if (element == null) {
            return null;
        }
        String handlerId = WorkflowIdTool.toHandlerId(cellId);
        if (WorkflowIdTool.isInputPort(cellId)) {
            return element.findInputHandler(handlerId);
        } else if (WorkflowIdTool.isOutputPort(cellId)) {
            return element.findOutputHandler(handlerId);
        }
        return null;
    }

    /**
     * Accepts either a cell or a cell state, unwrapping the state to its cell; null passes through
     * as null. Any other object throws IllegalArgumentException, so the cell predicates below can
     * throw for foreign objects.
     */
    public static mxICell asCell(Object cell) {
        if (cell == null) {
            return null;
        }
        if (cell instanceof mxICell) {
            return (mxICell) cell;
        }
        if (cell instanceof mxCellState) {
            return (mxICell) ((mxCellState) cell).getCell();
        }
        throw new IllegalArgumentException("Cant cast to a cell " + cell.getClass());
    }

    /**
     * Each of these predicates returns false for null before reading the id.
     */
    public static boolean isInputPort(Object cell) {
        return cell != null && WorkflowIdTool.isInputPort(getCellId(cell));
    }

    public static boolean isParameterPort(Object cell) {
        return cell != null && WorkflowIdTool.isParameterPort(getCellId(cell));
    }

    public static boolean isOutputPort(Object cell) {
        return cell != null && WorkflowIdTool.isOutputPort(getCellId(cell));
    }

    public static boolean isGroup(Object cell) {
        return cell != null && WorkflowIdTool.isGroup(getCellId(cell));
    }

    public static boolean isElement(Object cell) {
        return cell != null && WorkflowIdTool.isElement(getCellId(cell));
    }

    /**
     * Null-tolerant: a null cell gives a null id rather than an exception.
     */
    public static String getCellId(Object cell) {
        mxICell theCell = asCell(cell);
        return theCell == null ? null : theCell.getId();
    }

    /**
     * The element is passed as the source so that keeping its current name is not reported as a
     * duplicate. A cancelled dialog leaves the name unchanged.
     */
    public static void renameElement(EditableWorkflow workflow, Component parent, EditableWorkflowElement element, EditableWorkflowManager workflowManager) {
        if (element == null) {
            return;
        }
        String newName = getNewName(workflow.getAllElements(), parent, element.getName(), element, "element");
        if (newName != null) {
            workflowManager.renameWorkflowElement(element, newName);
        }
    }

    /**
     * Repeats the input dialog until checkNewName accepts the name, and returns null as soon as
     * the user cancels. The AtomicReference holds the text pre-filled in the next dialog; after a
     * duplicate, checkNewName replaces it with a free indexed name. The source object is excluded
     * from duplicate checks.
     */
    public static String getNewName(Collection<? extends Named> named, Component parent, String suggested, Object source, String type) {
        String theName = "";
        AtomicReference<String> ref = new AtomicReference<String>(suggested);
        String message = "Enter a new name for the " + type;
        String title = "Enter name";
        boolean ready = false;
        while (!ready) {
            theName = ClcMessages.showInputDialog(parent, message, title, new String[]{ref.get()});
            ExplainedBoolean checkName = checkNewName(theName, parent, named, type, source, ref);
            if (checkName == null) {
                return null;
            }
            ready = checkName.getValue();
        }
        return theName;
    }

    /**
     * Checks run in a fixed order: blank or whitespace-only, then duplicate, then illegal
     * file-name characters, so only the first failure is reported. Any failure is also shown to
     * the user as an error dialog. A null name means cancel and yields null, which getNewName
     * treats as an abort.
     */
    public static ExplainedBoolean checkNewName(String theName, Component parent, Collection<? extends Named> named, String type, final Object source, final AtomicReference<String> ref) {
        if (theName == null) {
            return null;
        }
        ExplainedBoolean eb = ExplainedBoolean.TRUE;
        if ("".equals(theName.trim())) {
            eb = ExplainedBoolean.falseWithReason("Empty name is not allowed. Please enter a name");
        } else if (existsName(named, theName, source)) {
            if (ref != null) {
                // ref may be null when no follow-up dialog needs a suggestion.
                ref.set(getNameWithIndex(named, theName));
            }
            eb = ExplainedBoolean.falseWithReason("A " + type + " with the name " + theName + " already exists.\n\nPlease choose a different name.");
        } else if (FileUtil.checkForIllegalCharacters(theName)) {
            eb = ExplainedBoolean.falseWithReason("Name contains illegal character");
        }

        if (eb.getValue() == false) {
            ClcMessages.showError(parent, "Error", eb.getReason());
        }
        return eb;
    }

    /**
     * Appends " 2", " 3" and so on to the original name until it is unused. Example: if "Trim" and
     * "Trim 2" exist, the result is "Trim 3". No source is excluded here, so every existing name
     * counts.
     */
    private static String getNameWithIndex(Collection<? extends Named> named, String suggested) {
        int index = 2;
        final String oldSuggested = suggested;
        while (existsName(named, suggested, null)) {
            suggested = oldSuggested + " " + index++;
        }
        return suggested;
    }

    /**
     * Names are compared with exact, case-sensitive equals. The source entry is skipped by equals,
     * so it never conflicts with its own name.
     */
    private static boolean existsName(Collection<? extends Named> named, final String name, final Object source) {
        return IterableTools.satisfyAny(named, new Predicate<Named>() {
            @Override
            public boolean isSatisfiedBy(Named t) {
                boolean notSourceName = source == null ? true : !t.equals(source);
                return t.getName().equals(name) && notSourceName;
            }
        });
    }

    /**
     * Element cells get an icon component and group cells an empty label. Every other cell is
     * treated as a port, so a cell the port path cannot resolve yields null.
     */
    public static Component createComponent(EditableWorkflow workflow, Object theCell, WorkflowDesign design) {
        mxICell cell = asCell(theCell);
        if (isElement(cell)) {
            return createElementComponent(workflow, cell, design);
        } else if (isGroup(cell)) {

            return new JLabel();
        } else {
            return createPortComponent(workflow, cell, design);
        }
    }

    /**
     * The handler is searched with the full cell id, chosen by the port kind. A cell that matches
     * no known port kind tries input handlers and then output handlers. The handler may stay null;
     * the label then falls back to "" for input elements and "UNKNOWN" otherwise. The label is
     * named after the cell id.
     */
    private static Component createPortComponent(EditableWorkflow workflow, mxICell cell, WorkflowDesign design) {
        String elementId = WorkflowIdTool.toElementId(getCellId(cell));
        EditableWorkflowElement element = workflow.getElementById(elementId);
        if (element == null) {
            return null;
        }
        EditableWorkflowHandler handler = null;
        boolean isOutput = false;
        String cellId = cell.getId();
        if (isOutputPort(cell)) {
            handler = element.findOutputHandler(cellId);
            isOutput = true;
        } else if (isInputPort(cell) || isParameterPort(cell)) {
            handler = element.findInputHandler(cellId);
            isOutput = false;
        } else {
            // port kind unknown: try the input handler first, then the output handler
            handler = element.findInputHandler(cellId);
            isOutput = false;
            if (handler == null) {
                handler = element.findOutputHandler(cellId);
                isOutput = true;
            }
        }
        String defaultLabel = element.isInput() ? "" : "UNKNOWN";
        WorkflowHandlerLabel workflowHandlerLabel = new WorkflowHandlerLabel(handler, defaultLabel, isOutput, design);
        workflowHandlerLabel.setName(cellId);
        return workflowHandlerLabel;
    }

    private static Component createElementComponent(EditableWorkflow workflow, mxICell cell, WorkflowDesign design) {
        // Here the raw cell id is used as the element id, since element cells are addressed by the
        // element's own id; an unknown id gives null.
        EditableWorkflowElement element = workflow.getElementById(cell.getId());
        return element != null ? new IconWorkflowElementComponent(element, design.getElementSettings(element)) : null;
    }

    /**
     * Maps each element to its graph cell and drops null elements and elements without a cell. The
     * caller chooses T, and each result is the mxCell returned by the graph.
     */
    public static <T> Collection<T> retrieveCells(Iterable<? extends EditableWorkflowElement> workflowElements, final WorkflowGraph graph) {
        return IterableTools.getMappedAndNullFilteredList(workflowElements, new Mapper<EditableWorkflowElement, mxCell>() {
            @Override
            public mxCell getMappingOf(EditableWorkflowElement source) {
                if (source == null) {
                    return null;
                }
                return (mxCell) graph.findCellById(source);
            }
        });
    }
}
