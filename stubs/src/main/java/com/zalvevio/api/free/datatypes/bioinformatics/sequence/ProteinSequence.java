// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class ProteinSequence extends Sequence {
    public ProteinSequence(String name, byte[] symbols) {
        super(name, AlphabetTools.getProteinAlphabet(), symbols);
    }

    public ProteinSequence(String name, String residues) {
        this(name, toSymbols(residues, AlphabetTools.getProteinAlphabet()));
    }
}
