package com.zalvevio.progene.algorithms;

import java.util.Iterator;
import java.util.List;

/**
 * Assumes each sequence holds exactly one site, so the position weights of each sequence are
 * normalized to sum to one.
 */
public class ExactlyOneModelCalculator extends AbstractModelCalculator
{
    @Override
	protected double expMaxAdd(PatternModel model, List<MemePatternFinder.SequenceInfo> sequenceInfoList)
    {
		// Sums the negative log of each sequence's unnormalized total, so a lower value means the
		// model fits better.
		double nll = 0;

		//Go through sequences
	    for (Iterator<MemePatternFinder.SequenceInfo> seqIter = sequenceInfoList.iterator(); seqIter.hasNext();)
		{
			MemePatternFinder.SequenceInfo seqInfo = seqIter.next();

			//Reset the counts of this sequence
			resetCounts(model, seqInfo);

			//Number of positions in the sequence
			int length = seqInfo.scores.length;

			//Calculate wLen
			double wLen = 0;
			for (int i = 0; i < length; i++)
			{
				wLen += seqInfo.weights[i];
			}

			//Calculate the probabilities for each position and sum them
			double[] probs = new double[length];
			double totalProb = 0;
			for (int i = 0; i < length; i++)
			{
				// Score-to-null ratio raised to the position weight, then scaled by that weight's
				// share of the sequence's total weight.
				probs[i] = Math.pow((seqInfo.scores[i] / seqInfo.nullScores[i]), seqInfo.weights[i]);
				probs[i] = probs[i] * (seqInfo.weights[i] / wLen);
				totalProb += probs[i];
			}

			//Normalize the probabilities to sum to one
			for (int i = 0; i < length; i++)
			{
				seqInfo.counts[i] = probs[i] / totalProb;
			}

			//Add the normalized probabilities to the model.
			expMaxAddGivenCounts(model, seqInfo);

			//Subtract the sequence likelihood from nll
			nll -= Math.log(totalProb);
		}
		return nll;
	}

	@Override
	public double getStartFreq(int sequenceCount, int siteCount, int length)
	{
		// The start frequency is the number of sequences divided by the number of sites; the end
		// frequency uses the same rule.
		return sequenceCount/(double) siteCount;
	}

	@Override
	public double getEndFreq(int sequenceCount, int siteCount, int length)
	{
		return sequenceCount/(double) siteCount;
	}
}
