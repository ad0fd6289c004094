/*
 * Supplies the Hopp-Woods per-residue values that HydroPlotGenerator averages over each sliding
 * window.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

public class HoppWoodsPlotGenerator extends HydroPlotGenerator {

	public HoppWoodsPlotGenerator(ProteinSequence seq,int windowSize) {
		super(seq, windowSize);
	}

	/**
	 * Indices 5 and 12 both return 0.0. Indices outside 0 to 19 return NaN, which the averaging
	 * loop drops from the sum while still counting it.
	 */
	protected float getResidueValue(final byte symbol) {
		switch(symbol) {
		case 0: return -0.5f;
		case 1: return -1.0f;
		case 2: return 3.0f;
		case 3: return 3.0f;
		case 4: return -2.5f;
		case 5: return 0.0f;
		case 6: return -0.5f;
		case 7: return -1.8f;
		case 8: return 3.0f;
		case 9: return -1.8f;
		case 10: return -1.3f;
		case 11: return 0.2f;
		case 12: return 0.0f;
		case 13: return 0.2f;
		case 14: return 3.0f;
		case 15: return 0.3f;
		case 16: return -0.4f;
		case 17: return -1.5f;
		case 18: return -3.4f;
		case 19: return -2.3f;
		default:
			return Float.NaN;
		}
	}
}
