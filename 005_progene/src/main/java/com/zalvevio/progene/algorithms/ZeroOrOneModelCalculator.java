/*
 * Runs one expectation-maximization pass of a model that allows at most one pattern site per
 * sequence. For each position it weights a score-over-null-score ratio by the pattern frequency,
 * then normalizes against a no-site probability of 1 − freq. Those posterior counts update the
 * model, and the summed negative log-likelihood is returned.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

/**
 * Uses a Zero-or-one Occurence Per Sequence(ZOOPS) model 
 * for finding patterns in DNA/protein sequences.
 * 
 */

public class ZeroOrOneModelCalculator extends AbstractModelCalculator {

    @Override
    protected double expMaxAdd( PatternModel model, List<MemePatternFinder.SequenceInfo> sequenceInfoList ){
	double nll = 0;
	
	// Scales the model frequency by average sites per sequence.
	double freqFactor = MemePatternFinder.getSiteCount( model.getLength(), sequenceInfoList ) / ( sequenceInfoList.size() * 1.0 );
	double freq = model.getFrequency() * freqFactor;

	for( MemePatternFinder.SequenceInfo seqInfo : sequenceInfoList ){
	    resetCounts( model, seqInfo );
	    
	    int length = seqInfo.scores.length;

	    double wLen = 0;
	    
	    for( int i = 0; i < length; i++ ) {
		wLen += seqInfo.weights[ i ];
	    }

	    double[] probs = new double[ length ];
	    double probOnePattern = 0;
	    for( int i = 0; i < length; i++ ){
		// Ratio raised to the position's weight, then scaled by freq and normalized weight.
		probs[ i ] = Math.pow( seqInfo.scores[ i ] / seqInfo.nullScores[ i ], seqInfo.weights[ i ] );
		probs[ i ] *= freq * ( seqInfo.weights[ i ] / wLen );
		probOnePattern += probs[ i ];
	    }

	    double totalProb = probOnePattern + ( 1 - freq );

	    for( int i = 0; i < length; i++ ){
		seqInfo.counts[ i ] = (probs[ i ] / totalProb );
	    }

	    expMaxAddGivenCounts( model, seqInfo );
	    model.expMaxAdd( probOnePattern / totalProb, length );
	    // Adds −log of each sequence's total probability.
	    nll -= Math.log( totalProb );
	}
	return nll;
    }

    @Override
    public double getStartFreq( int sequenceCount, int siteCount, int length ){
	// Example: 16 sequences and 64 sites give 0.8·4/64 = 0.05.
	return 0.8 * Math.sqrt( sequenceCount ) / siteCount;
    }

    @Override
    public double getEndFreq( int sequenceCount, int siteCount, int length ){
	return 0.8 * sequenceCount / siteCount;
    }

}
