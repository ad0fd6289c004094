// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One group per file, named after the file. */
public final class DefaultImportSimpleIterateStrategy implements ImportSimpleIterateStrategy {
    public static final DefaultImportSimpleIterateStrategy DEFAULT_INSTANCE = new DefaultImportSimpleIterateStrategy();

    private DefaultImportSimpleIterateStrategy() {
    }

    @Override
    public <F extends FileToImport> ImportIterateGrouping<F> groupFiles(ImportSimpleIterateStrategyInput<F> input) {
        List<ImportIterateGroup<F>> groups = new ArrayList<>();
        for (F each : input.getFiles()) {
            groups.add(new ImportIterateGroup<>(each.getName(), Collections.singletonList(each)));
        }
        return new ImportIterateGrouping<>(groups);
    }
}
