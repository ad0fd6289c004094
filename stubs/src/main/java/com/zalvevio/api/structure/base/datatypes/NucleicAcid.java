// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

public class NucleicAcid extends Molecule {
    public NucleicAcid(String name) {
        super(name);
    }
}
