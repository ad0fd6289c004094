// Stand-in for the absent workbench host.
package com.zalvevio.structure.viewer.actions;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.Molecule;
import java.awt.Component;

// Links a structure chain to its sequence; the 3D viewer is not rebuilt.
public abstract class StructureSequenceHelper {
    public static Sequence createProteinSequence(Molecule molecule, Chain chain) {
        return null;
    }

    public static Sequence findStructureSequence(Alignment alignment, Sequence structureSequence) {
        return null;
    }

    public static ObjectListener createSequenceListener(Chain chain, Component viewer) {
        return event -> {
        };
    }
}
