// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.report;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

// A report: a tree of report elements, of a kind named by its identifier.
public class Report extends ClcObject {
    private final ReportIdentifier identifier;
    private final ReportElement content;

    public Report(String name, ReportIdentifier identifier, ReportElement content) {
        super(name);
        this.identifier = identifier;
        this.content = content;
    }

    public ReportIdentifier getIdentifier() {
        return identifier;
    }

    public ReportElement getContent() {
        return content;
    }

    @Override
    public Report createObject() {
        return copyBaseInto(new Report(getName(), identifier, content));
    }
}
