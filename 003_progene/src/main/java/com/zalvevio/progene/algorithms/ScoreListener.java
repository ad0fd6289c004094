package com.zalvevio.progene.algorithms;

import com.zalvevio.progene.algorithms.Sampler.Flags;

import java.util.List;

public interface ScoreListener {

  /**
   * Prepares to collect for a new
   * profile against an array of sequences.
   * 
   * @param profile the accumulator for profile scores
   * @param samples the list of samples
   * @param seqIndex the index of added sequence
   */
  public void collect(Accumulator profile, List<Flags> samples, int seqIndex);
  
  /**
   * Request a collection of scores from
   * the samples to the profile.
   * 
   * @param profile the accumulator for profile scores
   * @param samples the list of samples
   */
  public void collectAll(Accumulator profile, List<Flags> samples);
  
  /**
   * Get the match score.
   * 
   * @param indexNodes pointers to offset and node index
   * @param seqNode the sequence
   * @param profileNode the profile
   * @return the probability
   */
  public double getMatchScore(int indexNodes, int seqNode, int profileNode);
  
  /**
   * Get the gap score.
   * 
   * @param indexNodes pointers to offset and node index
   * @param seqNode the sequence
   * @param profileNode the profile
   * @return the probability
   */
  public double getGapScore(int indexNodes, int seqNode, int profileNode);
  
  /**
   * Need to finish off after the scores has been collected.
   * 
   * @param profile the profile
   * @param samples the list of samples to collect scores for
   */
  public void finish(Accumulator profile, List<Flags> samples);


}
