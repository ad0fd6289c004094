package com.zalvevio.progene.base.workflow.control.importer;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewrite;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributor;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The workflow rewrite for on-the-fly import: files chosen as workflow input are imported by the
 * importer set on the input before they reach the workflow. The environment tells where the
 * importers are found.
 */
public class AutomaticImportRewriteContributor implements WorkflowRewriteContributor {

    private final EnvironmentBase environment;

    public AutomaticImportRewriteContributor(EnvironmentBase environment) {
        this.environment = environment;
    }

    public EnvironmentBase getEnvironment() {
        return environment;
    }

    /**
     * Each workflow input with an importer set runs as that importer, on the files chosen for it
     * (those under the importer's files key, or else the input's own), and hands what it imports to
     * the elements the input fed.
     */
    @Override
    public void contribute(WorkflowRewrite rewrite) throws AlgoException {
        for (WorkflowElement input : new ArrayList<>(rewrite.getWorkflow().getWorkflowInputs())) {
            AlgoParameters parameters = rewrite.getParameters(input);
            InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(parameters);
            String importCommand = interpreter.importCommandKey.get();
            if (StringUtils.isEmpty(importCommand)) {
                continue;
            }
            Algo importer = environment.getAlgoLookup().getAlgo(importCommand);
            if (!(importer instanceof ImportAlgo)) {
                throw new AlgoException("The importer " + importCommand + " of " + input.getName() + " is not installed");
            }
            Key<ClcUrlBean> files = new Key<>(((ImportAlgo) importer).getFilesKey(), ClcUrlBean.class);
            files.bindTo(parameters);
            if (files.getAll().isEmpty()) {
                files.putAll(interpreter.inputKey.getAll());
            }
            rewrite.setCommand(input, importCommand);
            rewrite.setParameters(input, parameters);
        }
    }

    /**
     * Where the rewrite runs (workbench or server).
     */
    public abstract static class EnvironmentBase {

        /** Finds the import algos by their class key. */
        public abstract AlgoLookup getAlgoLookup();
    }
}
