package com.zalvevio.progene.algorithms;

import java.util.List;

/**
 * This class implements a model calculator for use in probabilistic
 * search for motifs assuming that each sequence may contain between
 * zero and infinity occurrences of the motif using the Meme algorithm.
 * 
 */
public class AnyNumberModelCalculator extends AbstractModelCalculator
{
  
  /**
   * Any number model calculator.
   */
  public AnyNumberModelCalculator()
  {
  }
  
  /**
   * Model dependent addition of weighted counts for a given sequence.
   * @param model model to be optimized
   * @param seqInfos
   * @see ModelCalculator
   */
  protected double expMaxAdd( final PatternModel model, final
    List<MemePatternFinder.SequenceInfo> seqInfos )
  {
    double nll = 0.0;
    double f = model.getFrequency();
    for ( MemePatternFinder.SequenceInfo seqInfo : seqInfos )
    {
      resetCounts( model, seqInfo );
      final int length = seqInfo.scores.length;
      for ( int i = 0; i < length; i++ )
      {
        final double prob = f * seqInfo.scores[i];
        final double nullProb = ( 1.0 - f ) * seqInfo.nullScores[i];
        final double total = prob + nullProb;
        // The expected occurrence count at i is the weight times the posterior f * score / total.
        seqInfo.counts[i] = seqInfo.weights[i] * prob / total;
        nll -= seqInfo.weights[i] * ( Math.log( total ) - Math.log( seqInfo.nullScores[i] ) );
      }
    }
    // maxC is the largest summed count covering any one position in any sequence.
    double maxC = 0.0;
    for ( MemePatternFinder.SequenceInfo seqInfo : seqInfos )
    {
      final double[] c = new double[ seqInfo.scores.length ];
      for ( int i = 0; i < c.length - model.getLength() + 1; i++ )
      {
        for ( int j = 0; j < model.getLength(); j++ )
        {
          c[i + j] += seqInfo.counts[i];
        }
      }
      for ( int i = 0; i < c.length; i++ )
        if ( c[i] > maxC )
        {
          maxC = c[i];
        }
    }
    // We divide by the maximum number of (weighted) occurrences
    // in one sequence to avoid numerical problems.
    for ( MemePatternFinder.SequenceInfo seqInfo : seqInfos )
    {
      for ( int i = 0; i < seqInfo.counts.length; i++ )
      {
        seqInfo.counts[i] /= maxC;
      }
      expMaxAddGivenCounts( model, seqInfo );
    }
    return nll;
  }
  
  
  /** Return the initial frequency. */
  public double getStartFreq( final int numSeq, final int numDiffPatts, final int windowLength )
  {
    // e.g. 9 sequences and 30 patterns give 3 / 30 = 0.1.
    return Math.sqrt( numSeq ) / numDiffPatts;
  }
  
  /** Return the final frequency. */
  public double getEndFreq( final int numSeq, final int numDiffPatts, final int windowLength )
  {
    // e.g. window length 10 gives 0.05.
    return 1.0 / ( 2 * windowLength );
  }
  
}
