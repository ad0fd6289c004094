// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import java.util.ArrayList;
import java.util.List;

// One biological unit of a PDB entry: the chains it applies to and the 3x4 operators (rotation | translation).
public class BiologicalUnitTransformation {
    private final int number;
    private final List<String> chainIdentifiers = new ArrayList<>();
    private final List<double[][]> operators = new ArrayList<>();

    public BiologicalUnitTransformation(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public List<String> getChainIdentifiers() {
        return chainIdentifiers;
    }

    public List<double[][]> getOperators() {
        return operators;
    }
}
