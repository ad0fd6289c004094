// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.combine;

/** What a section builder is made from; a dry instance only describes the section. */
public final class SectionBuilderFactoryInput {
    private final boolean dry;

    private SectionBuilderFactoryInput(boolean dry) {
        this.dry = dry;
    }

    public static SectionBuilderFactoryInput forDryInstantiate() {
        return new SectionBuilderFactoryInput(true);
    }

    /** For a builder that builds sections of a combined report. */
    public static SectionBuilderFactoryInput forInstantiate() {
        return new SectionBuilderFactoryInput(false);
    }

    public boolean isDry() {
        return dry;
    }
}
