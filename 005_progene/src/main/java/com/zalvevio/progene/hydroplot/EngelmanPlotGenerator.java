/*
 * Supplies the Engelman per-residue values that HydroPlotGenerator averages over each sliding
 * window.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

public class EngelmanPlotGenerator extends HydroPlotGenerator {

	
	public EngelmanPlotGenerator(ProteinSequence seq, int windowSize) {
		super(seq, windowSize);
	}
	
	
	/**
	 * This scale spans a wider range than the other generators here, from -12.3 at index 14 to 3.7
	 * at index 4. Any index outside 0 to 19 yields NaN, which adds nothing to the window sum but
	 * still counts toward the divisor.
	 */
	protected float getResidueValue(final byte symbol) {
		switch(symbol) {
		case 0:
			return 1.6f;
		case 1:
			return 2.0f;
		case 2:
			return -9.2f;
		case 3:
			return -8.2f;
		case 4:
			return 3.7f;
		case 5:
			return 1.0f;
		case 6:
			return -3.0f;
		case 7:
			return 3.1f;
		case 8:
			return -8.8f;
		case 9:
			return 2.8f;
		case 10:
			return 3.4f;
		case 11:
			return -4.8f;
		case 12:
			return -0.2f;
		case 13:
			return -4.1f;
		case 14:
			return -12.3f;
		case 15:
			return 0.6f;
		case 16:
			return 1.2f;
		case 17:
			return 2.6f;
		case 18:
			return 1.9f;
		case 19:
			return -0.7f;
		default:
			return Float.NaN;
		}
	}


	
}
