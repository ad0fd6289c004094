/*
 * Exports workflow parameters as semicolon-separated text. It reuses the writing loop of
 * TextSeparatedParameterExporter and supplies only the separator, the CSV file filter, the
 * description and the class key.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.clc.exportplugins.CsvFileFilter;
import com.zalvevio.api.free.workbench.WorkbenchManager;

class CsvParameterExporter extends TextSeparatedParameterExporter {
    CsvParameterExporter(WorkbenchManager workbenchManager) {
        super(workbenchManager);
    }

    public String getDescription() {
        return "Export parameters in CSV format";
    }

    @Override
    public String getClassKey() {
        return "csv-exporter";
    }

    @Override
    protected char getSeparator() {
        // A semicolon, not a comma, separates each parameter's description from its value on every
        // line.
        return ';';
    }

    protected ClcFileFilter getFileFilter() {
        return new CsvFileFilter();
    }
}
