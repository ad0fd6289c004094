// Stand-in for the absent workbench host.
package com.zalvevio.api.base.tools;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.util.ArrayList;
import java.util.List;

/** Reversing and complementing sequences, and telling their kind. */
public final class SequenceTools {
    private SequenceTools() {
    }

    /** A new sequence with the residues in reverse order. */
    public static Sequence getReverse(Sequence sequence) {
        byte[] s = sequence.getSymbols(0, sequence.getLength());
        byte[] r = new byte[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = s[s.length - 1 - i];
        }
        return Sequence.create(sequence.getName(), r, sequence.getAlphabet());
    }

    /** A new sequence: the reverse complement (just the reverse for residues that cannot be complemented). */
    public static Sequence getReverseComplement(Sequence sequence) {
        Alphabet a = sequence.getAlphabet();
        byte[] s = sequence.getSymbols(0, sequence.getLength());
        byte[] r = new byte[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = a.complement(s[s.length - 1 - i]);
        }
        return Sequence.create(sequence.getName(), r, a);
    }

    /** The sequences of the given kind in the object (the object itself for a sequence). */
    public static List<Sequence> getSequences(SequenceType type, ClcObject object) {
        List<Sequence> result = new ArrayList<>();
        Object o = object;
        if (o instanceof BasicSequenceAccessible) {
            BasicSequenceAccessible.BasicSequenceAccessor accessor = ((BasicSequenceAccessible) o).getBasicSequenceAccessor();
            int n = accessor.getBasicSequenceCount(type);
            for (int i = 0; i < n; i++) {
                Object s = accessor.getBasicSequence(type, i);
                if (s instanceof Sequence) {
                    result.add((Sequence) s);
                }
            }
        }
        return result;
    }

    public static boolean isNucleotide(SequenceSource source) {
        return source != null && AlphabetTools.DNATYPE.equals(source.getAlphabetType());
    }

    public static boolean isNucleotide(ClcObject object) {
        Object o = object;
        return o instanceof SequenceSource && isNucleotide((SequenceSource) o);
    }

    public static boolean isProtein(ClcObject object) {
        Object o = object;
        return o instanceof SequenceSource && AlphabetTools.PROTEINTYPE.equals(((SequenceSource) o).getAlphabetType());
    }
}
