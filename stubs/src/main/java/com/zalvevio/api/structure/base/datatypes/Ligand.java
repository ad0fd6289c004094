// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

public class Ligand extends Molecule {
    public Ligand(String name) {
        super(name);
    }
}
