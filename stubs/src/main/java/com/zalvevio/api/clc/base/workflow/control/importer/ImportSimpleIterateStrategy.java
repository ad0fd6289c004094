// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

/** How an importer groups the files of a workflow input into iterations. */
public interface ImportSimpleIterateStrategy {
    <F extends FileToImport> ImportIterateGrouping<F> groupFiles(ImportSimpleIterateStrategyInput<F> input)
        throws ImportIterateStrategyException;
}
