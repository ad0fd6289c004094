// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.trace;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

public final class TrimTools {
    private TrimTools() {
    }

    // The part of a read left after trimming ambiguous residues and gaps off both ends
    // (sequences here carry no trace qualities).
    public static Region getGoodRegion(Sequence sequence) {
        Alphabet a = sequence.getAlphabet();
        int start = 0;
        int end = sequence.getLength();
        while (start < end && a.isAmbiguous(sequence.getResidueIndexAt(start))) {
            start++;
        }
        while (end > start && a.isAmbiguous(sequence.getResidueIndexAt(end - 1))) {
            end--;
        }
        return new Region(start, end);
    }
}
