// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.models;

/** A model that an HMM state uses: silent, emitting, or a whole sub-HMM. */
public abstract class ModelDescription {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
