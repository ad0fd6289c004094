/*
 * Supplies per-residue values to HydroPlotGenerator from the Rose et al. scale, which relates to
 * buried area in globular proteins. The sequence and window size pass unchanged to the superclass,
 * and the residue codes match those in KyteDoolittlePlotGenerator.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

/*
 * Hydrophobicity plot using the scale by Rose et al.
 */
public class RosePlotGenerator extends HydroPlotGenerator {

    public RosePlotGenerator(ProteinSequence seq, int windowSize) {
        super(seq, windowSize);
    }

    @Override
    protected float getResidueValue(byte res) {
        // Unlike the Kyte-Doolittle values, these are all positive fractions, from 0.52 for code 8
        // (Lys) up to 0.91 for code 1 (Cys), so a plot of them never goes below zero.
        switch (res) {
            case 0: // Ala
                return 0.74f;
            case 14: // Arg
                return 0.64f;
            case 11: // Asn
                return 0.63f;
            case 2: // Asp
                return 0.62f;
            case 1: // Cys
                return 0.91f;
            case 13: // Gln
                return 0.62f;
            case 3: // Glu
                return 0.62f;
            case 5: // Gly
                return 0.72f;
            case 6: // His
                return 0.78f;
            case 7: // Ile
                return 0.88f;
            case 9: // Leu
                return 0.85f;
            case 8: // Lys
                return 0.52f;
            case 10: // Met
                return 0.85f;
            case 4: // Phe
                return 0.88f;
            case 12: // Pro
                return 0.64f;
            case 15: // Ser
                return 0.66f;
            case 16: // Thr
                return 0.70f;
            case 18: // Trp
                return 0.85f;
            case 19: // Tyr
                return 0.76f;
            case 17: // Val
                return 0.86f;
            // Codes outside 0 to 19 get NaN, and NaN then carries through any arithmetic that uses
            // it.
            default:
                return Float.NaN;
        }
    }

}
