// Stand-in for the absent workbench host.
package com.zalvevio.algorithms.translation;

// The standard codon frequency tables: the stand-in ships the default one (human); more can be added.
public abstract class CodonFrequencyTableStdDB {
    private static final CodonFrequencyTableDBImpl DB = new CodonFrequencyTableDBImpl();

    // Codon use per thousand codons in human genes, codons in the order TTT TTC TTA TTG CTT ... GGG (T, C, A, G).
    private static final double[] HUMAN = {
        17.6, 20.3, 7.7, 12.9, 13.2, 19.6, 7.2, 39.6, 16.0, 20.8, 7.5, 22.0, 11.0, 14.5, 7.1, 28.1,
        15.2, 17.7, 12.2, 4.4, 17.5, 19.8, 16.9, 6.9, 13.1, 18.9, 15.1, 6.1, 18.4, 27.7, 15.8, 7.4,
        12.2, 15.3, 1.0, 0.8, 10.9, 15.1, 12.3, 34.2, 17.0, 19.1, 24.4, 31.9, 21.8, 25.1, 29.0, 39.6,
        10.6, 12.6, 1.6, 13.2, 4.5, 10.4, 6.2, 11.4, 12.1, 19.5, 12.2, 12.0, 10.8, 22.2, 16.5, 16.5};

    static {
        // HUMAN is laid out by second letter, then first, then third.
        String bases = "TCAG";
        com.zalvevio.api.base.translation.CodonFrequencyTable human =
                new com.zalvevio.api.base.translation.CodonFrequencyTable("Homo sapiens (human)", 1);
        for (int second = 0; second < 4; second++) {
            for (int first = 0; first < 4; first++) {
                for (int third = 0; third < 4; third++) {
                    String codon = "" + bases.charAt(first) + bases.charAt(second) + bases.charAt(third);
                    human.setFrequency(codon, HUMAN[second * 16 + first * 4 + third]);
                }
            }
        }
        DB.addTable(human.getName(), human);
    }

    public static CodonFrequencyTableDBImpl getDB() {
        return DB;
    }

    public static boolean hasOrganism(String organism) {
        return DB.hasOrganism(organism);
    }
}
