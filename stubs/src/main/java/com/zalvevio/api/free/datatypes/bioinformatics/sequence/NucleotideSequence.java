// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class NucleotideSequence extends Sequence {
    public NucleotideSequence(String name, byte[] symbols) {
        super(name, AlphabetTools.getDnaAlphabet(), symbols);
    }

    public NucleotideSequence(String name, String residues) {
        this(name, toSymbols(residues, AlphabetTools.getDnaAlphabet()));
    }
}
