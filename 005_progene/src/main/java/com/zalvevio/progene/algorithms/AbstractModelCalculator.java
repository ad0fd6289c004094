package com.zalvevio.progene.algorithms;

import java.util.Arrays;
import java.util.List;

/**
 * This class implements a method for updating and scoring models using
 * expectation maximization for model optimization.
 * 
 */
public abstract class AbstractModelCalculator implements ModelCalculator
{
  
  /**
   * EM stops once the change reported by expMaxDo falls below this.
   */
  private static final double MAX_MODEL_DIFF = 1e-6;

  /**
   * Abstract model calculator.
   */
  public AbstractModelCalculator()
  {
  }
  
  /**
   * Optimize a model using expectation maximization.
   * @param model model to be optimized
   * @param seqInfos information about sequences
   * @see ModelCalculator
   */
  public void optimizeModel( final PatternModel model, final
    List<MemePatternFinder.SequenceInfo> seqInfos, final int numIter )
  {
    // Requires a non-empty list and takes the alphabet from the first sequence only. The
    // pseudocount is spread evenly, e.g. 0.25 per symbol for an alphabet of size 4.
    final int alpha = seqInfos.get( 0 ).sequence.getAlphabet().size();
    for ( int j = 0; j < numIter; j++ )
    {
      model.expMaxClear();
      model.expMaxAddPseudo( 1.0 / alpha );
      // Scores are sized from nullScores, so setNullScores must have run before this.
      setScores( model, seqInfos );
      expMaxAdd( model, seqInfos );
      double maxDiff = model.expMaxDo();
      if ( maxDiff < MAX_MODEL_DIFF )
        break;
    }    
    // Scored with the model left by the last iteration, whether it converged or numIter ran out.
    model.setScore( getScore( model, seqInfos ) ); 
  }
  
  private double getScore( final PatternModel model, final List<MemePatternFinder.SequenceInfo>
    seqInfos )
  {
    setScores( model, seqInfos );
    double nll = expMaxAdd( model, seqInfos );
    // expMaxAdd also adds counts to the model, so they are cleared to leave scoring without
    // accumulated counts behind.
    model.expMaxClear();
    return nll;
  }
  
  @Override
  public void updateWeights( final PatternModel model, final List<MemePatternFinder.SequenceInfo>
    seqInfos )
  {
    model.expMaxClear();
    setScores( model, seqInfos );
    for ( MemePatternFinder.SequenceInfo seqInfo : seqInfos )
    {
      updateWeights( model, seqInfo );
    }
  }
  
  /**
   * Update the weights by setting them to the probability of not having the pattern
   * in that or a neighbouring position
   * @param model
   * @param seqInfo
   */
  protected void updateWeights( final PatternModel model, final MemePatternFinder.SequenceInfo
    seqInfo )
  {
    // prob / totProb is the posterior chance that an occurrence starts at i, so afactor is the
    // chance that it does not. Example: f = 0.1, score 0.9 and null score 0.1 give 0.09 / 0.18, so
    // afactor is 0.5. Assumes totProb is above zero.
    final double f = model.getFrequency();
    for ( int i = 0; i < seqInfo.scores.length; i++ )
    {
      final double prob = f * seqInfo.scores[i];
      final double nullProb = ( 1.0 - f ) * seqInfo.nullScores[i];
      final double totProb = prob + nullProb;
      double afactor = 1.0 - prob / totProb;
      // Downweights positions i to i + length - 1 and the length - 1 positions before i, clipped
      // to the array.
      for ( int j = i; j < i + model.getLength() && j < seqInfo.weights.length; j++ )
      {
        seqInfo.weights[j] *= afactor; 
      }
      for ( int j = i - 1; j > i - model.getLength() && j >= 0; j-- )
      {
        seqInfo.weights[j] *= afactor; 
      }
    }
  }
  
  /**
   * Reset weighted counts for a given sequence.
   * @param model model to be optimized
   * @param seqInfo
   */
  protected double resetCounts( final PatternModel model, final MemePatternFinder.SequenceInfo seqInfo )
  {
    Arrays.fill( seqInfo.counts, 0 );
    return 0.0;
  }
  
  
  /**
   * Model dependent addition of weighted counts for a given sequence.
   * @param model model to be optimized
   * @param seqInfos
   * @return positive contribution to NLL of null model
   */
  protected abstract double expMaxAdd( final PatternModel model, final
    List<MemePatternFinder.SequenceInfo> seqInfos );
  
  protected void expMaxAddGivenCounts( final PatternModel model, final
    MemePatternFinder.SequenceInfo seqInfo )
  {
    final int numPos = seqInfo.counts.length;
    for ( int i = 0; i < numPos; i++ )
    {
      model.expMaxAdd( seqInfo.sequence, i, seqInfo.counts[i] );
    }
  }
  
  /**
   * Calculate weighted scores of null model for a given model.
   * @param model model to be optimized
   * @param seqInfos
   */
  public void setNullScores( final PatternModel model, final
    List<MemePatternFinder.SequenceInfo> seqInfos )
  {
    for ( MemePatternFinder.SequenceInfo seqInfo : seqInfos )
    {
      // One score per full window, e.g. sequence length 10 and model length 4 give 7 positions. A
      // sequence shorter than the model gives none.
      int len = seqInfo.sequence.getLength() - model.getLength() + 1;
      if ( len < 0 )
        len = 0;
      seqInfo.nullScores = new double[ len ];
      for ( int i = 0; i < len; i++ )
      {
        seqInfo.nullScores[i] = model.prob( seqInfo.sequence, i );
      }
    }
  }
  
  /**
   * Calculate scores of the given model at each position.
   * @param model model to be optimized
   */
  private void setScores( final PatternModel model, final List<MemePatternFinder.SequenceInfo>
    seqInfos )
  {
    for ( MemePatternFinder.SequenceInfo seqInfo : seqInfos )
    {
      final int len = seqInfo.nullScores.length;
      seqInfo.scores = new double[ len ];
      for ( int i = 0; i < len; i++ )
      {
        seqInfo.scores[i] = model.prob( seqInfo.sequence, i );
      }
    }
  }
  
  
}
