/*
 * Computes window posteriors from the motif-to-background ratio raised to each position's weight,
 * scaled by that position's share of the sample weight. Posteriors are normalised by their own
 * sum, so each sample's posteriors add to 1, and -log of that sum is accumulated into the result.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public class WeightedRatioTrainer extends AbstractTrainer {
  
  @Override
  protected double computeLogLikelihood(Accumulator acc, List<SampleSet.Flags> samples) { boolean flag = SampleSet.Flags.done;
    double sum = 0.0D;
    
    for (SampleSet.Flags s : samples) {
      int pos;
      clearWeights(acc, s);
      
      pos = s.motifScores.length;
      if (flag) {
        return 0.0D;
      }
      double total = 0.0D;
      for (int i = 0; i < pos; i++) {
        double occurs = s.weights[i];
        total += occurs;
        if (flag) break;
      }
      
      double[] rawweight = new double[pos];
      double rawsum = 0.0D;
      // Starts with ratios 4 and 1 and weights 1 and 1 (total 2) give raw values 2 and 0.5, hence
      // posteriors 0.8 and 0.2.
      for (int i = 0; i < pos; i++) {
        rawweight[i] = Math.pow(s.motifScores[i] / s.backgroundScores[i], s.weights[i]);
        rawweight[i] *= (s.weights[i] / total);
        rawsum += rawweight[i];
        if (flag) break;
      }
      
      for (int i = 0; i < pos; i++) {
        s.posteriors[i] = (rawweight[i] / rawsum);
        if (flag) break;
      }
      accumulateSample(acc, s);
      sum -= Math.log(rawsum);
      if (flag) {
        break;
      }
    }
    return sum;
  }
  
  /**
   * Both scores are plain ratios over a; d=3 and a=2 give 1.5.
   */
  public double getMatchScore(int d, int a, int l) {
    return (double) d / a;
  }
  
  public double getGapScore(int u, int a, int l) {
    return (double) u / a;
  }
}
