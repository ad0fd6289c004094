/*
 * Position-specific probability matrix for a motif plus a site frequency, with accumulators for
 * one expectation-maximization step. expMaxClear resets them, expMaxAdd and expMaxAddPseudo add
 * expected counts and uses/sites, and expMaxDo turns these into new probabilities and a new
 * frequency. prob scores a window of a sequence against the matrix. The score is set from outside
 * and orders models through ScoreComparator.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;

public class PatternModel {
	double[][] prob;
	double[][] expMaxCount = null; 
	double expMaxUses = 0;
	double expMaxSites = 0;
	double score;
	double frequency = 0;
	
	public PatternModel(double[][] dist) {
		// The given matrix is kept, not copied; its first row sets the alphabet width, so an empty
		// matrix throws.
		prob = dist;
		expMaxCount = new double[dist.length][dist[0].length];  
	}
	
	/**
	 * Every row starts as its own copy of dist.
	 */
	public PatternModel(int length, double[] dist) {
		prob = new double[length][];
		expMaxCount = new double[length][dist.length];
		for (int i = 0; i < length; i++)
			prob[i] = dist.clone();
	}

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}
	
	public double getFrequency() {
		return frequency;
	}
	
	public void setScore(double score) {
		this.score = score;
	}
	
	public double getScore() {
		return score;
	}
	
	public int getLength() {
		return prob.length;
	}

	public double prob(Sequence sequence, int position) {
		Alphabet alphabet = sequence.getAlphabet();
		int alphaSize = alphabet.size();
		double p = 1;
		for (int i = 0; i < prob.length; i++) {
			byte symbol = sequence.getResidueIndexAt(position + i);
			double s = 0;
			// Indices at or above the alphabet size are ambiguity codes, scored as the matrix row
			// weighted by the code's distribution. Example: rows {0.5, 0.5} and {0.2, 0.8} with
			// indices 0 then 1 give 0.5*0.8 = 0.4.
			if (symbol < alphaSize) {
				s = prob[i][symbol];
			} else {
				double[] dist = AlphabetTools.getDistribution(alphabet, symbol);
				for (int j = 0; j < prob[i].length; j++)
					s += dist[j] * prob[i][j];
			}
			p *= s;
		}
		return p;
	}
	
	public void expMaxClear() {
		for (int i = 0; i < expMaxCount.length; i++)
			Arrays.fill(expMaxCount[i], 0);
		expMaxSites = 0;
		expMaxUses = 0;
	}

	public void expMaxAdd(Sequence sequence, int position, double weight) {
		Alphabet alphabet = sequence.getAlphabet();
		int alphaSize = alphabet.size();
		for (int i = 0; i < expMaxCount.length; i++) {
			byte symbol = sequence.getResidueIndexAt(position + i);
			if (symbol < alphaSize) {
				expMaxCount[i][symbol] += weight;
			} else {
				// An ambiguous residue's weight is split in proportion to dist[j]*prob[i][j]. If
				// that total is 0 the method returns, so earlier positions keep their added counts
				// and later ones get none.
				double[] dist = AlphabetTools.getDistribution(alphabet, symbol);
				double s = 0;
				for (int j = 0; j < prob[i].length; j++)
					s += dist[j] * prob[i][j];
				if (s == 0)
					return;
				for (int j = 0; j < expMaxCount[i].length; j++)
					expMaxCount[i][j] += weight * dist[j] * prob[i][j] / s;
			}
		}
	}

	/**
	 * With a positive weight, every row sum becomes positive, so expMaxDo then updates every row.
	 */
	public void expMaxAddPseudo(double weight) {
		for (int i = 0; i < expMaxCount.length; i++) {
			int length = expMaxCount[i].length; 
			for (int j = 0; j < length; j++)
				expMaxCount[i][j] += weight;
		}
	}
	
	public void expMaxAdd(double uses, double sites) {
		expMaxUses += uses;
		expMaxSites += sites;
	}

	/**
	 * Normalizes each count row into probabilities, for example {3, 1, 0, 0} into {0.75, 0.25, 0,
	 * 0}; rows summing to 0 keep their old values. Returns the largest absolute change of any
	 * probability or of the frequency.
	 */
	public double expMaxDo() {
		double maxChange = 0;
		for (int i = 0; i < expMaxCount.length; i++) {
			double s = 0;
			for (int j = 0; j < expMaxCount[i].length; j++)
				s += expMaxCount[i][j];
			for (int j = 0; j < expMaxCount[i].length; j++) {
				if (s != 0) {
					double newProb = expMaxCount[i][j] / s;
					maxChange = Math.max(maxChange, Math.abs(newProb - prob[i][j]));
					prob[i][j] = newProb;
				}
			}
		}
		// The frequency becomes uses divided by sites only when some sites were added.
		if (expMaxSites != 0) {
			double newFrequency = expMaxUses / expMaxSites;
			maxChange = Math.max(maxChange, Math.abs(newFrequency - frequency));
			frequency = newFrequency;
		}
		return maxChange;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		NumberFormat df = new DecimalFormat("0.000");
		sb.append("Score ");
		sb.append(score);
		sb.append(" "+frequency);
		sb.append(Platform.getLineSeparator());
		for (int i = 0; i < prob.length; i++) {
			for (int j = 0; j < prob[i].length; j++)
				sb.append(" "+df.format(prob[i][j]));
			sb.append(Platform.getLineSeparator());
		}
		sb.append(Platform.getLineSeparator());
		return sb.toString();
	}
	
	public static class ScoreComparator implements Comparator<PatternModel> {
		@Override
		public int compare(PatternModel o1, PatternModel o2) {
			// Ascending score order, which keeps the candidate lists in MemePatternFinder sorted.
			return Double.compare(o1.getScore(), o2.getScore());
		}
	}
}
