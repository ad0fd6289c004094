/*
 * Supplies the algorithm lookup that AutomaticImportRewriteContributor uses when running in the
 * workbench. The constructor wires a workbench workflow algorithm provider into a
 * WorkbenchAlgoLookup once, and getAlgoLookup hands out that same instance on every call.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.WorkbenchAlgoLookup;
import com.zalvevio.api.progene.base.workflow.WorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.progene.base.workflow.control.importer.AutomaticImportRewriteContributor;

/**
 * An environment for {@link AutomaticImportRewriteContributor}
 * used in the workbench.
 */
public class WorkbenchAutomaticImportRewriteContributorEnvironment
        extends AutomaticImportRewriteContributor.EnvironmentBase {

    private final AlgoLookup algoLookup;

    /**
     * Constructs an environment using the specified workbench manager.
     * @param workbenchManager the workbench manager
     */
    public WorkbenchAutomaticImportRewriteContributorEnvironment(WorkbenchManager workbenchManager) {
        // The provider is built from the workbench manager and kept only inside the lookup; no
        // other reference to it is held.
        WorkflowAlgoProvider algoProvider = new WorkbenchWorkflowAlgoProvider(workbenchManager);
        this.algoLookup = new WorkbenchAlgoLookup(algoProvider);
    }

    public AlgoLookup getAlgoLookup() {
        return algoLookup;
    }
}
