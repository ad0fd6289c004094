/*
 * Exports workflow parameters as tab-separated text, supplying the separator, the txt file filter,
 * the description and the class key to the writing loop of TextSeparatedParameterExporter.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.free.workbench.WorkbenchManager;

class TextTabDelimitedParameterExporter extends TextSeparatedParameterExporter {
    TextTabDelimitedParameterExporter(WorkbenchManager workbenchManager) {
        super(workbenchManager);
    }

    @Override
    protected char getSeparator() {
        // A tab sits between each description and its value.
        return '\t';
    }

    public String getDescription() {
        return "Exports parameters to tab delimited text file";
    }

    public String getClassKey() {
        return "text-exporter";
    }

    @Override
    protected final ClcFileFilter getFileFilter() {
        return new ClcFileFilter(new String[]{"txt"},"Tab delimited text (.txt)");
    }
}
