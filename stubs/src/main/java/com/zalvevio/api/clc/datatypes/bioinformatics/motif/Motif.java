// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.motif;

import java.io.Serializable;

/** A named motif: its text, description and type. */
public class Motif implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String motif;
    private final String description;
    private final MotifType type;

    public Motif(String name, String motif, String description, MotifType type) {
        this.name = name;
        this.motif = motif;
        this.description = description;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getMotif() {
        return motif;
    }

    public String getDescription() {
        return description;
    }

    public MotifType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
