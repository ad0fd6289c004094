package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * An input source known only by its name.
 */
public class NamedInputSource implements InputSource {

    private final String name;

    public NamedInputSource(String name) {
        this.name = name;
    }

    @Override
    public String getCaption() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
