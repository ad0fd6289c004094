// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report;

import com.zalvevio.api.free.datatypes.report.ReportElement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A report section: a caption and child elements. */
public class ReportCompositeElement extends ReportElement {
    private String caption;
    private boolean onScreenVisibility = true;
    private final List<ReportElement> elements = new ArrayList<>();

    public ReportCompositeElement() {
    }

    public ReportCompositeElement(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isOnScreenVisibility() {
        return onScreenVisibility;
    }

    public void setOnScreenVisibility(boolean visible) {
        this.onScreenVisibility = visible;
    }

    public void addReportElement(ReportElement element) {
        elements.add(element);
    }

    public List<ReportElement> getReportElements() {
        return Collections.unmodifiableList(elements);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (caption != null) {
            b.append(caption).append('\n');
        }
        for (ReportElement e : elements) {
            b.append(e).append('\n');
        }
        return b.toString();
    }
}
