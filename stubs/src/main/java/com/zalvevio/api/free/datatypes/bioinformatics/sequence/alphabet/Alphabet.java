// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet;

import java.util.Arrays;

// Residue symbols of one sequence type. Symbols 0..size()-1 are the plain residues; the rest, up to
// sizeFull()-1, are ambiguity codes, each standing for a set of plain residues (a gap stands for none).
public class Alphabet implements java.io.Serializable {
    private final String type;
    private final String symbols;
    private final int size;
    private final boolean[][] meaning;
    private final byte unknown;

    Alphabet(String type, String symbols, int size, String[] ambiguityMeanings, char unknownChar) {
        this.type = type;
        this.symbols = symbols;
        this.size = size;
        this.meaning = new boolean[symbols.length()][size];
        for (int i = 0; i < symbols.length(); i++) {
            if (i < size) {
                meaning[i][i] = true;
            } else {
                for (char c : ambiguityMeanings[i - size].toCharArray()) {
                    meaning[i][symbols.indexOf(c)] = true;
                }
            }
        }
        this.unknown = (byte) symbols.indexOf(unknownChar);
    }

    public String getType() {
        return type;
    }

    public byte size() {
        return (byte) size;
    }

    public int sizeFull() {
        return symbols.length();
    }

    public Symbol getSymbol(byte index) {
        return new Symbol(index, symbols.charAt(index));
    }

    // The symbol index of a residue letter; letters the alphabet lacks read as the "any residue" symbol.
    public byte getIndex(char c) {
        char u = Character.toUpperCase(c);
        if (u == 'U' && symbols.indexOf('U') < 0) {
            u = 'T';
        }
        if (u == '.') {
            u = '-';
        }
        int i = symbols.indexOf(u);
        return i < 0 ? unknown : (byte) i;
    }

    public byte[] getSymbolIndices(String residues) {
        byte[] s = new byte[residues.length()];
        for (int i = 0; i < s.length; i++) {
            s[i] = getIndex(residues.charAt(i));
        }
        return s;
    }

    public char getChar(byte index) {
        return symbols.charAt(index);
    }

    public boolean isAmbiguous(byte index) {
        return index >= size;
    }

    // The plain residues a symbol stands for.
    public boolean[] getMeaning(byte index) {
        return meaning[index].clone();
    }

    public boolean couldBeIdentical(byte a, byte b) {
        for (int i = 0; i < size; i++) {
            if (meaning[a][i] && meaning[b][i]) {
                return true;
            }
        }
        return false;
    }

    public boolean isComplementable() {
        return AlphabetTools.DNATYPE.equals(type);
    }

    // Watson-Crick complement of a nucleotide symbol (ambiguity codes map to their complement code).
    public byte complement(byte index) {
        if (!isComplementable()) {
            return index;
        }
        boolean[] m = meaning[index];
        boolean[] c = new boolean[size];
        // A<->T, C<->G in the order "ACGT"
        c[0] = m[3];
        c[1] = m[2];
        c[2] = m[1];
        c[3] = m[0];
        for (int i = 0; i < meaning.length; i++) {
            if (Arrays.equals(meaning[i], c)) {
                return (byte) i;
            }
        }
        return index;
    }

    @Override
    public String toString() {
        return type;
    }

    // A saved alphabet reads back as the one shared alphabet of its type.
    private Object readResolve() {
        return AlphabetTools.getAlphabet(type);
    }

    // One symbol of the alphabet.
    public static final class Symbol {
        private final byte index;
        private final char c;

        Symbol(byte index, char c) {
            this.index = index;
            this.c = c;
        }

        public byte getIndex() {
            return index;
        }

        public char getCharName() {
            return c;
        }

        @Override
        public String toString() {
            return String.valueOf(c);
        }
    }
}
