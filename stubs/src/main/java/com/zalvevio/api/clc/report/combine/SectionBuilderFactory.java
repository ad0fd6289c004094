// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.combine;

public interface SectionBuilderFactory {
    SectionBuilder createInstance(SectionBuilderFactoryInput input);
}
