/*
 * Supplies the Eisenberg per-residue values that HydroPlotGenerator averages over each sliding
 * window.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

public class EisenbergPlotGenerator extends HydroPlotGenerator {

	
	public EisenbergPlotGenerator(ProteinSequence seq, int windowSize) {
		super(seq, windowSize);
	}
	
	
	/**
	 * Unknown indices give NaN, which is skipped in the window sum but still counted. For example,
	 * a window of three with values 1.0, NaN and 2.0 averages to 3.0 / 3 = 1.0 rather than 1.5.
	 */
	protected float getResidueValue(final byte symbol) {
		switch(symbol) {
		case 0:
			return 0.62f;
		case 1:
			return 0.29f;
		case 2:
			return -0.90f;
		case 3:
			return -0.74f;
		case 4:
			return 1.19f;
		case 5:
			return 0.48f;
		case 6:
			return -0.40f;
		case 7:
			return 1.38f;
		case 8:
			return -1.50f;
		case 9:
			return 1.06f;
		case 10:
			return 0.64f;
		case 11:
			return -0.78f;
		case 12:
			return 0.12f;
		case 13:
			return -0.85f;
		case 14:
			return -2.53f;
		case 15:
			return -0.18f;
		case 16:
			return -0.05f;
		case 17:
			return 1.08f;
		case 18:
			return 0.81f;
		case 19:
			return 0.26f;
		default:
			return Float.NaN;
		}
	}


	
}
