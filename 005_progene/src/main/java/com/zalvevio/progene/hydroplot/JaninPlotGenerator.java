/*
 * Supplies the Janin per-residue values that HydroPlotGenerator averages over each sliding window.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

public class JaninPlotGenerator extends HydroPlotGenerator {

	
	public JaninPlotGenerator(ProteinSequence seq, int windowSize) {
		super(seq, windowSize);
	}
	
	
	/**
	 * Values stay between -1.8 and 0.9, so windowed averages vary less than with the other scales
	 * here. Unmapped indices return NaN, which is excluded from the sum but kept in the divisor.
	 */
	protected float getResidueValue(final byte symbol) {
		switch(symbol) {
		case 0:
			return 0.3f;
		case 1:
			return 0.9f;
		case 2:
			return -0.6f;
		case 3:
			return -0.7f;
		case 4:
			return 0.5f;
		case 5:
			return 0.3f;
		case 6:
			return -0.1f;
		case 7:
			return 0.7f;
		case 8:
			return -1.8f;
		case 9:
			return  0.5f;
		case 10:
			return  0.4f;
		case 11:
			return -0.5f;
		case 12:
			return -0.3f;
		case 13:
			return -0.7f;
		case 14:
			return -1.4f;
		case 15:
			return -0.1f;
		case 16:
			return  -0.2f;
		case 17:
			return  0.6f;
		case 18:
			return  0.3f;
		case 19:
			return -0.4f;
		default:
			return Float.NaN;
		}
	}


	
}
