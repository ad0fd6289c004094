// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.help;

/** Which help a guide workflow shows: the guide's, the template workflow's, or a given help id. */
public class WorkflowGuideWorkflowHelp {
    public static final WorkflowGuideWorkflowHelp GUIDE = new WorkflowGuideWorkflowHelp();
    public static final WorkflowGuideWorkflowHelp TEMPLATE_WORKFLOW = new WorkflowGuideWorkflowHelp();

    private WorkflowGuideWorkflowHelp() {
    }

    public static class GivenWorkflowGuideWorkflowHelp extends WorkflowGuideWorkflowHelp {
        private final String helpSetName;
        private final String helpId;

        public GivenWorkflowGuideWorkflowHelp(String helpSetName, String helpId) {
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
