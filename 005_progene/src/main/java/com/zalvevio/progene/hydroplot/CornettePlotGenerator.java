/*
 * Supplies the Cornette per-residue values that HydroPlotGenerator averages over each sliding
 * window.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

public class CornettePlotGenerator extends HydroPlotGenerator {

	
	public CornettePlotGenerator(ProteinSequence seq, int windowSize) {
		super(seq, windowSize);
	}
	
	
	/**
	 * Residue indices 0 to 19 map to scale values and any other index gives NaN, which
	 * calculateValues leaves out of the sum but still counts in the divisor. Index 5 returns 0, so
	 * in an average it weighs the same as an unknown residue.
	 */
	protected float getResidueValue(final byte symbol) {
		switch(symbol) {
		case 0:
			return 0.2f;
		case 1:
			return 4.1f;
		case 2:
			return -3.1f;
		case 3:
			return -1.8f;
		case 4:
			return 4.4f;
		case 5:
			return 0;
		case 6:
			return 0.5f;
		case 7:
			return 4.8f;
		case 8:
			return -3.1f;
		case 9:
			return 5.7f;
		case 10:
			return 4.2f;
		case 11:
			return -0.5f;
		case 12:
			return -2.2f;
		case 13:
			return -2.8f;
		case 14:
			return 1.4f;
		case 15:
			return -0.5f;
		case 16:
			return -1.9f;
		case 17:
			return 4.7f;
		case 18:
			return 1.0f;
		case 19:
			return 3.2f;
		default:
			return Float.NaN;
		}
	}


	
}
