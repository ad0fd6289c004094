// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The choices of BLAST scoring settings and the combinations BLAST accepts. */
public final class BlastParameterDefinitions {
    private BlastParameterDefinitions() {
    }

    /** Protein substitution matrices. */
    public enum ProteinMatrix {
        BLOSUM45, BLOSUM50, BLOSUM62, BLOSUM80, BLOSUM90, PAM30, PAM70, PAM250
    }

    /** Protein gap costs: existence and extension. */
    public enum ProteinGapCost {
        G6_2(6, 2), G7_2(7, 2), G8_2(8, 2), G9_2(9, 2), G10_2(10, 2), G11_2(11, 2), G12_2(12, 2), G13_2(13, 2),
        G14_2(14, 2), G15_2(15, 2), G16_2(16, 2), G17_2(17, 2), G25_2(25, 2),
        G5_2(5, 2),
        G9_3(9, 3), G10_3(10, 3), G11_3(11, 3), G12_3(12, 3), G13_3(13, 3), G14_3(14, 3), G15_3(15, 3),
        G8_1(8, 1), G9_1(9, 1), G10_1(10, 1), G11_1(11, 1), G12_1(12, 1), G13_1(13, 1), G15_1(15, 1), G16_1(16, 1),
        G17_1(17, 1), G18_1(18, 1), G19_1(19, 1), G20_1(20, 1), G21_1(21, 1);

        private final int existence;
        private final int extension;

        ProteinGapCost(int existence, int extension) {
            this.existence = existence;
            this.extension = extension;
        }

        public int getExistence() {
            return existence;
        }

        public int getExtension() {
            return extension;
        }

        public static ProteinGapCost of(int existence, int extension) {
            for (ProteinGapCost g : values()) {
                if (g.existence == existence && g.extension == extension) {
                    return g;
                }
            }
            throw new IllegalArgumentException("No gap cost " + existence + "/" + extension);
        }

        @Override
        public String toString() {
            return "Existence: " + existence + " Extension: " + extension;
        }
    }

    /** Nucleotide match reward and mismatch penalty. */
    public enum NucMatchMismatch {
        M1_1(1, -1), M1_2(1, -2), M1_3(1, -3), M1_4(1, -4), M2_3(2, -3), M4_5(4, -5);

        private final int match;
        private final int mismatch;

        NucMatchMismatch(int match, int mismatch) {
            this.match = match;
            this.mismatch = mismatch;
        }

        public int getMatch() {
            return match;
        }

        public int getMismatch() {
            return mismatch;
        }

        @Override
        public String toString() {
            return "Match " + match + ", Mismatch " + mismatch;
        }
    }

    /** Nucleotide gap costs: existence and extension. */
    public enum NucGapCosts {
        G0_2(0, 2), G1_2(1, 2), G2_2(2, 2), G3_2(3, 2), G4_2(4, 2), G5_2(5, 2), G6_2(6, 2),
        G1_1(1, 1), G2_1(2, 1), G3_1(3, 1), G4_1(4, 1),
        G3_3(3, 3), G0_4(0, 4), G2_4(2, 4), G4_4(4, 4),
        G3_5(3, 5), G4_5(4, 5), G5_5(5, 5), G6_5(6, 5), G12_8(12, 8);

        private final int existence;
        private final int extension;

        NucGapCosts(int existence, int extension) {
            this.existence = existence;
            this.extension = extension;
        }

        public int getExistence() {
            return existence;
        }

        public int getExtension() {
            return extension;
        }

        @Override
        public String toString() {
            return "Existence: " + existence + " Extension: " + extension;
        }
    }

    /** A nucleotide scoring scheme; the first gap cost listed for a match/mismatch pair is its default. */
    public static final class MatchMismatchAndGapCost {
        private final NucMatchMismatch matchMismatch;
        private final NucGapCosts gapCosts;

        private MatchMismatchAndGapCost(NucMatchMismatch matchMismatch, NucGapCosts gapCosts) {
            this.matchMismatch = matchMismatch;
            this.gapCosts = gapCosts;
        }

        /** The scheme; an IllegalArgumentException when BLAST does not accept the gap cost with the pair. */
        public static MatchMismatchAndGapCost getInstance(NucMatchMismatch matchMismatch, NucGapCosts gapCosts) {
            if (!getPossibleGapCosts(matchMismatch).contains(gapCosts)) {
                throw new IllegalArgumentException(gapCosts + " is not allowed with " + matchMismatch);
            }
            return new MatchMismatchAndGapCost(matchMismatch, gapCosts);
        }

        public static MatchMismatchAndGapCost getDefault(NucMatchMismatch matchMismatch) {
            return new MatchMismatchAndGapCost(matchMismatch, getPossibleGapCosts(matchMismatch).get(0));
        }

        public static List<NucGapCosts> getPossibleGapCosts(NucMatchMismatch m) {
            switch (m) {
                case M1_1:
                    return Arrays.asList(NucGapCosts.G5_2, NucGapCosts.G3_2, NucGapCosts.G2_2, NucGapCosts.G1_2,
                        NucGapCosts.G0_2, NucGapCosts.G4_1, NucGapCosts.G3_1, NucGapCosts.G2_1);
                case M1_2:
                    return Arrays.asList(NucGapCosts.G5_2, NucGapCosts.G2_2, NucGapCosts.G1_2, NucGapCosts.G0_2,
                        NucGapCosts.G3_1, NucGapCosts.G2_1, NucGapCosts.G1_1);
                case M1_3:
                    return Arrays.asList(NucGapCosts.G5_2, NucGapCosts.G2_2, NucGapCosts.G1_2, NucGapCosts.G0_2,
                        NucGapCosts.G2_1, NucGapCosts.G1_1);
                case M1_4:
                    return Arrays.asList(NucGapCosts.G5_2, NucGapCosts.G1_2, NucGapCosts.G0_2, NucGapCosts.G2_1,
                        NucGapCosts.G1_1);
                case M2_3:
                    return Arrays.asList(NucGapCosts.G5_2, NucGapCosts.G4_4, NucGapCosts.G2_4, NucGapCosts.G0_4,
                        NucGapCosts.G3_3, NucGapCosts.G6_2, NucGapCosts.G4_2, NucGapCosts.G2_2);
                default:
                    return Arrays.asList(NucGapCosts.G12_8, NucGapCosts.G6_5, NucGapCosts.G5_5, NucGapCosts.G4_5,
                        NucGapCosts.G3_5);
            }
        }

        public NucMatchMismatch getMatchMismatch() {
            return matchMismatch;
        }

        public NucGapCosts getGapCosts() {
            return gapCosts;
        }
    }

    /** A protein scoring scheme; the first gap cost listed for a matrix is its default. */
    public static final class ProteinMatrixAndGapCost {
        private final ProteinMatrix matrix;
        private final ProteinGapCost gapCost;

        private ProteinMatrixAndGapCost(ProteinMatrix matrix, ProteinGapCost gapCost) {
            this.matrix = matrix;
            this.gapCost = gapCost;
        }

        /** The scheme; an IllegalArgumentException when BLAST does not accept the gap cost with the matrix. */
        public static ProteinMatrixAndGapCost getInstance(ProteinMatrix matrix, ProteinGapCost gapCost) {
            if (!Arrays.asList(getPossibilitiesForMatrix(matrix)).contains(gapCost)) {
                throw new IllegalArgumentException(gapCost + " is not allowed with " + matrix);
            }
            return new ProteinMatrixAndGapCost(matrix, gapCost);
        }

        public static ProteinMatrixAndGapCost getDefaultForMatrix(ProteinMatrix matrix) {
            return new ProteinMatrixAndGapCost(matrix, getPossibilitiesForMatrix(matrix)[0]);
        }

        public static ProteinGapCost[] getPossibilitiesForMatrix(ProteinMatrix matrix) {
            return gaps(matrix).toArray(new ProteinGapCost[0]);
        }

        private static List<ProteinGapCost> gaps(ProteinMatrix matrix) {
            int[][] pairs;
            switch (matrix) {
                case PAM30:
                    pairs = new int[][] {{9, 1}, {5, 2}, {6, 2}, {7, 2}, {8, 1}, {10, 1}};
                    break;
                case PAM70:
                    pairs = new int[][] {{10, 1}, {6, 2}, {7, 2}, {8, 2}, {9, 1}, {11, 1}};
                    break;
                case PAM250:
                    pairs = new int[][] {{14, 2}, {15, 3}, {14, 3}, {13, 3}, {12, 3}, {11, 3}, {17, 2}, {16, 2},
                        {15, 2}, {13, 2}, {21, 1}, {20, 1}, {19, 1}, {18, 1}, {17, 1}};
                    break;
                case BLOSUM80:
                    pairs = new int[][] {{10, 1}, {25, 2}, {13, 2}, {9, 2}, {8, 2}, {7, 2}, {6, 2}, {11, 1}, {9, 1}};
                    break;
                case BLOSUM90:
                    pairs = new int[][] {{10, 1}, {9, 2}, {8, 2}, {7, 2}, {6, 2}, {11, 1}, {9, 1}};
                    break;
                case BLOSUM50:
                    pairs = new int[][] {{13, 2}, {13, 3}, {12, 3}, {11, 3}, {10, 3}, {9, 3}, {16, 2}, {15, 2},
                        {14, 2}, {12, 2}, {19, 1}, {18, 1}, {17, 1}, {16, 1}, {15, 1}};
                    break;
                case BLOSUM45:
                    pairs = new int[][] {{15, 2}, {13, 3}, {12, 3}, {11, 3}, {10, 3}, {16, 2}, {14, 2}, {13, 2},
                        {12, 2}, {19, 1}, {18, 1}, {17, 1}, {16, 1}};
                    break;
                default:
                    pairs = new int[][] {{11, 1}, {9, 2}, {8, 2}, {7, 2}, {12, 1}, {10, 1}, {6, 2}, {13, 1}};
            }
            List<ProteinGapCost> result = new ArrayList<>();
            for (int[] p : pairs) {
                result.add(ProteinGapCost.of(p[0], p[1]));
            }
            return result;
        }

        public ProteinMatrix getProteinMatrix() {
            return matrix;
        }

        public ProteinGapCost getProteinGapCosts() {
            return gapCost;
        }
    }

    /** Entrez queries offered to limit a search of the NCBI databases. */
    public enum PredefinedQuery {
        ALL("All organisms", ""),
        ARCHAEA("Archaea", "Archaea[organism]"),
        BACTERIA("Bacteria", "Bacteria[organism]"),
        EUKARYOTA("Eukaryota", "Eukaryota[organism]"),
        VIRUSES("Viruses", "Viruses[organism]"),
        FUNGI("Fungi", "Fungi[organism]"),
        PLANTS("Plants", "Viridiplantae[organism]"),
        VERTEBRATES("Vertebrates", "Vertebrata[organism]"),
        HUMAN("Homo sapiens", "Homo sapiens[organism]"),
        MOUSE("Mus musculus", "Mus musculus[organism]");

        private final String name;
        private final String query;

        PredefinedQuery(String name, String query) {
            this.name = name;
            this.query = query;
        }

        public String getName() {
            return name;
        }

        public String getQuery() {
            return query;
        }

        /** The query for a name shown in the list; other text is itself a query. */
        public static String queryFor(String nameOrQuery) {
            for (PredefinedQuery q : values()) {
                if (q.name.equals(nameOrQuery)) {
                    return q.query;
                }
            }
            return nameOrQuery;
        }
    }
}
