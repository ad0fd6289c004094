// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors;

public abstract class WorkflowEditorClassKeyTool {
    public static final String WORKFLOW_EDITOR_CLASS_KEY = "com.zalvevio.plugins.editors.WorkflowEditor";
}
