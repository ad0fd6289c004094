/*
 * Holds two HTML tooltip texts explaining how the Workflow Input and Workflow Role fields relate
 * to running with a Reference Data Set.
 */
package com.zalvevio.progene.workflow.manager.configure;

/**
 * Constants only, visible within this package; the html tags and br breaks only work where the
 * text is rendered as HTML.
 */
class WorkflowRoleConfigurationCommons {

    public static final String WORKFLOW_INPUT_TOOLTIP_TEXT =
            "<html>The Workflow Input is the default, which will be used when running the workflow<br>" +
                    "without a Reference Data Set, or when a \"Workflow role\" is not specified.<br>" +
                    "If you select data from a Reference Data Set, the \"Workflow role\" will be filled in automatically.</html>";

    public static final String ROLE_SELECTOR_TOOLTIP_TEXT =
            "<html>The Workflow Role will be used when running the workflow using a Reference Data Set.<br>" +
                    "The element with the matching Workflow Role in the Reference Data Set will be used.<br>" +
                    "If empty, the value in the \"Workflow input\" will be used.</html>";
}
