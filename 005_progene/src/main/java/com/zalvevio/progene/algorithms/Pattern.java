/*
 * Fixed run of symbol indices used as a seed: it becomes a probability matrix through a prior
 * matrix, and it has value equality on its symbols so sets drop duplicates.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class Pattern {
	private final Alphabet alphabet;
	private final byte[] syms;
	double score;

	public Pattern(Alphabet alphabet, byte[] syms) {
		this.alphabet = alphabet;
		this.syms = syms;
	}
	
	public int getLength() {
		return syms.length;
	}
	
	public byte getSymbolAt(int position) {
		return syms[position];
	}
	
	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	/**
	 * Row i is the prior matrix times the alphabet's distribution for symbol i.
	 */
	public double[][] getDist(Matrix priors) {
		double[][] prob = new double[getLength()][];
		for (int i = 0; i < getLength(); i++) {
			prob[i] = AlphabetTools.getDistribution(alphabet, getSymbolAt(i));
			prob[i] = priors.product(prob[i]).toArray();
		}
		return prob;
	}
	
	@Override
	public int hashCode() {
		// Base-37 polynomial of the indices: {1, 2} hashes to 1 + 2*37 = 75, and overflow wraps.
		int code = 0;
		int mult = 1;
		for (int i = 0; i < syms.length; i++) {
			code += mult * syms[i];
			mult *= 37;
		}
		return code;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (getClass() != obj.getClass()) 
			return false;
		Pattern pat = (Pattern)obj;
		// Alphabet and score take no part in equality, which matches hashCode.
		if (syms.length != pat.syms.length)
			return false;
		for (int i = 0; i < syms.length; i++)
			if (syms[i] != pat.syms[i])
				return false;
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < syms.length; i++) 
			sb.append(alphabet.getSymbol(syms[i]).getCharName());
		sb.append(" ");
		sb.append(score);
		return sb.toString();
	}

}
