package com.zalvevio.progene.base.workflow.control.importer;

import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;

/**
 * The workflow rewrite for on-the-fly import: files chosen as workflow input are imported by the
 * importer set on the input before they reach the workflow. The environment tells where the
 * importers are found.
 */
public class AutomaticImportRewriteContributor {

    private final EnvironmentBase environment;

    public AutomaticImportRewriteContributor(EnvironmentBase environment) {
        this.environment = environment;
    }

    public EnvironmentBase getEnvironment() {
        return environment;
    }

    /**
     * Where the rewrite runs (workbench or server).
     */
    public abstract static class EnvironmentBase {

        /** Finds the import algos by their class key. */
        public abstract AlgoLookup getAlgoLookup();
    }
}
