/*
 * Holds one shared instance of each workflow action filter and returns it from static getters, so
 * every caller gets the same object. The two connectable filters extend ChannelConnectableFilter
 * and differ only in their template flags and in which algo channels they inspect. The search
 * filter and the connectable filters keep state set through setters, so one caller's setting is
 * seen by every other caller.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.Channel;

public final class WorkflowActionFilterFactory {

    private static final WorkflowActionFilter WORKFLOW_USEABLE = new WorkflowActionUseableFilter();
    private static final WorkflowActionFilter WORKFLOW_OUTPUT_FILTER = new WorkflowOutputActionFilter();
    private static final WorkflowActionFilter OUTPUT_FILTER = new ConnectableOutputFilter();
    private static final WorkflowActionFilter INPUT_FILTER = new ConnectableInputFilter();
    /**
     * Typed as the concrete class so getSearchFilter can return it through the search-text
     * interface.
     */
    private static final WorkflowActionSearchFilter SEARCH_FILTER = new WorkflowActionSearchFilter();
    private static final WorkflowActionFilter WORKFLOW_MULTIPLICITY_FILTER = new WorkflowMultiplicityFilter();
    private static final WorkflowActionFilter WORKFLOW_PRECONFIGURED_INPUT_FILTER = new WorkflowPreConfiguredActionFilter();
    
    private WorkflowActionFilterFactory() {
        //Instance creation not allowed
    }

    public static WorkflowActionFilter getWorkflowMultiplicityFilter() {
        return WORKFLOW_MULTIPLICITY_FILTER;
    }

    public static WorkflowActionFilter getConnectableInputFilter() {
        return INPUT_FILTER;
    }

    public static WorkflowActionFilter getConnectableOutputFilter() {
        return OUTPUT_FILTER;
    }

    public static WorkflowActionFilterTakingSearchText getSearchFilter() {
        return SEARCH_FILTER;
    }

    public static WorkflowActionFilter getWorkflowOutputFilter() {
        return WORKFLOW_OUTPUT_FILTER;
    }

    public static WorkflowActionFilter getWorkflowUseableFilter() {
      return WORKFLOW_USEABLE;
    }

    /**
     * Keeps output templates and checks the algo's input channels, meaning a candidate that can
     * receive data from the handler's element.
     */
    private static final class ConnectableOutputFilter extends ChannelConnectableFilter{
        private ConnectableOutputFilter() {
            super(true,false);
        }

        @Override
        protected Iterable<? extends Channel<?>> getChannels(Algo algo) {
            return algo.getInputChannels();
        }
    }

    /**
     * Mirror of the output variant: keeps input templates and checks the algo's output channels,
     * meaning a candidate that can feed the handler's element.
     */
    private static final class ConnectableInputFilter extends ChannelConnectableFilter{
        private ConnectableInputFilter() {
            super(false,true);
        }

        @Override
        protected Iterable<? extends Channel<?>> getChannels(Algo algo) {
            return algo.getOutputChannels();
        }
    }

    /**
     * Returns the shared filter that hides the configured input template plugin.
     */
    public static WorkflowActionFilter getPreconfiguredActionFilter(){
        return WORKFLOW_PRECONFIGURED_INPUT_FILTER;
    }
}
