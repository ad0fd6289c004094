// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.combine;

/** Builds one section of a combined report from reports of one tool. */
public interface SectionBuilder {
    String getAlgoClassKey();

    String getCaption();
}
