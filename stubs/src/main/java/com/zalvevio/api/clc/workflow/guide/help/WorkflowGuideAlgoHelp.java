// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.help;

/** Which help a guide tool shows: the guide's, the tool action's, or a given help id. */
public class WorkflowGuideAlgoHelp {
    public static final WorkflowGuideAlgoHelp GUIDE = new WorkflowGuideAlgoHelp();
    public static final WorkflowGuideAlgoHelp ACTION = new WorkflowGuideAlgoHelp();

    private WorkflowGuideAlgoHelp() {
    }

    public static class GivenWorkflowGuideAlgoHelp extends WorkflowGuideAlgoHelp {
        private final String helpSetName;
        private final String helpId;

        public GivenWorkflowGuideAlgoHelp(String helpSetName, String helpId) {
            this.helpSetName = helpSetName;
            this.helpId = helpId;
        }

        public String getHelpSetName() {
            return helpSetName;
        }

        public String getHelpId() {
            return helpId;
        }
    }
}
