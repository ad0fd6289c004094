/*
 * Startup plugin that, outside genomics products, loads the installed workflows and then the
 * snippets through the workbench's workflow manager. A failed workflow load is logged instead of
 * stopping startup, and snippet initialization still runs afterwards.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.free.workbench.PluginInitializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.workflow.manager.snippets.SnippetFacade;

import java.io.IOException;

/**
 * Initializes the installed workflows and snippets at startup, except in genomics products.
 *
 *
 */
public class InitializeInstalledWorkflowsPlugin extends PluginInitializer {

    public static final String PLUGIN_GROUP = "progene";

    public double getVersion() {
        return 0.1;
    }

    /**
     * @return the class key of this plugin
     */
    public String getClassKey() {
        return "com.zalvevio.progene.workflow.manager.InitializeInstalledWorkflowsPlugin";
    }

    @Override
    protected void init(WorkbenchManager manager) {
        if (!ProgramInfo.isGenomicsProduct()) {
            // Workflows are initialized first; the snippet facade then gets the same workflow
            // manager.
            initWorkflows(manager);
            initSnippets(manager);
        }
    }

    protected void initSnippets(WorkbenchManager manager) {
        SnippetFacade.getInstance().initSnippets(manager, getWorkbenchWorkflowManager(manager));
    }

    private WorkbenchWorkflowManager getWorkbenchWorkflowManager(WorkbenchManager manager) {
        // The cast requires the workbench's workflow manager to be a WorkbenchWorkflowManager; any
        // other type raises ClassCastException.
        return (WorkbenchWorkflowManager) manager.getWorkflowManager();
    }

    /**
     * Final, so subclasses cannot change how workflows load, while initSnippets stays overridable.
     */
    protected final void initWorkflows(WorkbenchManager manager) {
        try {
            getWorkbenchWorkflowManager(manager).initAtStart();
        } catch (IOException e) {
            // The IOException is only logged, so init goes on to initSnippets.
            ClcLogger.Workflow.error("Failed to load workflows at startup", e);
        }
    }
}
