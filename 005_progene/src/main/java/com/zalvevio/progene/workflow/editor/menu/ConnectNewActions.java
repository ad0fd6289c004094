/*
 * Runs the shared steps for attaching newly chosen actions to an existing workflow element.
 * connect registers the subclass's action filters with the workflow manager and shows the
 * manager's action dialog. It wires each picked action in through addToWorkflow, using a handler
 * taken from counterPart, and then removes the same filters again. Subclasses supply the filters,
 * the candidate handlers, the test for an assignable handler and the wiring itself. When several
 * handlers fit, select lets the user pick one by name.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilter;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterTakingValidationHandler;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

abstract class ConnectNewActions extends Connector<ClcPlugin> {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ConnectNewActions.class);
    
    protected final EditableWorkflowManager workflowManager;
    /**
     * Passed unchanged to the selection dialog to allow picking one action or several.
     */
    private final boolean allowMultipleActions;
    /**
     * Parent component for the dialog in select that asks which handler to connect.
     */
    private final Component owner;

    ConnectNewActions(Component owner, EditableWorkflowManager workflowManager, boolean allowMultipleActions) {
        this.owner = owner;
        this.workflowManager = workflowManager;
        this.allowMultipleActions = allowMultipleActions;
    }

    public final void connect(EditableWorkflowHandler handlerForValidation) {
        // The same collection is used to register and later unregister the filters, so both loops
        // see the same filter objects.
        Collection<WorkflowActionFilter> connectableFilter = getActionFilters();
        for (WorkflowActionFilter workflowActionFilter : connectableFilter) {

            // Filters that need the handler being validated receive it before they are registered,
            // so the dialog can use it while filtering.
            if (workflowActionFilter instanceof WorkflowActionFilterTakingValidationHandler) {
                ((WorkflowActionFilterTakingValidationHandler) workflowActionFilter).setValidationHandler(handlerForValidation);
            }

            workflowManager.addActionFilter(workflowActionFilter);
        }
        
        Collection<ClcPlugin> selectedActions = workflowManager.getSelectedActionsFromDialog(allowMultipleActions);

        for (ClcPlugin plugin : selectedActions) {
            // The counterpart handlers are computed for every plugin, including input and output
            // actions, which do not use them.
            Collection<EditableWorkflowHandler> counterPart = counterPart(plugin);
            if (WorkflowWorkbenchTool.isInputOrOutputAction(plugin)) {
                // Input and output actions are added with a null handler, so no channel of the new
                // element is chosen.
                addToWorkflow(plugin, null);
            } else if (WorkflowWorkbenchTool.isPassThroughAction(plugin)) {
                // With no handlers, the plugin is only logged and nothing is added.
                if (counterPart.isEmpty()) {
                    LOGGER.warn("Got no channels for " + plugin);
                } else {
                    EditableWorkflowHandler singletonChannel = counterPart.iterator().next();
                    if (counterPart.size() > 1) {
                        LOGGER.warn("Got multiple channels for " + plugin + ", randomly selecting " + singletonChannel);
                    }
                    addToWorkflow(plugin, singletonChannel);
                }
            } else {                
                // Every other plugin is matched by its class key through assignableFilter. If
                // select returns null, because no handler fits or the user cancelled, the plugin
                // is skipped without notice.
                String counterPartClassKey = plugin.getClassKey();
                EditableWorkflowHandler foundChannel = select(counterPartClassKey, counterPart);
                if (foundChannel != null) {
                    addToWorkflow(plugin, foundChannel);
                }
            }
        }
        
        // Unregistering the filters after all plugins are handled leaves the manager's filter set
        // as it was before connect.
        for (WorkflowActionFilter actionFilter : connectableFilter) {
            workflowManager.removeActionFilter(actionFilter);
        }
    }
    
    /**
     * Called once per connect. The returned collection must stay unchanged between registration
     * and removal.
     */
    protected abstract Collection<WorkflowActionFilter> getActionFilters();

    /**
     * Choose from a list of handlers, if more than one is suitable.
     */
    private EditableWorkflowHandler select(String counterPartClassKey, Collection<EditableWorkflowHandler> source) {
        // The subclass filter keeps only the handlers that can be assigned for this plugin's class
        // key. The list size then decides whether there is no match, one match or a choice for the
        // user.
        List<EditableWorkflowHandler> list = IterableTools.getFilteredList(source, assignableFilter(counterPartClassKey));
        switch (list.size()) {
            case 0:
                return null;

            case 1:
                return list.iterator().next();

            default: {
                // The handlers are keyed by name in list order. Handlers that share a name
                // collapse into one entry, and the later handler wins.
                Map<String, EditableWorkflowHandler> map = new LinkedHashMap<>();
                for (EditableWorkflowHandler each : list) {
                    map.put(each.getName(), each);
                }

                String[] answers = map.keySet().toArray(new String[map.size()]);
                String name = ClcMessages.showInputDialog(owner,
                                                          "Please select what to connect",
                                                          "Select",
                                                          answers);

                EditableWorkflowHandler selected = map.get(name);
                // An answer that is not a known name brings back the error and the prompt. A null
                // answer, from cancelling, ends the loop and makes select return null.
                while (name != null && selected == null) {
                    ClcMessages.showError(null, "Error", name + " is not a valid output");
                    name = ClcMessages.showInputDialog(owner, "Please select what to connect", "Select", answers);
                    selected = map.get(name);
                }
                return selected;
            }
        }
    }

    /**
     * Returns the test that decides which counterpart handlers can take a plugin with the given
     * class key.
     */
    protected abstract Filter<EditableWorkflowHandler> assignableFilter(String counterPartClassKey);
}
