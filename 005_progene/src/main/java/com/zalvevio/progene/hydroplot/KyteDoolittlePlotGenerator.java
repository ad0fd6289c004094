/*
 * Supplies the per-residue numbers that HydroPlotGenerator works from, using the Kyte and
 * Doolittle hydropathy scale, where positive values mark hydrophobic residues and negative values
 * mark hydrophilic ones. The sequence and window size go straight to the superclass, and this
 * class only maps residue codes to values.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

/**
 * Hydropathy plot using the scale by Kyte and Doolittle.
 */
public class KyteDoolittlePlotGenerator extends HydroPlotGenerator {

    public KyteDoolittlePlotGenerator(ProteinSequence seq, int windowSize) {
        super(seq, windowSize);
    }

    @Override
    protected float getResidueValue(byte res) {
        // Codes are residue indices as labelled in the case comments, not ordered by name; e.g.
        // code 7 (Ile) gives the scale maximum 4.5 and code 14 (Arg) the minimum -4.5.
        switch (res) {
            case 0: // Ala
                return 1.8f;
            case 14: // Arg
                return -4.5f;
            case 11: // Asn
                return -3.5f;
            case 2: // Asp
                return -3.5f;
            case 1: // Cys
                return 2.5f;
            case 13: // Gln
                return -3.5f;
            case 3: // Glu
                return -3.5f;
            case 5: // Gly
                return -0.4f;
            case 6: // His
                return -3.2f;
            case 7: // Ile
                return 4.5f;
            case 9: // Leu
                return 3.8f;
            case 8: // Lys
                return -3.9f;
            case 10: // Met
                return 1.9f;
            case 4: // Phe
                return 2.8f;
            case 12: // Pro
                return -1.6f;
            case 15: // Ser
                return -0.8f;
            case 16: // Thr
                return -0.7f;
            case 18: // Trp
                return -0.9f;
            case 19: // Tyr
                return -1.3f;
            case 17: // Val
                return 4.2f;
            // Codes outside 0 to 19 have no scale value, so they return NaN, and any sum that
            // includes NaN is NaN as well.
            default:
                return Float.NaN;
        }
    }

}
