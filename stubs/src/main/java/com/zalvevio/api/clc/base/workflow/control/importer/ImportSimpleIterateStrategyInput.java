// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;

import java.util.List;

/** The files to group, with the parameters of the workflow input element. */
public interface ImportSimpleIterateStrategyInput<F extends FileToImport> {
    List<F> getFiles();

    AlgoParameters getInputAlgoParameters();
}
