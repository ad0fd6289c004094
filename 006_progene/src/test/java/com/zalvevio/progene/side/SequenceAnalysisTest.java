/*
 * Runs SequenceAnalysis.main with standard output captured and checks its four printed lines: the
 * count "100" and three averages whose values depend on random sequences, so only bounds and their
 * order are asserted. The second test checks one-mutation neighbour indices and word decoding on
 * fixed inputs.
 */
package com.zalvevio.progene.side;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.progene.algorithms.SequenceAnalysis;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 006's SequenceAnalysis: its main counts 6-mers and their one- and two-mutation neighbours in 100 random sequences. */
class SequenceAnalysisTest {

    @Test
    void mainCountsWordsAndTheirNeighboursInItsSequences() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output is redirected to an auto-flushing stream, and finally restores the real
        // System.out even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            SequenceAnalysis.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // trim drops the trailing line break and \R splits on any line-break form.
        String[] lines = out.toString().trim().split("\\R");
        assertEquals("100", lines[0]);
        double words = Double.parseDouble(lines[1]);
        double single = Double.parseDouble(lines[2]);
        double dual = Double.parseDouble(lines[3]);
        // 95 words of length 6 in each 100-residue sequence, over 4^6 words
        assertTrue(words > 0 && words <= 100 * 95 / 4096.0, lines[1]);
        // Each wider neighbourhood must count strictly more, and the two-mutation figure cannot
        // exceed 100.
        assertTrue(single > words && dual > single && dual <= 100, Arrays.toString(lines));
    }

    @Test
    void neighboursDifferInOnePlaceAndWordsReadBack() {
        // Index 6 as two base-4 digits is (1, 2). Changing the low digit gives 4, 5 and 7, and
        // changing the high digit gives 2, 10 and 14, which is the expected order.
        assertArrayEquals(new int[] {4, 5, 7, 2, 10, 14}, SequenceAnalysis.getSingleMutationIndices(6, 2, 4));
        // The same digits 1 and 2 read as C and G in the DNA alphabet.
        assertEquals("CG", SequenceAnalysis.word2string(6, 2, AlphabetTools.getDnaAlphabet()));
    }
}
